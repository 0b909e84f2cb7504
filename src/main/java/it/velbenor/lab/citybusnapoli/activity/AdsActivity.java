/*
 * Shows one interstitial ad once the stored count of interstitials already shown reaches a
 * resource cut-off, and otherwise finishes at once. It reuses the application's AdController,
 * creating and storing one if there is none. It creates the high, medium and low interstitial
 * objects on that controller only when they are null, and binds a fresh listener to each. It then
 * shows the high one if it is loaded, or starts loading it. Each of those two paths returns and
 * leaves the activity open; every other path reaches finish().
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.os.Bundle;

import com.ogury.ad.OguryInterstitialAd;

import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;

import app.ads.HighInterstitialActivityListener;
import app.ads.MedInterstitialActivityListener;
import app.ads.LowInterstitialActivityListener;

import app.util2.AppUtils;

import app.controller.AdController;

public class AdsActivity extends BaseActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdController ads = null;
        if (getApplication() != null) {
            final GiraApplication app;
            app = (GiraApplication) getApplication();
            ads = app.adsManager;
            // The controller lives on GiraApplication, so the ad objects created below are kept
            // for later instances of this activity.
            if (ads == null) {
                ads = new AdController(app);
                app.adsManager = ads;
            }
            // An unset preference reads as 0. With a cut-off of 3, for example, counts 0 to 2 skip
            // straight to finish(), and 3 or more go on to the ads.
            int interstitialShownCount = AppUtils.getPrefInt(this, 0, getString(R.string.PREF_INTERSTITIAL_SHOWN_COUNT));
            // show ads based on shown counter
            if (interstitialShownCount >= getResources().getInteger(R.integer.ad_interstitial_cut_off)) {
                // Create ad listener.
                final HighInterstitialActivityListener highInterstitialListener = new HighInterstitialActivityListener(ads, this);
                // New listeners are built on each onCreate and set on the ad objects, even reused
                // ones, so callbacks reach this instance and not an earlier activity.
                final MedInterstitialActivityListener medInterstitialListener = new MedInterstitialActivityListener(ads, this);
                final LowInterstitialActivityListener lowInterstitialListener = new LowInterstitialActivityListener(ads, this);
                // Create new interstitial ad
                if (ads.highInterstitial == null) {
                    // Each ad object is built only while its slot is null, so a later start keeps
                    // the existing object and its load state.
                    ads.highInterstitial = new OguryInterstitialAd(this,getString(R.string.ogury_id_high_interstitial));
                }
                // Add listener to ad
                ((OguryInterstitialAd) ads.highInterstitial).setListener(highInterstitialListener);
                // Create new interstitial ad
                if (ads.medInterstitial == null) {
                    ads.medInterstitial = new OguryInterstitialAd(this,getString(R.string.ogury_id_med_interstitial));
                }
                // Add listener to ad
                ((OguryInterstitialAd) ads.medInterstitial).setListener(medInterstitialListener);
                // Create new interstitial ad
                if (ads.lowInterstitial == null) {
                    ads.lowInterstitial = new OguryInterstitialAd(this,getString(R.string.ogury_id_low_interstitial));
                }
                // Add listener to ad
                ((OguryInterstitialAd) ads.lowInterstitial).setListener(lowInterstitialListener);
                // show high prio ad
                if (ads.highInterstitial != null && ((OguryInterstitialAd) ads.highInterstitial).isLoaded()) {
                    ((OguryInterstitialAd) ads.highInterstitial).show();
                    // Returning skips the finish() below, so the activity stays open while the ad
                    // is shown.
                    return;
                } // load high prio ad
                else if (ads.highInterstitial != null) {
                    ((OguryInterstitialAd) ads.highInterstitial).load();
                    // The outcome of this load reaches highInterstitialListener, which holds the
                    // controller and this activity.
                    return;
                }
            }
            // close the activity if no ads to be shown
            finish();
        }
    }
}
