package K1

import android.os.Handler
import com.google.android.gms.common.api.internal.BackgroundDetector
import android.util.Log

/**
 * The sign-in token refresher of app.core.Dispatcher kind 10: a the time of the next attempt
 * (epoch ms), b the current delay in seconds, c the handler it runs on, d the refresh job.
 */
class TokenRefresher {
    @JvmField
    var a: Long = 0
    @JvmField
    var b: Long = 30
    lateinit var c: Handler
    lateinit var d: Runnable

    companion object {
        @JvmField
        val e = Logger("TokenRefresher")
    }

    /** Tagged logger. */
    class Logger(private val tag: String) {
        fun e(message: String, vararg args: Any) {
            Log.v(tag, if (args.isEmpty()) message else String.format(message, *args))
        }
    }
}

/** The listener that a Dispatcher (kind 10) adds to the background detector for itself. */
class BackgroundStateListener(owner: Any, kind: Int) : BackgroundDetector.BackgroundStateChangeListener {
    override fun onBackgroundStateChanged(background: Boolean) {
    }
}
