/*
 * Retrofit callback used from a service. A valid answer is saved for the stop under the current
 * minute, then the saved predictions are read back to rebuild the notification. Every kind of
 * failure only logs, so the notification stays as it was.
 */
package callbacks;

import android.app.Service;
import android.util.Log;

import app.repo.TransitDao;
import it.lumilab.utils.NotificationUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Predictions for the stop alarm's stop: saves them stamped to the minute and updates the alarm
 * notification. A service has no BaseActivity, so ApiCallback.handleResponse is not used.
 */
public final class PredictionCallback implements Callback<ApiResponse> {
    public final Service service;
    public final Palina palina;

    public PredictionCallback(Service service, Palina palina, int mode, boolean silent) {
        this.service = service;
        this.palina = palina;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        ApiResponse body = response.body();
        // A status other than 200, an empty body and a body without data are all treated as
        // failures, and only the status code is logged.
        if (response.code() != 200 || body == null || body.getRispostaDati() == null) {
            Log.e("PredictionCallback", "Errore HTTP " + response.code());
            return;
        }
        // The pattern gives 12 digits, from the year down to the minute, so a time of 09:05 ends
        // the stamp with 0905.
        String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
        TransitDao.savePrevisioni(this.service, body.getRispostaDati().getPrevisioni(), this.palina, now);
        // The stop code is appended directly to the resource text, and no separator is added here.
        String title = this.service.getString(R.string.acquired_data_for) + this.palina.getCodice();
        // The notification shows what getPrevisioni returns after the save, not the raw response.
        NotificationUtils.buildNotification(this.service, title, TransitDao.getPrevisioni(this.service, this.palina), true);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable throwable) {
        Log.e("PredictionCallback", "Errore HTTP: " + throwable.getMessage());
    }
}
