/*
 * A Retrofit callback that turns a vehicle-position reply into arrival notifications. On a 200
 * reply with a vehicle list, each vehicle whose destination matches the stop code and that is not
 * yet in the stored list gets one notification and is added to that list. The list is written back
 * once after the loop. A failure is only logged.
 */
package network;

import android.app.NotificationManager;
import android.app.Service;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.PosizioneVeicolo;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Vehicle positions of one line for the stop alarm: a vehicle whose next stop is the alarm's stop
 * is notified once, and remembered in the list under R.string.list_alarmedbuses_key.
 */
public final class ApiResult implements Callback<ApiResponse> {
    public final Service service;
    public final Palina palina;
    public final Linea linea;

    public ApiResult(Service service, Palina palina, Linea linea) {
        this.service = service;
        this.palina = palina;
        this.linea = linea;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        ApiResponse body = response.body();
        // A non-200 code, or a missing body, data block or vehicle list, leaves both the
        // notifications and the stored list untouched.
        if (response.code() != 200 || body == null || body.getRispostaDati() == null || body.getRispostaDati().getVeicoli() == null) {
            return;
        }
        String key = this.service.getString(R.string.list_alarmedbuses_key);
        // AlarmToggleListener stores the list as a string set (AppUtils.putPrefStringList).
        ArrayList<String> notified = new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(this.service).getStringSet(key, new HashSet<>()));
        for (PosizioneVeicolo posizione : body.getRispostaDati().getVeicoli()) {
            // A vehicle already in notified is skipped, which keeps it to one notification across
            // repeated polls, since the list is stored between calls.
            if (!this.palina.getCodice().equals(posizione.getNoddes()) || notified.contains(posizione.getVeicolo())) {
                continue;
            }
            // Adding before notifying also stops a vehicle that appears twice in one reply from
            // being notified twice.
            notified.add(posizione.getVeicolo());
            String text = this.service.getString(R.string.alarm_vehicle_arriving, this.linea.getNome(), posizione.getVeicolo(), this.palina.getCodice());
            // The notification id is the vehicle's hashCode, so a later notice for the same
            // vehicle replaces the earlier one instead of stacking. Auto-cancel removes it when
            // tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.service, this.service.getString(R.string.notification_channel_id))
                    .setSmallIcon(R.drawable.ic_stat_logo_gira)
                    .setContentTitle(this.linea.getNome())
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);
            ((NotificationManager) this.service.getSystemService(Service.NOTIFICATION_SERVICE)).notify(posizione.getVeicolo().hashCode(), builder.build());
        }
        // Written even when nothing was added; in this method the list only ever grows.
        AppUtils.putPrefStringList(this.service, key, notified);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable throwable) {
        Log.e("ApiResult", "Errore HTTP: " + throwable.getMessage());
    }
}
