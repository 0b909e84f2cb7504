/*
 * Runs the first step of an interstitial fallback chain for an AdsActivity. As soon as the high ad
 * loads, it is shown. Closing it finishes the activity. An error passes control to the
 * controller's medInterstitial, which is shown if loaded; otherwise its load is started. The
 * constructor keeps the controller and the activity that the later callbacks act on.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryInterstitialAdListener;

import it.velbenor.lab.citybusnapoli.activity.AdsActivity;

import app.controller.AdController;

public final class HighInterstitialActivityListener implements OguryInterstitialAdListener {

    public final AdController adController;
    public final AdsActivity activity;

    public HighInterstitialActivityListener(AdController adController, AdsActivity activity) {
        this.adController = adController;
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY High ad clicked");
    }

    @Override
    public final void onAdClosed(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY High ad closed");

        // Ending the activity when the ad is dismissed removes the ad screen once the user is done
        // with it.
        activity.finish();
    }

    @Override
    public final void onAdError(OguryInterstitialAd ad, OguryAdError oguryAdError) {
        Log.i("Advertising", "OGURY High ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        switch (oguryAdError.getType()) {
            case LOAD_ERROR:
                Log.w("Advertising", "A LOAD error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            case SHOW_ERROR:
                Log.w("Advertising", "A SHOW error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            default:
        }

        // Load & show med
        if(adController.medInterstitial.isLoaded())
            adController.medInterstitial.show();
        else
            adController.medInterstitial.load();
    }

    @Override
    public final void onAdImpression(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY High ad impression");
    }

    @Override
    public final void onAdLoaded(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY High ad loaded");
        // This shows the controller's highInterstitial field, not the ad argument, directly from
        // the load callback.
        adController.highInterstitial.show();
    }

}
