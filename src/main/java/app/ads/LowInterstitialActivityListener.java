/*
 * Runs the last step of the interstitial chain for an AdsActivity. When the low ad loads, it is
 * shown only if the controller confirms it is loaded. Both closing the ad and any error finish the
 * activity. With no further ad to fall back on, an error ends the screen instead of loading
 * another interstitial.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryInterstitialAdListener;

import it.velbenor.lab.citybusnapoli.activity.AdsActivity;

import app.controller.AdController;

public final class LowInterstitialActivityListener implements OguryInterstitialAdListener {

    public final AdController adController;
    public final AdsActivity activity;

    public LowInterstitialActivityListener(AdController adController, AdsActivity activity) {
        this.adController = adController;
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad not clicked");
    }

    @Override
    public final void onAdClosed(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad closed");
        // Together with the finish in onAdError, this ends the activity whether the low ad is
        // watched or fails.
        activity.finish();
    }

    @Override
    public final void onAdError(OguryInterstitialAd ad, OguryAdError oguryAdError) {
        Log.i("Advertising", "OGURY Low ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());
        switch (oguryAdError.getType()) {
            case LOAD_ERROR:
                Log.w("Advertising", "A LOAD error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            case SHOW_ERROR:
                Log.w("Advertising", "A SHOW error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            default:
        }
        // This runs after the switch for every error type, including those that reach the empty
        // default, so no error leaves the activity open.
        activity.finish();
    }

    @Override
    public final void onAdImpression(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad impression");
    }

    @Override
    public final void onAdLoaded(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Low ad loaded");

        // This reads the controller's lowInterstitial field. If isLoaded is false, nothing is
        // shown and this method does not finish the activity.
        if(adController.lowInterstitial.isLoaded())
            adController.lowInterstitial.show();
    }
}
