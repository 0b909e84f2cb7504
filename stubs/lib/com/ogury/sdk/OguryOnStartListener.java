// Stand-in for the Ogury SDK (not served by any registry): callbacks of the SDK start.
package com.ogury.sdk;

import com.ogury.core.OguryError;

public interface OguryOnStartListener {
    void onStarted();

    void onFailed(OguryError error);
}
