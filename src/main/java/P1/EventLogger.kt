/*
 * Hands one crash-report analytics event, packed in a Bundle, to the logger.
 */
package P1

import android.os.Bundle

/** Logs a crash-report analytics event (app.core.Dispatcher). */
interface EventLogger {
    fun logEvent(bundle: Bundle)
}
