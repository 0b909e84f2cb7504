/*
 * Logs every thumbnail ad callback under the tag "Advertising" and takes no other action. It has
 * no fields, shows nothing, stores no day value and holds no activity. Errors are logged at info
 * level. Load and show failures also get a warning with the error code.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryThumbnailAd;
import com.ogury.ad.OguryThumbnailAdListener;

public final class FloatingThumbnailListener implements OguryThumbnailAdListener {

    @Override
    public final void onAdClicked(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad clicked");
    }

    @Override
    public final void onAdClosed(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad closed");
    }

    @Override
    public final void onAdError(OguryThumbnailAd ad, OguryAdError oguryAdError) {
        Log.i("Advertising", "OGURY Floating ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        // An error type other than LOAD_ERROR or SHOW_ERROR falls into the empty default and is
        // logged only by the info line above.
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
    public final void onAdImpression(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad impression");
    }

    @Override
    public final void onAdLoaded(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad loaded");
    }

}
