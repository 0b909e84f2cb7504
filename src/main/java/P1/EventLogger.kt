package P1

import android.os.Bundle

/** Logs a crash-report analytics event (app.core.Dispatcher). */
interface EventLogger {
    fun l(bundle: Bundle)
}
