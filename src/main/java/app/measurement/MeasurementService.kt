/*
 * Holds the measurement pieces a background transition touches: logging at two priorities, a
 * shared backgrounded flag, a session tracker that records the last elapsed-realtime update, and a
 * list of logged events. The service remembers the thread it was built on, and ensureWorkerThread
 * guards work against other threads. BackgroundTask carries the host and both clock readings of
 * one transition, and ServiceHost wraps a refreshable client.
 */
package app.measurement

import android.os.Bundle
import android.os.Looper
import android.util.Log
import app.tracking.TrackingHost
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's usage measurement, as TaskRunnable's "going to the background" step uses it: a
 * logger, stored flags, the session tracker and the event logger.
 */
class MeasurementService(@JvmField val context: Any?) {
    @JvmField
    var inBackground = false
    @JvmField
    val sessionTracker = SessionTracker()
    private val logger = Logger()
    private val prefs = Prefs()
    private val eventLogger = EventLogger()
    /**
     * Captured once at construction; every worker-thread check compares against it.
     */
    private val workerThread: Thread = Thread.currentThread()

    /** Measurement work runs on the thread the service was made on. */
    fun ensureWorkerThread() {
        // Throws IllegalStateException unless on the construction thread or the main thread; a
        // thread without a looper fails, because myLooper() is null there.
        check(Thread.currentThread() === workerThread || Looper.myLooper() == Looper.getMainLooper()) { "Not on the measurement worker thread" }
    }

    fun logger() = logger
    fun prefs() = prefs
    fun eventLogger() = eventLogger

    class LogLevel(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, "Measurement", message)
        }

        fun log(message: String, value: Any?) {
            // A null value is printed as "null" after a space.
            Log.println(priority, "Measurement", "$message $value")
        }
    }

    class Logger {
        @JvmField
        val verboseLog = LogLevel(Log.VERBOSE)
        @JvmField
        val debugLog = LogLevel(Log.DEBUG)
    }

    class Prefs {
        @JvmField
        val backgrounded = AtomicBoolean(false)
    }

    class SessionTracker {
        @JvmField
        var timer = Timer()
        @JvmField
        var lastUpdate = 0L

        fun update(force: Boolean, foreground: Boolean, elapsedRealtime: Long) {
            lastUpdate = elapsedRealtime
        }
    }

    class EventLogger {
        @JvmField
        val events = ArrayList<Triple<String, String, Long>>()

        fun logEvent(origin: String, name: String, params: Bundle, timestampMillis: Long) {
            events.add(Triple(origin, name, timestampMillis))
        }
    }
}

object FeatureFlags {
    const val LOG_BACKGROUND_TIMESTAMP = "log_background_timestamp"
}

/** The moment the app went to the background, for the service held by host. */
class BackgroundTask(@JvmField val host: TrackingHost, @JvmField val elapsedRealtime: Long, @JvmField val timestampMillis: Long)

/** Holds a client that TaskRunnable kind 28 refreshes. */
class ServiceHost(@JvmField val client: Client) {
    fun interface Client {
        fun refresh()
    }
}
