// Stand-in for the Ogury ad SDK (not served by any registry): a full-screen ad. It never shows a
// real ad: load() reports a LOAD_ERROR (no ad network) and show() a SHOW_ERROR (nothing loaded),
// unless a test set BaseAd.testFill: then load() reports loaded and show() closed.
package com.ogury.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.ad.internal.BaseAd;

public class OguryInterstitialAd extends BaseAd {
    private OguryInterstitialAdListener listener;

    public OguryInterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setListener(OguryInterstitialAdListener listener) {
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

    public void show() {
        // A test-filled show goes straight to onAdClosed, with no onAdImpression or onAdClicked,
        // unlike an ad the Ogury SDK really displays.
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdClosed(this); });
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
