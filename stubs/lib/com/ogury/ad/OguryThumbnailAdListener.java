// Stand-in for the Ogury ad SDK (not served by any registry): thumbnail ad callbacks.
package com.ogury.ad;

import com.ogury.ad.internal.t5;

public interface OguryThumbnailAdListener {
    void onAdLoaded(t5 ad);

    void onAdImpression(t5 ad);

    void onAdClicked(t5 ad);

    void onAdClosed(t5 ad);

    void onAdError(t5 ad, OguryAdError error);
}
