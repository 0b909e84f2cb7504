/*
 * Every channel writes through Log.println with its own priority and the fixed tag, so the levels
 * differ only by priority.
 */
package measurement

import android.util.Log

/** The measurement log: one channel per level, written to the platform log under "FA". */
class MeasurementLog {
    open class Channel(private val priority: Int) {
        fun write(message: String) {
            Log.println(priority, "FA", message)
        }

        fun writeValue(message: String, value: Any?) {
            write("$message: $value")
        }

        fun writeValues(message: String, first: Any?, second: Any?) {
            // writeValues("x", 1, 2) writes "x: 1, 2", and a null value prints as "null".
            write("$message: $first, $second")
        }

        fun log(message: String) = write(message)

        /**
         * The stack trace is appended on a new line after the message.
         */
        fun log(message: String, error: Throwable) = write(message + "\n" + Log.getStackTraceString(error))
    }

    val verbose = Channel(Log.VERBOSE)
    val debug = Channel(Log.DEBUG)
    val info = Channel(Log.INFO)
    val warning = Channel(Log.WARN)
    val error = Channel(Log.ERROR)

    /**
     * wrapAppId gives the string "AppId(...)", and "AppId(null)" for a null id.
     */
    companion object {
        /** Wraps an app id for logging so that it is shown as such. */
        @JvmStatic
        fun wrapAppId(appId: String?): Any = "AppId($appId)"
    }
}
