/*
 * Runs the middle step of the interstitial chain for an AdsActivity. The med ad is shown after
 * loading if the controller reports it loaded. Closing it finishes the activity. An error passes
 * control to the controller's lowInterstitial, which is shown if it is ready; otherwise load() is
 * called and the low ad's own load callback has to show it.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryInterstitialAdListener;

import it.velbenor.lab.citybusnapoli.activity.AdsActivity;

import app.controller.AdController;

public final class MedInterstitialActivityListener implements OguryInterstitialAdListener {

    public final AdController adController;
    public final AdsActivity activity;

    public MedInterstitialActivityListener(AdController adController, AdsActivity activity) {
        this.adController = adController;
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Med ad clicked");
    }

    @Override
    public final void onAdClosed(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Med ad closed");

        // Only a close ends the activity here. An error leaves it open so the low ad can take the
        // med ad's place.
        activity.finish();
    }

    @Override
    public final void onAdError(OguryInterstitialAd ad, OguryAdError oguryAdError) {
        Log.i("Advertising", "OGURY Med ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        // The switch only adds warnings. Whatever the error type, control goes on to the low-ad
        // hand-off below, so even a show failure of the med ad leads to the low one.
        switch (oguryAdError.getType()) {
            case LOAD_ERROR:
                Log.w("Advertising", "A LOAD error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            case SHOW_ERROR:
                Log.w("Advertising", "A SHOW error occurred (code: " + oguryAdError.getCode() + "; message: " + oguryAdError.getMessage() + ")");
                break;
            default:
        }

        // Load & show low
        if(adController.lowInterstitial.isLoaded())
           adController.lowInterstitial.show();
        else
            adController.lowInterstitial.load();
    }

    @Override
    public final void onAdImpression(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Med ad impression");
    }

    @Override
    public final void onAdLoaded(OguryInterstitialAd ad) {
        Log.i("Advertising", "OGURY Med ad loaded");

        // show is guarded by isLoaded on the controller's medInterstitial. If that returns false,
        // the callback returns without showing anything or finishing the activity.
        if(adController.medInterstitial.isLoaded())
            adController.medInterstitial.show();
    }

}
