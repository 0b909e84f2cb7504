// Stand-in for the Ogury ad SDK (not served by any registry): the common base of its ad classes.
// No ad network is reachable here, so no ad loads unless a test sets testFill: every other load
// and show is answered on the main thread with an OguryAdError.
package com.ogury.ad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.ad.OguryAdError;

public abstract class BaseAd {
    protected final String adUnitId;

    protected BaseAd(Context context, String adUnitId) {
        // The Ogury SDK needs the context to load and show an ad; this stub drops it.
        this.adUnitId = adUnitId;
    }

    /** Set only by a test's own call: then loads fill (nothing visible); a shown interstitial closes at once, a shown thumbnail reports its impression. */
    public static boolean testFill;
    protected boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /** Reports the error to the ad's listener, if any, as the SDK does: later, on the main thread. */
    protected final void postError(OguryAdError.Type type, String message) {
        final OguryAdError error = new OguryAdError(type, type.ordinal() + 1, message + " (" + adUnitId + ")");
        new Handler(Looper.getMainLooper()).post(() -> onError(error));
    }

    protected abstract void onError(OguryAdError error);
}
