/*
 * Holds the state that measurement keeps about the app's screens and foreground time, plus small
 * Runnables that change it. AnalyticsContext owns one MeasurementConfig and one SessionService.
 * AnalyticsManager builds one ScreenTracker over that context and hands out the runtime's log, its
 * scheduler and these services. ScreenTask and SessionTask each pick the field they change by
 * kind.
 */
package measurement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.WeakHashMap
import java.util.concurrent.Executor

/** Whether measurement is on, whether it is paused and which features are on. */
class MeasurementConfig(var enabled: Boolean = true) {
    var paused = false
    val features = HashSet<String>()

    fun isMeasurementEnabled() = enabled

    fun isPaused() = paused

    /**
     * Looks only at the feature set, whatever the app id. A feature is on only after it has been
     * added to features.
     */
    fun isEnabled(appId: String?, feature: String) = features.contains(feature)
}

/** What the trackers share: the clock, the config and the session service. */
class AnalyticsContext(val runtime: MeasurementRuntime) {
    val clock: Any = android.os.SystemClock::class.java
    val config = MeasurementConfig()
    private val session = SessionService(this)

    fun session() = session
}

/** Keeps the time the app was last in the foreground and the sessions it started. */
class SessionService(val context: Any) {
    var lastResumed = 0L
    var lastPaused = 0L

    /**
     * context is cast to AnalyticsContext at call time to reach the runtime's scheduler.
     */
    fun executor(): Executor = ((context as AnalyticsContext).runtime).scheduler
}

/** Tracks the screens (activities) the user sees. */
class ScreenTracker(val context: Any) {
    val lock = Any()
    var isForeground = false
    var activityPaused = false
    var previousScreen: ScreenEventParams? = null
    var currentScreen: ScreenEventParams? = null
    var nextScreen: ScreenEventParams? = null
    var currentActivity: Activity? = null
    /**
     * Weak keys let an activity's entry go once the activity is garbage-collected, so the map does
     * not keep activities alive.
     */
    val screenViews: MutableMap<Activity, ScreenEventParams> = WeakHashMap()
    private var nextId = 1L

    fun executor(): Executor = ((context as AnalyticsContext).runtime).scheduler

    /** The screen of the activity, made the first time it is asked for. */
    fun createScreenParams(activity: Activity): ScreenEventParams {
        // Ids come from nextId and grow by one per new activity, so the first activity gets 1 and
        // the second gets 2. Asking again for the same activity returns its stored params. The
        // referrer is the name of the screen current at creation, or null if there is none.
        return screenViews.getOrPut(activity) {
            ScreenEventParams(nextId++, activity.javaClass.simpleName, currentScreen?.name)
        }
    }

    fun recordScreen(activity: Activity, params: ScreenEventParams, manual: Boolean) {
        screenViews[activity] = params
        // The old current screen moves to previousScreen before params takes its place. Calls with
        // A and then B leave A as previous and B as current.
        previousScreen = currentScreen
        currentScreen = params
    }

    /** Restores the screen saved for the activity, if any. */
    fun onActivityState(activity: Activity, bundle: Bundle?) {
        // Nothing changes when the bundle is null or holds no saved screen under that key.
        val saved = bundle?.getBundle("com.google.app_measurement.screen_service") ?: return
        // A restored entry replaces any params already stored for the activity. A missing id reads
        // as 0.
        screenViews[activity] = ScreenEventParams(saved.getLong("id"), saved.getString("name"), saved.getString("referrer_name"))
    }
}

/** The entry point the activity tracker reports to. */
class AnalyticsManager(private val context: AnalyticsContext) {
    private val screens = ScreenTracker(context)

    fun logger() = context.runtime.log

    fun checkInitialized() {
        MeasurementRuntime.ensureReady(context.runtime)
    }

    fun executor(): Executor = context.runtime.scheduler

    fun screenTracker() = screens

    fun service() = context.session()
}

/** Tells search-app intents apart. */
object AppMeasurementHelper {
    @JvmStatic
    fun isSearchIntent(intent: Intent): Boolean {
        val action = intent.action
        // True for the search or web-search action, or for an intent aimed at the package named
        // here, whatever its action.
        return Intent.ACTION_SEARCH == action || Intent.ACTION_WEB_SEARCH == action ||
            "com.google.android.googlequicksearchbox" == intent.`package`
    }
}

/** Records a screen change: kind 1 a new activity, 0 the pending screen made current. */
class ScreenTask(val tracker: ScreenTracker, val kind: Int) : Runnable {
    override fun run() {
        synchronized(tracker.lock) {
            // Only kind 0 changes state: it clears nextScreen while holding the tracker's lock.
            if (kind == 0) tracker.nextScreen = null
        }
    }
}

/** Records a resume (kind 0) or a pause (kind 1) at the given time. */
class SessionTask(val service: SessionService, val time: Long, val kind: Int) : Runnable {
    override fun run() {
        // Kind 0 sets lastResumed and any other kind sets lastPaused. The time is the one given at
        // construction, not the time run is called.
        if (kind == 0) service.lastResumed = time else service.lastPaused = time
    }
}
