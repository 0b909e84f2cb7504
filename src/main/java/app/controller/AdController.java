/*
 * Process-wide holder of the app's Ogury interstitial and thumbnail ads. Every field starts null
 * and each screen assigns the ads it uses, so any of them may still be null.
 */
package app.controller;

import android.app.Activity;
import android.app.Application;

import com.ogury.ad.OguryInterstitialAd;
import com.ogury.ad.OguryThumbnailAd;

/**
 * Holds the app's ads for the whole process (GiraApplication.adsManager). Each screen creates
 * the ads it shows: MainActivity the progress, map-redirect, in-app and footer ads; AdsActivity
 * the exit interstitials; SearchActivity the feed interstitials and its thumbnail.
 */
public class AdController {
    public OguryInterstitialAd progressInterstitial;
    public OguryInterstitialAd mapRedirectInterstitial;
    public OguryInterstitialAd inAppInterstitial;
    public OguryThumbnailAd footerThumbnail;

    public OguryInterstitialAd highInterstitial;
    public OguryInterstitialAd medInterstitial;
    public OguryInterstitialAd lowInterstitial;

    public OguryInterstitialAd i_feed1;
    public OguryInterstitialAd i_feed2;
    public OguryInterstitialAd i_feed3;
    public OguryThumbnailAd thumbnailAd;

    public AdController(Application application) {
    }

    /** Loads the main-screen ads that exist and are not loaded yet. */
    public void loadAds(Activity activity) {
        for (OguryInterstitialAd ad : new OguryInterstitialAd[]{progressInterstitial, mapRedirectInterstitial, inAppInterstitial}) {
            // Null slots are skipped and loaded ads are left alone, so calling loadAds again only
            // loads what is still unloaded.
            if (ad != null && !ad.isLoaded()) {
                ad.load();
            }
        }
        if (footerThumbnail != null && !footerThumbnail.isLoaded()) {
            footerThumbnail.load();
        }
    }
}
