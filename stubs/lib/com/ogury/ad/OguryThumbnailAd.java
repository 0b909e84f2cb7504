// Stand-in for the Ogury ad SDK (not served by any registry): a small floating ad. It never shows
// a real ad: load() reports a LOAD_ERROR (no ad network) and show() a SHOW_ERROR (nothing loaded),
// unless a test set BaseAd.testFill: then load() reports loaded and show() its impression.
package com.ogury.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.ad.internal.BaseAd;

public class OguryThumbnailAd extends BaseAd {
    private OguryThumbnailAdListener listener;

    public OguryThumbnailAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setListener(OguryThumbnailAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (testFill) {
            loaded = true;
            new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoaded(this); });
            return;
        }
        postError(OguryAdError.Type.LOAD_ERROR, "No ad network in this build");
    }

    /** Loads an ad of at most maxWidth x maxHeight dp. */
    public void load(int maxWidth, int maxHeight) {
        // maxWidth and maxHeight are ignored; the Ogury SDK bounds the thumbnail by them.
        load();
    }

    /** Shows the ad on the activity at the given offsets from its corner. */
    public void show(Activity activity, int xOffset, int yOffset) {
        // Nothing is drawn: activity and offsets go unused; a test-filled show only reports
        // onAdImpression.
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdImpression(this); });
            return;
        }
        postError(OguryAdError.Type.SHOW_ERROR, "No ad loaded");
    }

    @Override
    protected void onError(OguryAdError error) {
        if (listener != null) {
            listener.onAdError(this, error);
        }
    }
}
