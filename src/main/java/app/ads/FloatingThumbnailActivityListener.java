/*
 * Handles thumbnail ad events for a SearchActivity. When the ad reports it has loaded, the
 * listener shows the controller's thumbnailAd on that activity if the ad says it is loaded. On an
 * impression or a close, it records the current GMT day of the year through AppUtils under the key
 * "OguryThumbnailAdShownDay". Clicks and errors are only logged. The load callback reads the
 * thumbnailAd field of the shared AdController, so that field has to refer to the ad before the
 * callback runs.
 */
package app.ads;

import android.util.Log;

import com.ogury.ad.OguryAdError;
import com.ogury.ad.OguryThumbnailAd;
import com.ogury.ad.OguryThumbnailAdListener;

import it.velbenor.lab.citybusnapoli.activity.SearchActivity;

import java.util.Calendar;
import java.util.TimeZone;

import app.controller.AdController;

import app.util2.AppUtils;

public final class FloatingThumbnailActivityListener implements OguryThumbnailAdListener {

    public final AdController adController;
    public final SearchActivity activity;

    public FloatingThumbnailActivityListener(AdController adController, SearchActivity activity) {
        this.adController = adController;
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad clicked");
    }

    @Override
    public final void onAdClosed(OguryThumbnailAd ad) {
        // The value is the day of the year in GMT, from 1 to 366, not the local date. For example,
        // 00:30 GMT on 1 February stores 32 even where the local clock still shows 31 January.
        AppUtils.putPrefValue(
                activity,
                Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR),
                "OguryThumbnailAdShownDay");
        Log.i("Advertising", "OGURY Floating ad closed");
    }

    @Override
    public final void onAdError(OguryThumbnailAd ad, OguryAdError oguryAdError) {
        Log.e("Advertising", "OGURY Floating ad error:" + oguryAdError.getType() + " " + oguryAdError.getMessage());

        // Only LOAD_ERROR and SHOW_ERROR add a warning that carries the error code. Any other type
        // ends in the empty default and is logged only by the error line above.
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
        // This is the same store as in onAdClosed, so the day is recorded as soon as the ad is
        // seen, whether or not the user closes it.
        AppUtils.putPrefValue(
                activity,
                Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR),
                "OguryThumbnailAdShownDay");
        Log.i("Advertising", "OGURY Floating ad impression");
    }

    @Override
    public final void onAdLoaded(OguryThumbnailAd ad) {
        Log.i("Advertising", "OGURY Floating ad loaded");

        // This checks the controller's own thumbnailAd, not the ad argument. show receives the
        // activity and the two int arguments exactly as written.
        if(adController.thumbnailAd.isLoaded()){
            adController.thumbnailAd.show(activity, 0, 1000);
        }
    }

}
