/*
 * Service started by each alarm broadcast to refresh vehicle positions and arrival predictions for
 * one stop saved in preferences. onStartCommand reads the stored Palina and its registration
 * timestamp and posts a foreground notification. It then either cancels the whole periodic check,
 * or enqueues one vehicle request per line at the stop and shows cached predictions or requests
 * new ones. The cancel path is taken on an explicit cancel extra, a missing stop, or more than an
 * hour since registration. cancelAlarm clears both preferences, cancels the alarm's PendingIntent,
 * removes notifications, releases the foreground state or wake lock, and stops the service.
 */
package it.velbenor.lab.citybusnapoli.alarm;

import callbacks.PredictionCallback;

import app.repo.TransitDao;

import cmp.settings.LocaleContextWrapper;

import network.ApiResult;

import display.DensityUtils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.util2.AppUtils;

import it.lumilab.utils.NotificationUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

import java.util.ArrayList;

import dates.DateUtils;

public class VehicleAlarmService extends Service
{
    //Constants
    public static final int REQUEST_CODE = 0;

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public final void attachBaseContext(final Context base)
    {
       // Wraps the base context with LocaleContextWrapper so that the getString calls in this
       // service go through the wrapped context.
       super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // A service launched with startForegroundService must call startForeground soon after.
        // Doing it in onCreate covers that whenever a stop is saved.
        final Palina palina = (Palina) AppUtils.getPrefObject(this,
                getString(R.string.periodic_check_fermatakey), Palina.class);

        if (palina != null)
        {
            final String title = this.getString(R.string.acquired_data_for) + palina.getCodice();
            this.startForeground(NotificationUtils.NOTIFICATION_ID, NotificationUtils.buildNotification(this, title, new ArrayList<>(), false));
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        //Recupero della Palina
        final Palina palina = (Palina) AppUtils.getPrefObject(this,
                getString(R.string.periodic_check_fermatakey), Palina.class);

        //Recupero della Registrazione
        final SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(this);
        // Defaults to 0 when the key is missing. With a saved stop, now minus 0 is far above
        // 3,600,000 ms, so the check is cancelled.
        final long registration = sharedPreferences.
                getLong(getString(R.string.periodic_check_fermatatimestamp_key), 0);

        //Creazione della notifica
        if (palina != null)
        {
            final String title = this.getString(R.string.acquired_data_for) + palina.getCodice();
            this.startForeground(NotificationUtils.NOTIFICATION_ID, NotificationUtils.buildNotification(this, title, new ArrayList<>(), false));
        }

        // The double negation means intent is non-null and its EXTRA_CANCEL_ALARM extra is true. A
        // null intent skips this branch.
        if (!(intent == null || !intent.getBooleanExtra("EXTRA_CANCEL_ALARM", false)))
        {
            this.cancelAlarm(this, intent);
        }
        else if (palina == null || System.currentTimeMillis() - registration > (60 * 60 * 1000))
        {
            //Tempo Scaduto.
            this.cancelAlarm(this, intent);
        }
        else
        {
            //Chiamata all'API
            final ArrayList<Linea> listeLineeDiPalina = (ArrayList<Linea>) TransitDao.getLineeDiPalina(this, palina);

            // Each line of the stop gets its own asynchronous request. The ApiResult callback
            // receives the stop and that line.
            for (Linea linea : listeLineeDiPalina)
            {
                Log.e("VehicleAlarmService", "CaricaPosizioneVeicolo " + linea.getNome());

                RestAPI.getApi()
                        .getLineVehicles(linea.getAziendaNome(), linea.getNome())
                        .enqueue(new ApiResult(this, palina, linea));
            }

            // Twelve-digit year-to-minute stamp, passed to isPrevisioneAggiornata to test whether
            // the cached predictions are current.
            final String todayStringYMD = DateUtils.formatNow("yyyyMMddHHmm");

            if (TransitDao.isPrevisioneAggiornata(this, palina, todayStringYMD))
            {
                Log.e("VehicleAlarmService", "CaricaPrevisioniRT IN CACHE " + palina.toString());

                //aggiugno la notifica
                final String title = this.getString(R.string.acquired_data_for) + palina.getCodice();
                // Predictions come from the local store instead of the network, and the
                // notification is built with the last flag set to true.
                NotificationUtils.buildNotification(this, title, TransitDao.getPrevisioni(this, palina), true);
            }
            else
            {
                // Stored predictions for this stop are removed before the new request is enqueued.
                TransitDao.deletePrevisioni(this, palina);

                Log.e("VehicleAlarmService", "CaricaPrevisioniRT " + palina.toString());
                RestAPI.getApi()
                        .getStopPredictions(palina.getAziendaNome(), palina.getCodice())
                        .enqueue(new PredictionCallback(this, palina, 1, false));

            }

            // Releases the wake lock that startWakefulService takes before API 26. The enqueued
            // requests complete asynchronously after this point. The cancel paths do the release
            // inside cancelAlarm instead.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

        // If the system kills the service it is not restarted. The next alarm broadcast starts it
        // again.
        return START_NOT_STICKY;
    }

    /**
     * context and this are the same instance here: context is used for the alarm lookups, and this
     * is used for preferences, the toast and notifications.
     */
    public final void cancelAlarm(final VehicleAlarmService context, final Intent received)
    {
        //Eliminazione delle Preferenze
        AppUtils.putPrefValue(this,  "", this.getString(R.string.periodic_check_fermatakey));
        // The stop key is set to an empty string and the timestamp to 0.
        AppUtils.putPrefValue(this, 0L, this.getString(R.string.periodic_check_fermatatimestamp_key));

        //Chiusura dell'Alarm
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Targets the receiver so the PendingIntent below matches the broadcast alarm that
        // AlarmManager should drop.
        final Intent serviceIntent = new Intent(context, VehicleAlarmReceiver.class);

        //Creazione del Pending Intent
        final PendingIntent intent = PendingIntent.getBroadcast(context,
                REQUEST_CODE, serviceIntent, PendingIntent.FLAG_MUTABLE);
        // The cancel is skipped if the system returns no AlarmManager.
        if (alarmManager != null) alarmManager.cancel(intent);

        //Toast
        final Toast toast =
                Toast.makeText(this, R.string.toast_alert_cancelled, Toast.LENGTH_LONG);
        // Bottom-centred, raised by 130 dp converted to pixels for the device density.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, DensityUtils.dpToPx(this, 130));
        toast.show();

        //Chiusura Notifica
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationUtils.NOTIFICATION_ID);

        // On API 26 and later the service runs in the foreground, and stopForeground(true) also
        // removes its notification. Earlier versions started it wakefully, so the wake lock is
        // released instead.
        if(Build.VERSION.SDK_INT >= 26)
        {
            this.stopForeground(true);
        }
        else
        {
            WakefulBroadcastReceiver.completeWakefulIntent(received);
        }

        // Ends the service on every cancel path, so no further work runs until the next start.
        this.stopSelf();
    }


}
