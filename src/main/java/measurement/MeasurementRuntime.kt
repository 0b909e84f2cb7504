/*
 * Shared measurement plumbing. It provides one worker thread whose Handler runs posted and delayed
 * tasks one at a time, a converter that narrows parameter values to longs, doubles and strings,
 * and name formatters that return names unchanged. MeasurementRuntime creates one of each, so
 * every piece holding the same runtime posts to the same worker.
 */
package measurement

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor

/** The worker thread measurement work runs on. */
class Scheduler : Executor {
    /**
     * The thread is started as the field is built, so its looper already exists when the Handler
     * below reads it.
     */
    private val thread = HandlerThread("Measurement Worker").also { it.start() }
    private val handler = Handler(thread.looper)

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }

    override fun execute(task: Runnable) = post(task)

    /**
     * Compares against the worker thread itself: code posted through post, postDelayed or execute
     * passes, and any other thread gets an IllegalStateException.
     */
    fun checkOnWorkerThread() {
        check(Thread.currentThread() === thread) { "Call expected from worker thread" }
    }
}

/** Checks and converts parameter values. */
class ParamUtils {
    /** Strings, numbers and booleans are kept; anything else has no parameter value. */
    fun coerceParamValue(value: Any?, name: String): Any? = when (value) {
        is String, is Long, is Double -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is Float -> value.toDouble()
        is Boolean -> if (value) 1L else 0L
        else -> null
    }

    /**
     * Expects values already narrowed by coerceParamValue. A Long or Double keeps its type and
     * anything else is stored by its toString, so a String goes in unchanged.
     */
    fun putIntoBundle(value: Any, name: String, bundle: Bundle) {
        when (value) {
            is Long -> bundle.putLong(name, value)
            is Double -> bundle.putDouble(name, value)
            else -> bundle.putString(name, value.toString())
        }
    }
}

/** Formats names for the log. */
class NameFormatter {
    fun paramName(name: String): String = name

    fun displayName(name: String): String = name
}

/** What the measurement pieces share: the worker, the log and the helpers. */
class MeasurementRuntime {
    val scheduler = Scheduler()
    val log = MeasurementLog()
    val utils = ParamUtils()
    val nameFormatter = NameFormatter()

    companion object {
        @JvmStatic
        fun ensureReady(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }

        @JvmStatic
        fun ensureSet(component: Any?) = ensureReady(component)
    }
}
