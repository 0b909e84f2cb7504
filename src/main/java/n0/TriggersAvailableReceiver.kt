/*
 * Reacts to a single broadcast action. When it arrives, storing the queued triggers is posted to
 * the hub's scheduler instead of running inside onReceive. Any other action, or a null intent, is
 * ignored.
 */
package n0

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import u1.MeasurementHub

/** Receives the "triggers available" broadcast of the hub [hub] and stores the queued triggers. */
class TriggersAvailableReceiver(kind: Int, private val hub: MeasurementHub, exported: Boolean) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
            hub.scheduler.post(Runnable { hub.consentManager.storeTriggers() })
        }
    }
}
