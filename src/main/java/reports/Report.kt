/*
 * Tasks that write lifecycle changes into measurement trackers. Writes to a ScreenTracker happen
 * under its lock.
 */
package reports

import measurement.ScreenEventParams
import measurement.ScreenTracker
import measurement.SessionService

/** Records the time of a foreground (kind 1) or background (kind 2) change on its target. */
class Report(val target: Any, val time: Long, val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 1 counts as background: a SessionService gets lastPaused, and a
        // ScreenTracker is marked not foreground. Other targets are ignored.
        when (target) {
            is SessionService -> if (kind == 1) target.lastResumed = time else target.lastPaused = time
            is ScreenTracker -> synchronized(target.lock) { target.isForeground = kind == 1 }
        }
    }
}

/** Records that the screen was left at the given time. */
class ScreenPauseReport(val tracker: ScreenTracker, val screen: ScreenEventParams, val time: Long) : Runnable {
    override fun run() {
        synchronized(tracker.lock) { tracker.previousScreen = screen }
    }
}
