/*
 * Receives the SDK start callbacks and ignores both, so a successful or failed start has no effect
 * here.
 */
package app.ads;

import com.ogury.core.OguryError;
import com.ogury.sdk.OguryOnStartListener;

public final class OguryStartListener implements OguryOnStartListener {

    @Override
    public final void onFailed(OguryError oguryError) {}

    @Override
    public final void onStarted() {}
}
