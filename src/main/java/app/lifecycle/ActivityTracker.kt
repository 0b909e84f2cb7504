/*
 * Implements one set of activity lifecycle callbacks whose behaviour depends on the constructor
 * used, which fixes mode and what state holds. Mode 0 tracks the started activity through a weak
 * reference. It starts the consent flow when a new activity starts and cancels the consent
 * coroutine scope when that activity stops. Mode 1 keeps a weak-keyed set of launch intents and
 * passes each new one to handleAnalyticsIntent, which logs notification analytics. Any other mode
 * drives an AnalyticsManager: referral parsing on create, screen and session timing on resume and
 * pause, saving screen data with instance state, and cleanup on destroy.
 */
package app.lifecycle

import com.google.firebase.analytics.connector.AnalyticsConnector
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.firebase.FirebaseApp
import app.util2.enabled
import com.inmobi.cmp.ChoiceCmp
import consent.ConsentApi
import dispatch.DispatchRunnable
import fetch.ChoiceViewModel
import filters.Blocklist
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.Job
import measurement.AnalyticsContext
import measurement.AnalyticsManager
import measurement.AppMeasurementHelper
import measurement.ScreenEventParams
import measurement.ScreenTask
import measurement.SessionTask
import notification.NotificationEvents
import referral.ReferrerRunnable
import reports.Report
import reports.ScreenPauseReport

// mode 0: consent screen tracking, 1: notification intents, 2: measurement
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Fixed per instance. Each callback branches on it, and any value other than 0 and 1 takes the
     * measurement branch.
     */
    val mode: Int
    /**
     * Each branch casts this back, so it must match the constructor: null or a
     * WeakReference<Activity> for mode 0, a MutableSet<Intent> for mode 1, an AnalyticsManager for
     * mode 2.
     */
    var state: Any?

    constructor(consentApi: ConsentApi) {
        // With no tracked activity at the start, the first onActivityStarted always enters the
        // consent branch.
        mode = 0
        this.state = null
    }

    private fun onActivityBegin(activity: Activity) {

    }

    private fun onActivityEnd(activity: Activity) {

    }

    constructor() {
        mode = 1
        // Backing the set with a WeakHashMap holds intents weakly, so an entry also drops out once
        // its intent is garbage collected.
        this.state = Collections.newSetFromMap(WeakHashMap<Intent, Boolean>())
    }

    private fun onActivityState(activity: Activity, bundle: Bundle?) {
    }

    private fun onActivityAttach(activity: Activity) {

    }

    private fun onActivityDetach(activity: Activity) {

    }

    private fun onActivityIdle(activity: Activity) {

    }

    private fun onActivityClose(activity: Activity) {

    }

    constructor(analyticsClient: AnalyticsManager) {
        mode = 2
        this.state = analyticsClient
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        when (mode) {
            0->{

            }
            1->{
                val launchIntent = activity.intent
                // add returns false for an intent already in the set, so an intent is handled at
                // most once while it stays there. A null intent is ignored.
                if (launchIntent != null && (state as MutableSet<Intent>).add(launchIntent)) {
                    // On API 25 and below, the handling is posted to the main looper and runs
                    // after this callback returns. Newer versions handle it inline.
                    if (Build.VERSION.SDK_INT <= 25) Handler(Looper.getMainLooper())
                        .post(DispatchRunnable(14, this, launchIntent))
                    else handleAnalyticsIntent(launchIntent)
                }
            }
            else->{
                val analyticsClient = state as AnalyticsManager
                try {
                    analyticsClient.logger().info.log("onActivityCreated")
                    val intent = activity.intent
                    if (intent != null) {
                        var data = intent.data
                        // When the intent has no data, or only an opaque URI such as mailto:, this
                        // falls back to the Play Store referral URL extra. A missing or empty
                        // extra leaves data null.
                        if (data == null || !data.isHierarchical) {
                            val extras = intent.extras
                            data = if (extras != null) {
                                val refUrl = extras.getString("com.android.vending.referral_url")
                                if (!TextUtils.isEmpty(refUrl)) Uri.parse(refUrl) else null
                            } else {
                                null
                            }
                        }
                        // Only hierarchical URIs go on, since Uri.getQueryParameter throws on
                        // opaque ones.
                        if (data != null && data.isHierarchical) {
                            analyticsClient.checkInitialized()
                            val source = if (AppMeasurementHelper.isSearchIntent(intent)) "gs" else "auto"
                            val referrer = data.getQueryParameter("referrer")
                            // The work runs on the analytics executor, off this callback. bundle
                            // == null is true for a fresh creation and false when the activity is
                            // recreated from saved state.
                            analyticsClient.executor().execute(ReferrerRunnable(
                                this,
                                bundle == null, data, source, referrer
                            ))
                        }
                    }
                } catch (e: RuntimeException) {
                    // Catching RuntimeException keeps a malformed intent from failing activity
                    // creation. The finally block makes sure the screen tracker is told about the
                    // creation either way.
                    analyticsClient.logger().error.log("Throwable caught in onActivityCreated", e)
                } finally {
                    analyticsClient.screenTracker().onActivityState(activity, bundle)
                }
            }

        }
    }

    override fun onActivityStarted(activity: Activity) {
        when (mode) {
            0 -> {
                // A null reference, or one to a different activity, means a newly started
                // activity.
                val activityWeak = state as WeakReference<Activity>?
                if (activityWeak == null || activityWeak.get() != activity) {
                    // Restarting after a stop re-enables the flag; ChoiceCmp.start() runs only when
                    // the view model isn't loaded.
                    if (!enabled) {
                        val vm: ChoiceViewModel = ChoiceCmp.viewModel
                        if (!vm.loaded) ChoiceCmp.start()
                        enabled = true
                    }
                    // The activity is held weakly, so tracking does not keep it alive after it is
                    // gone.
                    state = WeakReference(activity)
                }
            }
            1 -> {

            }
            else -> {

            }
        }
    }


    override fun onActivityPaused(activity: Activity) {
        when (mode) {
            0 -> {
                return
            }
            1 -> {
                // Dropping the intent when its activity finishes lets add accept that same intent
                // object again later.
                if (activity.isFinishing) {
                    (state as MutableSet<Intent>).remove(activity.intent)
                }
            }
            else -> {
                val analyticsClient = state as AnalyticsManager
                val screenTracker = analyticsClient.screenTracker()
                // Both flags change together under the lock, so a reader holding it never sees a
                // half-updated pair.
                synchronized(screenTracker.lock) {
                    screenTracker.isForeground = false
                    screenTracker.activityPaused = true
                }
                ((screenTracker.context as AnalyticsContext).clock).javaClass
                // The timestamp is captured here, before queueing, so executor delay does not
                // shift the time passed to the tasks.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // With measurement on, the current screen becomes the previous one and the pause
                // is reported with fresh params built from the activity. With it off, the current
                // screen is only cleared.
                if ((screenTracker.context as AnalyticsContext).config.isMeasurementEnabled()) {
                    val screenEventParams = screenTracker.createScreenParams(activity)
                    screenTracker.previousScreen = screenTracker.currentScreen
                    screenTracker.currentScreen = null
                    screenTracker.executor().execute(ScreenPauseReport(screenTracker, screenEventParams, elapsedRealtime))
                } else {
                    screenTracker.currentScreen = null
                    screenTracker.executor().execute(Report(screenTracker, elapsedRealtime, 2))
                }
                val analyticsClient2 = state as AnalyticsManager
                val sessionService = analyticsClient2.service()
                ((sessionService.context) as AnalyticsContext).clock.javaClass
                val elapsedRealtime2 = SystemClock.elapsedRealtime()
                // Session code 1 here pairs with code 0, which onActivityResumed queues.
                sessionService.executor().execute(SessionTask(sessionService, elapsedRealtime2, 1))
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        when (mode) {
            0 -> {
                return
            }
            1 -> {
                return
            }
            else -> {
                val analyticsClient2 = state as AnalyticsManager
                val sessionService = analyticsClient2.service()
                ((sessionService.context) as AnalyticsContext).clock.javaClass
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // The session task is queued before any screen work.
                sessionService.executor().execute(SessionTask(sessionService, elapsedRealtime, 0))
                val analyticsClient3 = state as AnalyticsManager
                val screenTracker = analyticsClient3.screenTracker()
                synchronized(screenTracker.lock) {
                    screenTracker.isForeground = true
                    // Only a change of activity resets currentActivity and activityPaused and,
                    // with measurement on, clears nextScreen and queues ScreenTask 1. Resuming the
                    // same activity skips all of this.
                    if (activity != screenTracker.currentActivity) {
                        // This inner synchronized re-enters the monitor already held on the same
                        // lock, so it does not block.
                        synchronized(screenTracker.lock) {
                            screenTracker.currentActivity = activity
                            screenTracker.activityPaused = false
                        }
                        if ((screenTracker.context as AnalyticsContext).config.isMeasurementEnabled()) {
                            screenTracker.nextScreen = null
                            screenTracker.executor().execute(ScreenTask(screenTracker, 1))
                        }
                    }
                }
                // With measurement on, the activity's screen is recorded and a Report with code 1
                // is queued on the object from session(). Otherwise nextScreen is promoted to
                // currentScreen and ScreenTask 0 is queued.
                if ((screenTracker.context as AnalyticsContext).config.isMeasurementEnabled()) {
                    screenTracker.recordScreen(
                        activity, screenTracker.createScreenParams(
                            activity
                        ), false
                    )
                    val analyticsService = (screenTracker.context as AnalyticsContext).session()
                    (analyticsService.context as AnalyticsContext).clock.javaClass
                    val elapsedRealtime2 = SystemClock.elapsedRealtime()
                    analyticsService.executor().execute(Report(analyticsService, elapsedRealtime2, 1))
                } else {
                    screenTracker.currentScreen = screenTracker.nextScreen
                    screenTracker.executor().execute(ScreenTask(screenTracker, 0))
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        when (mode) {
            0 -> {
                val activityWeak = state as WeakReference<Activity>?
                if (activityWeak?.get() == activity) {
                    if (enabled) {
                        val scope = ChoiceCmp.scope
                        if (scope != null) {
                            // The scope's Job is looked up in its context and cancelled. A scope
                            // without a Job throws IllegalStateException.
                            val job = scope.coroutineContext[Job]
                            if (job == null) throw IllegalStateException(
                                (
                                        "Scope cannot be cancelled because it does not have a job: " + scope).toString()
                            )
                            job.cancel(null)
                        }
                        // Clearing the scope, the flag and the reference restores the state that
                        // lets the next start rerun the consent branch.
                        ChoiceCmp.scope = null
                        enabled = false
                    }
                    state = null
                }
            }
            1 -> {

            }
            else -> {

            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
            else -> {
                val screenTracker = (state as AnalyticsManager).screenTracker()
                // Nothing is saved when measurement is off or when no screen params were recorded
                // for this activity.
                if (!(screenTracker.context as AnalyticsContext).config.isMeasurementEnabled() || outState == null) {
                    return
                }
                val screenEventParams = screenTracker.screenViews[activity] as ScreenEventParams? ?: return
                val screenBundle = Bundle()
                screenBundle.putLong("id", screenEventParams.id)
                screenBundle.putString("name", screenEventParams.name)
                screenBundle.putString("referrer_name", screenEventParams.referrerName)
                // The screen's id, name and referrer name go into one nested bundle under a single
                // key of the saved state.
                outState.putBundle("com.google.app_measurement.screen_service", screenBundle)
            }
        }
    }

    companion object {
        /**
         * Reads the notification's analytics bundle from the intent extras and acts only when its
         * google.c.a.e value is "1". When google.c.a.tc is also "1", it first records a conversion
         * through AnalyticsConnector.
         */
        @JvmStatic
        fun handleAnalyticsIntent(intent: Intent) {
            var bundleData: Bundle?
            try {
                bundleData = intent.extras?.getBundle("gcm.n.analytics_data")
            } catch (re: RuntimeException) {
                Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", re)
                bundleData = null
            }
            if (bundleData != null && ("1" == bundleData.getString("google.c.a.e"))) {
                if ("1" == bundleData.getString("google.c.a.tc")) {
                    val analytics: AnalyticsConnector? = FirebaseApp.getInstance().get(AnalyticsConnector::class.java)
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) Log.d("FirebaseMessaging", "Received event with track-conversion=true. Setting user property and reengagement event")
                    // When no connector is available, conversion tracking is skipped with a
                    // warning.
                    if (analytics != null) {
                        val value = bundleData.getString("google.c.a.c_id")
                        val origin = "fcm"
                        // The blocklist gates only the _ln user property, which gets an empty
                        // string when the campaign id is missing. The _cmp event with source,
                        // medium and campaign is logged either way.
                        val isOriginBlocked = Blocklist.blockedOrigins.contains(origin)
                        if (!isOriginBlocked) {
                            analytics.setUserProperty(origin, "_ln", value ?: "")
                        }

                        val bundle = Bundle()
                        bundle.putString("source", "Firebase")
                        bundle.putString("medium", "notification")
                        bundle.putString("campaign", value)
                        (analytics
                            .logEvent(origin, "_cmp", bundle))
                    } else Log.w("FirebaseMessaging", "Unable to set user property for conversion tracking:  analytics library is missing")
                } else if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) Log.d("FirebaseMessaging", "Received event with track-conversion=false. Do not set user property")
                // The _no event is logged whenever google.c.a.e is "1", whatever the
                // track-conversion value.
                NotificationEvents.log(bundleData, "_no")
            }
        }
    }



    override fun onActivityDestroyed(activity: Activity) {
        when (mode) {
            0 -> {

            }
            1 -> {

            }
            else -> {
                val analyticsClient = state as AnalyticsManager
                val screenTracker = analyticsClient.screenTracker()
                // The reference is cleared only if the destroyed activity is still the current
                // one, since another activity may have resumed in the meantime.
                synchronized(screenTracker.lock) { if (activity == screenTracker.currentActivity) screenTracker.currentActivity = null }
                // Removing the activity's screenViews entry stops the map from holding it after
                // destruction.
                if ((screenTracker.context as AnalyticsContext).config.isMeasurementEnabled()) screenTracker.screenViews.remove(activity)
            }
        }
    }

}
