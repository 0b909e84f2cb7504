/*
 * Only kind 14 acts: when run, it passes the intent to ActivityTracker's static handler. Any other
 * kind does nothing.
 */
package dispatch

import android.content.Intent
import app.lifecycle.ActivityTracker

/** Handles an intent for the activity tracker later, on the main looper (kind 14). */
class DispatchRunnable(val kind: Int, val tracker: ActivityTracker, val intent: Intent) : Runnable {
    override fun run() {
        if (kind == 14) ActivityTracker.handleAnalyticsIntent(intent)
    }
}
