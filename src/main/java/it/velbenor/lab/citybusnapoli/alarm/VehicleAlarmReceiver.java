/*
 * Relays the alarm broadcast to VehicleAlarmService by making the service the intent's explicit
 * target and starting it, then sets RESULT_OK as the broadcast result.
 */
package it.velbenor.lab.citybusnapoli.alarm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class VehicleAlarmReceiver extends WakefulBroadcastReceiver
{
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Built from the running package and the service class. The incoming intent keeps its
        // extras, such as the cancel flag, when it is redirected.
        final ComponentName componentName = new ComponentName(context.getPackageName(), VehicleAlarmService.class.getName());

        // From API 26 the start goes through ContextCompat.startForegroundService. Older versions
        // use startWakefulService, which holds a wake lock until completeWakefulIntent is called.
        if(Build.VERSION.SDK_INT >= 31)
        {
            ContextCompat.startForegroundService(context, intent.setComponent(componentName));
        }
        else if(Build.VERSION.SDK_INT >= 26)
        {
            ContextCompat.startForegroundService(context, intent.setComponent(componentName));
        }
        else
        {
            startWakefulService(context, intent.setComponent(componentName));
        }

        this.setResultCode(Activity.RESULT_OK);
    }

}
