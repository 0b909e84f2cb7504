/*
 * Wraps Android debug logging behind a flag read once from AppUtils when the object is first used;
 * every call does nothing when the flag is false.
 */
package app.log

import android.util.Log
import app.util3.AppUtils

/**
 * Logger is a simple Log wrapper.
 *
 */
internal object Logger {
    private val DEBUG_ENABLED = AppUtils.debugLogging

    val enabled: Boolean get() = DEBUG_ENABLED == true

    fun debug(tag: String?, log: String) { if (DEBUG_ENABLED!!) Log.d(tag, log) }
    fun debug(log: String) { if (DEBUG_ENABLED!!) Log.d("SDK", log) }

    fun printException(ex: Exception) { if (DEBUG_ENABLED!!) ex.printStackTrace() }
}
