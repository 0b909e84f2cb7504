/*
 * The set is concurrent, so any thread may record or check a class at once. Nothing here ever
 * removes an entry, so a class stays disabled for the rest of the process.
 */
package errors

import android.util.Log
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Crash guard: code that throws records its class (or object) here and swallows the error; the
 * guarded code then checks disabledClasses and skips itself.
 */
object ErrorHandler {
    @JvmField
    val disabledClasses: MutableSet<Any> = Collections.newSetFromMap(ConcurrentHashMap())

    @JvmStatic
    fun handleThrowable(t: Throwable?, o: Any) {
        disabledClasses.add(o)
        Log.w("ErrorHandler", "disabled " + o, t)
    }
}
