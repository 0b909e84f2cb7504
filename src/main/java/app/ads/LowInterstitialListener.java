/*
 * Logs every low interstitial callback and acts on none of them. It keeps no fields and, unlike
 * LowInterstitialActivityListener, never finishes an activity or shows the ad after it loads.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryInterstitialAdListener;

public final class LowInterstitialListener implements OguryInterstitialAdListener {

    @Override
    public final void onAdClicked(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad clicked");
    }

    @Override
    public final void onAdClosed(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad closed");
    }

    @Override
    public final void onAdError(OguryInterstitialAd ad, OguryAdError oguryAdError) {
        Log.i("Advertising", "OGURY Low ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        // Only LOAD_ERROR and SHOW_ERROR get the extra warning with the error code. Other types
        // hit the empty default and appear only in the info line.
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
    public final void onAdImpression(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad impression");
    }

    @Override
    public final void onAdLoaded(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad loaded");
    }

}
