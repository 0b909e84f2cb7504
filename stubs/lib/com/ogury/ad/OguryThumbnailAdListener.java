// Stand-in for the Ogury ad SDK (not served by any registry): thumbnail ad callbacks.
package com.ogury.ad;

public interface OguryThumbnailAdListener {
    void onAdLoaded(OguryThumbnailAd ad);

    void onAdImpression(OguryThumbnailAd ad);

    void onAdClicked(OguryThumbnailAd ad);

    void onAdClosed(OguryThumbnailAd ad);

    void onAdError(OguryThumbnailAd ad, OguryAdError error);
}
