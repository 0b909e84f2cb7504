/*
 * Logs each event's name and origin at verbose level under the FA tag; it ignores parameters and
 * timestamp and leaves the event unaltered.
 */
package V4

import android.os.Bundle
import android.util.Log
import u1.EventInterceptor

/** An event interceptor that lets every event through, logging its name. */
class LoggingEventInterceptor : EventInterceptor {
    override fun interceptEvent(origin: String?, name: String?, params: Bundle?, timestamp: Long) {
        Log.v("FA", "Intercepted event $name from $origin")
    }
}
