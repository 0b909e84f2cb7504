/*
 * Holds the app-side link to the measurement service: MeasurementServiceClient keeps the remote
 * handle, null while disconnected, and each send either checks it or is forced. SendConsentTask
 * and StoreTriggersTask get their target assigned after construction and do nothing while it is
 * null. PropertyStore keeps user property values in memory under an app id and name key, and
 * queues runnables that run only when runPendingTasks is called.
 */
package u1

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.payment.MultiTaskRunnable
import java.util.concurrent.atomic.AtomicReference

/** What the app hands the measurement service about itself: the one of the measurement package. */
typealias AppMetadata = measurement.AppMetadata

/** The measurement service on the other side of the connection, which also takes the current screen. */
interface ScreenMeasurementService : measurement.RemoteMeasurementService {
    /** Sends the current screen: its id, name and class. */
    fun sendCurrentScreen(screenId: Long, screenName: String?, screenClass: String?, packageName: String?)
}

/** A screen shown to the user. */
class ScreenInfo(val name: String?, val className: String?, val id: Long)

/** The connection to the measurement service [remoteService] (null while disconnected). */
class MeasurementServiceClient(hub: MeasurementHub) : Component(hub) {
    var remoteService: ScreenMeasurementService? = null
    private var lastActivity = 0L

    /** Whether the service is connected. */
    fun isConnected(): Boolean = remoteService != null

    fun clearService() {
        remoteService = null
    }

    /** Connects again; the app side has no service to bind, so this only logs. */
    fun reconnect() {
        // With a handle present nothing happens; only a missing service is logged.
        if (remoteService == null) zzj().verbose.write("Measurement service not available")
    }

    fun recordActivity() {
        // Wall-clock milliseconds, so the value moves if the device clock is changed.
        lastActivity = System.currentTimeMillis()
    }

    fun runTask(task: Runnable) {
        zzl().post(task)
    }

    /** The stored app instance id into [result]. */
    fun getAppInstanceId(result: AtomicReference<String?>) {
        // Writes null when no id is stored, including after clearAppInstanceId.
        result.set(prefs().appInstanceId.get())
    }

    /**
     * The Google app id comes from AppIdentity.gmpAppId, so it is null until that field is set.
     */
    fun appMetadata(forceAppInstanceId: Boolean): AppMetadata = AppMetadata(hub.context.packageName, hub.identity().googleAppId())

    /** Sends the consent to the service. */
    fun sendConsent(force: Boolean) {
        // Without a handle and without force nothing happens; SendConsentTask always passes true.
        if (remoteService != null || force) recordActivity()
    }
}

/** Watches the connection of [client]. */
class ServiceConnectionWatcher(val client: MeasurementServiceClient) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        client.zzj().verbose.writeValue("Connected to measurement service", name)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The disconnect is not handled inside this callback: a MultiTaskRunnable of kind 17 with
        // the component name and this watcher is posted through zzl() to run later.
        client.zzl().post(MultiTaskRunnable(17, name, this))
    }
}

/** Sends the consent to the service [client]. */
class SendConsentTask(private val kind: Int) : Runnable {
    /**
     * Must be assigned before the task runs; while null, run() does nothing.
     */
    var client: MeasurementServiceClient? = null

    override fun run() {
        client?.sendConsent(true)
    }
}

/** The local event store. */
class LocalEventStore(hub: MeasurementHub) : Component(hub) {
    /** Drops the local store. */
    fun deleteStore() {
        // deleteDatabase returns false when the file is missing, and the result is ignored, so a
        // second call is a no-op.
        hub.context.deleteDatabase("google_app_measurement_local.db")
    }
}

/** The event storage. */
class EventStorage(hub: MeasurementHub) : Component(hub) {
    fun initialize() {
        register()
    }
}

/** Session timing of the uploader. */
class SessionTimer {
    /**
     * 0 until start() is called.
     */
    var started = 0L

    fun start() {
        started = System.currentTimeMillis()
    }
}

/** Uploads events; [sessionTimer] times the session. */
class UploadController(hub: MeasurementHub) : Component(hub) {
    val sessionTimer = SessionTimer()

    init {
        // Marked initialized on construction, with no separate setup step.
        initialized = true
    }
}

/** The app's identity as measurement reports it. */
class AppIdentity(hub: MeasurementHub) : Component(hub) {
    var o = 0L
    var p: String? = null
    /** Module version. */
    var moduleVersion = 0L
    /** Package name, installer, version name and code, install time. */
    var packageName: String? = null
    var installerPackage: String? = null
    var versionName: String? = null
    var versionCode = 0
    var installTime = 0L
    /** Safelisted events, or null for all. */
    var safelistedEvents: List<String>? = null
    /** 1 for an instant app. */
    var instantApp = 0
    /** Google app id and AdMob app id. */
    var gmpAppId: String? = null
    var adMobAppId: String? = null

    /** Only counts as expected: its setup is done by MultiTaskRunnable 8. */
    override fun register() {
        hub.expectedComponents++
    }

    /**
     * The app id is the package name, so it is null until packageName is set.
     */
    fun appId(): String? = packageName

    fun googleAppId(): String? = gmpAppId

    /** Clears the app instance id after the id changed. */
    fun clearAppInstanceId() {
        prefs().appInstanceId.set(null)
    }
}

/** A user property [name] of app [appId] with value [value]. */
class UserProperty(var appId: String, var name: String?, var value: UserPropertyValue)

class UserPropertyValue(private val value: Any?) {
    fun get(): Any? = value
}

/** A trigger URI [uri] with its time [timestamp] and source [source]. */
class TriggerUri(val uri: String?, val timestamp: Long, val source: Int)

/** Stores the queued triggers of [manager]. */
class StoreTriggersTask(private val kind: Int) : Runnable {
    var manager: ConsentManager? = null

    override fun run() {
        manager?.storeTriggers()
    }
}

/** Keeps user properties and the apps that use them; [pendingTasks] queues tasks. */
class PropertyStore(hub: MeasurementHub) : Component(hub) {
    /**
     * Replaced, not cleared, by each runPendingTasks call, so a reference to the old list misses
     * tasks queued later.
     */
    var pendingTasks: MutableList<Runnable?> = ArrayList()
    private val apps = HashMap<String, AppMetadata>()
    private val properties = HashMap<String, Any?>()

    init {
        initialized = true
    }

    fun checkThread() {
        checkOnWorkerThread()
    }

    fun appMetadata(appId: String): AppMetadata? = apps[appId]

    fun removeProperty(property: UserProperty, app: AppMetadata) {
        // Keys join app id and name with '/': app "a" and name "level" give "a/level"; a null name
        // gives "a/null".
        properties.remove(property.appId + "/" + property.name)
    }

    fun setProperty(property: UserProperty, app: AppMetadata) {
        // A null value is kept as a key mapped to null, not removed.
        properties[property.appId + "/" + property.name] = property.value.get()
    }

    /** Runs the queued tasks. */
    fun runPendingTasks() {
        // Swapping the list before running means tasks queued by a running task wait for the next
        // call instead of changing the list being looped over. Null entries are skipped; if a task
        // throws, the exception leaves this method and the rest of that batch does not run.
        val tasks = pendingTasks
        pendingTasks = ArrayList()
        for (task in tasks) task?.run()
    }
}

/** Works for the uploader [store]. */
class UploaderHelper(val store: PropertyStore)
