/*
 * Holds the sign-in token refresh schedule: RefreshJob reads delaySeconds and stores now plus that
 * delay in nextRefreshTime. The listener type below plugs into the Play services background
 * detector. handler and refreshJob are lateinit, and reading either before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package K1

import android.os.Handler
import com.google.android.gms.common.api.internal.BackgroundDetector
import android.util.Log

/**
 * The sign-in token refresher of app.core.Dispatcher kind 10: nextRefreshTime the time of the next
 * attempt (epoch ms), delaySeconds the current delay, handler the handler it runs on, refreshJob the
 * refresh job.
 */
class TokenRefresher {
    @JvmField
    var nextRefreshTime: Long = 0
    @JvmField
    var delaySeconds: Long = 30
    lateinit var handler: Handler
    lateinit var refreshJob: Runnable

    companion object {
        @JvmField
        val logger = Logger("TokenRefresher")
    }

    /** Tagged logger. */
    class Logger(private val tag: String) {
        fun v(message: String, vararg args: Any) {
            // With no args the message is logged as it is, so a literal % never reaches
            // String.format; with args it is formatted.
            Log.v(tag, if (args.isEmpty()) message else String.format(message, *args))
        }
    }
}

/** The listener that a Dispatcher (kind 10) adds to the background detector for itself. */
class BackgroundStateListener(owner: Any, kind: Int) : BackgroundDetector.BackgroundStateChangeListener {
    override fun onBackgroundStateChanged(background: Boolean) {
    }
}
