package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryThumbnailAd;
import com.ogury.ad.OguryThumbnailAdListener;
import com.ogury.ad.internal.t5;

/**
 * Logging-only listener for thumbnail ads. Unlike FloatingThumbnailActivityListener, it records no
 * shown day and never shows the ad when it loads.
 */
public final class FloatingThumbnailListener implements OguryThumbnailAdListener {

    @Override
    public final void onAdClicked(t5 adView) {
        OguryThumbnailAd ad = ((OguryThumbnailAd) adView);
        Log.i("Advertising", "OGURY Floating ad clicked");
    }

    @Override
    public final void onAdClosed(t5 adView) {
        OguryThumbnailAd ad = ((OguryThumbnailAd) adView);
        Log.i("Advertising", "OGURY Floating ad closed");
    }

    @Override
    public final void onAdError(t5 adView, OguryAdError oguryAdError) {
        OguryThumbnailAd ad = ((OguryThumbnailAd) adView);
        Log.i("Advertising", "OGURY Floating ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        // LOAD and SHOW errors add a warning with the error code. Any other type reaches the empty
        // default and is only logged above.
        switch (oguryAdError.getType()) {
            case LOAD_ERROR:
                Log.w("Advertising", "A LOAD error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            case SHOW_ERROR:
                Log.w("Advertising", "A SHOW error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            default:
        }
    }

    @Override
    public final void onAdImpression(t5 adView) {
        OguryThumbnailAd ad = ((OguryThumbnailAd) adView);
        Log.i("Advertising", "OGURY Floating ad impression");
    }

    @Override
    public final void onAdLoaded(t5 adView) {
        OguryThumbnailAd ad = ((OguryThumbnailAd) adView);
        Log.i("Advertising", "OGURY Floating ad loaded");
    }

}
