// Stand-in for the Ogury ad SDK (not served by any registry): interstitial ad callbacks.
package com.ogury.ad;

public interface OguryInterstitialAdListener {
    void onAdLoaded(OguryInterstitialAd ad);

    void onAdImpression(OguryInterstitialAd ad);

    void onAdClicked(OguryInterstitialAd ad);

    void onAdClosed(OguryInterstitialAd ad);

    void onAdError(OguryInterstitialAd ad, OguryAdError error);
}
