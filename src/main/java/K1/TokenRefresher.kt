package K1

import android.os.Handler
import android.util.Log

/**
 * The sign-in token refresher of app.core.Dispatcher kind 10: a the time of the next attempt
 * (epoch ms), b the current delay in seconds, c the handler it runs on, d the refresh job.
 */
class h {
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

/** Tells the refresher's owner (a Dispatcher) when the app goes to the background or comes back. */
class p_2(@JvmField val owner: Any, @JvmField val kind: Int) {
    @JvmField
    var inBackground = false

    fun onBackgroundStateChanged(background: Boolean) {
        inBackground = background
    }
}
