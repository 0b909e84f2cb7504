/*
 * Handles the "CaricaPrevisioniRT" reply for one stop and its map marker. An accepted response
 * with data has its predictions saved via TransitDao with a timestamp, and then the marker is
 * refreshed with true. An accepted response without data refreshes the marker the same way but
 * saves nothing. A failure refreshes it with false, only when the call was not cancelled and the
 * activity is attached and active.
 */
package app.bus.ui;

import retrofit2.Call;
import retrofit2.Response;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;

import app.repo.TransitDao;
import dates.DateUtils;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

import java.util.List;

public final class PredictionCallback extends ApiCallback {
    public final MapFragment fragment;
    public final Marker marker;
    public final Palina stop;

    public PredictionCallback(MapFragment fragment, FragmentActivity fragmentActivity, Marker marker, Palina stop) {
        super(fragmentActivity, "CaricaPrevisioniRT");
        this.fragment = fragment;
        this.marker = marker;
        this.stop = stop;
    }

    @Override
    public final void onResponse(Call apiCall, Response apiResult) {
        if (!handleResponse(apiResult)) {
            return;
        }
        // The data is logged at error level under the fragment's tag.
        Log.e(this.fragment.logTag, "CaricaPrevisioniRT response:" + ((ApiResponse) apiResult.body()).getRispostaDati());
        if (((ApiResponse) apiResult.body()).getRispostaDati() == null) {
            this.fragment.updateStopMarker(this.marker, true);
            return;
        }
        List previsioni = ((ApiResponse) apiResult.body()).getRispostaDati().getPrevisioni();
        // The stamp has minute precision, in the format yyyyMMddHHmm.
        String stamp = DateUtils.formatNow("yyyyMMddHHmm");
        TransitDao.savePrevisioni(null, previsioni, this.stop, stamp);
        this.fragment.updateStopMarker(this.marker, true);
    }

    @Override
    public final void onFailure(Call apiCall, Throwable t) {
        super.onFailure(apiCall, t);
        // The marker is refreshed only when the call is not cancelled and the activity is still
        // attached and active.
        if (!apiCall.isCanceled() && this.fragment.getActivity() != null && ((BaseActivity) this.fragment.getActivity()).isActive) {
            // Passing false marks that no new predictions arrived, unlike the true passed after a
            // response.
            this.fragment.updateStopMarker(this.marker, false);
        }
    }
}
