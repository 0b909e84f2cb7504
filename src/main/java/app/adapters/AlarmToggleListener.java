/*
 * Handles both toggles of a StopAdapter row, branching on mode. Mode 0 adds or removes the row's
 * stop in the TransitDao favorites, and a removal also drops the row from the adapter. Any other
 * mode either arms the stop alarm or asks VehicleAlarmService to cancel it. Arming saves the stop,
 * an empty notified-bus list and a timestamp to preferences, then repeats alarmIntent every
 * minute. StopAdapter wires mode 0 to alarmToggle and mode 1 to favoriteToggle.
 */
package app.adapters;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.repo.TransitDao;
import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.alarm.VehicleAlarmService;
import it.velbenor.lab.citybusnapoli.dao.Palina;

import java.util.ArrayList;

public final class AlarmToggleListener  implements CompoundButton.OnCheckedChangeListener{

    public final int position;  //position in Listview
    /**
     * Selects the branch in onCheckedChanged: 0 is favorites, any other value is the stop alarm.
     */
    public final int mode;

    public final StopAdapter stopAdapter;

    public AlarmToggleListener(StopAdapter adapter, int pos, int mode) {
        this.mode = mode;
        this.stopAdapter = adapter;
        this.position = pos;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode)
        {
            case 0:
            {
                if (isChecked) {
                    // Add favorite to TransitDB
                    TransitDao.addPreferita(stopAdapter.activity, ((Palina) stopAdapter.stops.get(position)).getId());
                    Toast.makeText(stopAdapter.activity, stopAdapter.activity.getText(R.string.adding_fav), Toast.LENGTH_SHORT).show();
                } else {
                    // Remove favorite from TransitDB
                    TransitDao.deletePreferita(stopAdapter.activity, ((Palina) stopAdapter.stops.get(position)).getId());
                    // Show toast
                    Toast.makeText(stopAdapter.activity, stopAdapter.activity.getText(R.string.removing_fav), Toast.LENGTH_SHORT).show();
                    // Removing by index shrinks the list StopAdapter shares with its ArrayAdapter
                    // base. The refresh rebinds every row, so each row gets a listener with its
                    // new position.
                    stopAdapter.stops.remove(position);
                    stopAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
            {
                if (isChecked) {

                    String key = stopAdapter.activity.getString(R.string.pref_alarm_palina);
                    String stopText = ((Palina) stopAdapter.stops.get(position))
                            .toString();

                    // StopAdapter reads this key back as a Palina and compares codice and azienda
                    // to decide which row's toggle shows checked.
                    AppUtils.putPrefValue(stopAdapter.activity, stopText, key);

                    // Initialize list of notified buses and save it to shared Prefs
                    key = stopAdapter.activity.getString(R.string.list_alarmedbuses_key);

                    AppUtils.putPrefStringList(stopAdapter.activity, key, new ArrayList<String>());


                    // Save timestamp when alarm was set

                    key = stopAdapter.activity.getString(R.string.pref_alarm_registered_on);

                    AppUtils.putPrefValue(stopAdapter.activity, System.currentTimeMillis(), key);

                    Toast.makeText(stopAdapter.activity, "Avvisi in fermata attivati", Toast.LENGTH_SHORT).show();

                    if (stopAdapter.alarmManager != null) {
                        // Clears any schedule held by the same PendingIntent before the one-minute
                        // repeat below starts from now, with RTC_WAKEUP waking the device.
                        stopAdapter.alarmManager.cancel(stopAdapter.alarmIntent);
                    }

                    // Check the stop every minute
                    stopAdapter.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(), 60000, stopAdapter.alarmIntent);

                    stopAdapter.notifyDataSetChanged();

                } else {
                    // Unchecking does not touch AlarmManager here; the cancel request goes to
                    // VehicleAlarmService as the boolean extra EXTRA_CANCEL_ALARM.
                    Intent busAlarmIntent = new Intent(stopAdapter.activity, VehicleAlarmService.class);
                    busAlarmIntent.putExtra("EXTRA_CANCEL_ALARM", true);
                    stopAdapter.activity.startService(busAlarmIntent);
                }

            }
            break;
        }
    }

}
