package it.velbenor.lab.citybusnapoli.alarm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Forwards each alarm broadcast to VehicleAlarmService, reusing the received intent so its extras
 * reach the service.
 */
public class VehicleAlarmReceiver extends WakefulBroadcastReceiver
{
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final ComponentName componentName = new ComponentName(context.getPackageName(), VehicleAlarmService.class.getName());

        // From API 26 the start goes through a_2.t. Older versions use startWakefulService, which
        // holds a wake lock until completeWakefulIntent is called.
        if(Build.VERSION.SDK_INT >= 31)
        {
            final Intent actualIntent = intent.setComponent(componentName);
            ContextCompat.startForegroundService(context, actualIntent);
        }
        else if(Build.VERSION.SDK_INT >= 26)
        {
            final Intent actualIntent = intent.setComponent(componentName);
            ContextCompat.startForegroundService(context, actualIntent);
        }
        else
        {
            final Intent actualIntent = intent.setComponent(componentName);
            startWakefulService(context, actualIntent);
        }

        this.setResultCode(Activity.RESULT_OK);
    }

}
