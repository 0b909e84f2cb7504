/*
 * Wires the measurement runtime around one hub that builds most components, passing itself, so
 * that components reach the log, scheduler, prefs and utils back through it. Most components mark
 * themselves initialized in their init block; those that call register also raise the hub's
 * expected and ready counts. collectionState decides from manifest meta-data and the stored
 * measurement_enabled switch whether collection runs. DelayedTask hands work to the worker thread.
 */
package u1

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import app.payment.MultiTaskRunnable
import com.google.android.gms.internal.measurement.zzdq
import java.util.concurrent.atomic.AtomicInteger
import measurement.MeasurementLog
import measurement.MeasurementRuntime

// App-measurement runtime pieces that MultiTaskRunnable 6-18 carry: the hub that owns the
// components, the worker thread, the log and the manifest flags.

/** What a measurement task can reach: its setup check, log and worker thread. */
interface HubAccess {
    fun zzd()

    fun zzj(): HubLog

    fun zzl(): Scheduler
}

/** A part of the [hub]; [initialized] is set once its setup has finished. */
abstract class Component(val hub: MeasurementHub) : HubAccess {
    /**
     * Set by register or by a subclass init block; both checkInitialized methods throw
     * IllegalStateException while it is false.
     */
    var initialized = false

    /** Work that must run on the worker thread goes through the scheduler. */
    open fun checkOnWorkerThread() {}

    fun checkInitialized() {
        if (!initialized) throw IllegalStateException("Not initialized")
    }

    /** Counts this component as expected and set up. */
    open fun register() {
        // A second call counts the component again; nothing checks for repeats.
        hub.expectedComponents++
        hub.readyComponents.incrementAndGet()
        initialized = true
    }

    /**
     * hub.prefs is null until the hub's initializer reaches it, so Flags, HubLog and Scheduler,
     * which are built earlier, cannot call this while being constructed.
     */
    fun prefs(): MeasurementPrefs = hub.prefs

    fun utils(): MeasurementUtils = hub.utils

    override fun zzd() {}

    override fun zzj(): HubLog = hub.log

    override fun zzl(): Scheduler = hub.scheduler
}

/** The measurement hub of [context]: every component, created once. */
class MeasurementHub(val context: Context) : HubAccess {
    /** AdMob app id, origin and custom resource package handed in at start. */
    var adMobAppId: String? = null
    var origin: String? = null
    var customResourcePackage: String? = null
    /**
     * Built in declaration order, each receiving a hub whose later fields are still unset.
     */
    val flags = Flags(this)
    val log = HubLog(this)
    val scheduler = Scheduler(this)
    val prefs = MeasurementPrefs(this)
    val utils = MeasurementUtils(this)
    val uploadController = UploadController(this)
    val consentManager = ConsentManager(this)
    /**
     * Assigned after construction; reading one earlier, for example through identity() or
     * service(), throws UninitializedPropertyAccessException.
     */
    lateinit var localEventStore: LocalEventStore
    lateinit var serviceClient: MeasurementServiceClient
    lateinit var eventStorage: EventStorage
    lateinit var appIdentity: AppIdentity
    /** Set once MultiTaskRunnable 8 has run. */
    var started = false
    /** Components expected to finish setup (utils and prefs finish theirs in task 8). */
    var expectedComponents = 2
    /**
     * Incremented atomically by register, while expectedComponents is a plain var.
     */
    val readyComponents = AtomicInteger()
    /** Start time, stored as the first open time. */
    var startTime = System.currentTimeMillis()

    /** Whether collection is enabled (state 0). */
    fun isEnabled(): Boolean = collectionState() == 0

    /** Whether events can be uploaded: collection on and the network permissions held. */
    fun canUpload(): Boolean = isEnabled() && utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")

    /** Collection state: 0 enabled, else the reason it is off (see MultiTaskRunnable 8). */
    fun collectionState(): Int {
        // Checks run in order and the first hit wins: deactivated gives 1, then a stored false
        // gives 3, then enabled=false in the manifest gives 4. A stored true does not override the
        // manifest's false, which still gives 4.
        if (flags.metaDataSwitch("firebase_analytics_collection_deactivated") == true) return 1
        // Skipped while prefs is not initialized or the key is absent, so getBoolean's default
        // never decides the result.
        if (prefs.initialized && prefs.sharedPreferences().contains("measurement_enabled") && !prefs.sharedPreferences().getBoolean("measurement_enabled", true)) return 3
        if (flags.metaDataSwitch("firebase_analytics_collection_enabled") == false) return 4
        return 0
    }

    fun identity(): AppIdentity = appIdentity

    fun localStore(): LocalEventStore = localEventStore

    fun service(): MeasurementServiceClient = serviceClient

    fun checkOnWorkerThread() {
        scheduler.checkOnWorkerThread()
    }

    override fun zzd() {}

    override fun zzj(): HubLog = log

    override fun zzl(): Scheduler = scheduler

    companion object {
        /** Checks that [component] was created. */
        @JvmStatic
        fun checkCreated(component: Component?) = MeasurementRuntime.ensureReady(component)

        /** Checks that [component] was created and set up. */
        @JvmStatic
        fun checkInitialized(component: Component?) {
            checkCreated(component)
            // If ensureReady returns for a null component, the !! here throws NullPointerException
            // instead.
            if (!component!!.initialized) throw IllegalStateException("Component not initialized: " + component.javaClass)
        }

        @JvmStatic
        fun checkInitializedComponent(component: Component?) {
            checkInitialized(component)
        }
    }
}

/** Start parameters: [moduleVersion] the module version and [initParams] the init parameters. */
class StartParams(var moduleVersion: Long, var initParams: zzdq?)

/** The worker thread of the hub: the measurement package's worker. */
class Scheduler(hub: MeasurementHub) : Component(hub) {
    /**
     * Created on the first post or postDelayed rather than with the hub; lazy's default mode makes
     * that creation thread-safe.
     */
    private val worker by lazy { measurement.Scheduler() }

    init {
        initialized = true
    }

    fun post(task: Runnable) = worker.post(task)

    fun postDelayed(task: Runnable, delayMillis: Long) = worker.postDelayed(task, delayMillis)
}

/** A task that the worker runs after a delay; [pendingSince] is its start time while it is pending. */
abstract class DelayedTask(private val owner: HubAccess) {
    /**
     * Overwritten by each schedule call, so it holds the latest one; nothing here resets it.
     */
    var pendingSince = 0L

    abstract fun run()

    fun schedule(delayMillis: Long) {
        pendingSince = System.currentTimeMillis()
        // Wrapped as MultiTaskRunnable kind 6 with the owner; the owner's scheduler decides the
        // thread, and the delay is counted from now.
        owner.zzl().postDelayed(MultiTaskRunnable(6, owner, this), delayMillis)
    }
}

/** Whether the caller runs on the main thread. */
object MainThreadCheck {
    /**
     * Compares loopers, so a background thread that has its own Looper still gives false.
     */
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

/** The package that holds the app's resources. */
object ResourcePackage {
    fun of(context: Context): String = context.packageName
}

/** One log level of [HubLog]: a channel of the measurement log under the names its callers use. */
class LogChannel(priority: Int) : MeasurementLog.Channel(priority)

/** The measurement log, one channel per level. */
class HubLog(hub: MeasurementHub) : Component(hub) {
    val error = LogChannel(Log.ERROR)
    /**
     * Same Android priority as error; only the channel object differs.
     */
    val internalError = LogChannel(Log.ERROR)
    val warning = LogChannel(Log.WARN)
    val internalWarning = LogChannel(Log.WARN)
    val info = LogChannel(Log.INFO)
    val debug = LogChannel(Log.DEBUG)
    val verbose = LogChannel(Log.VERBOSE)

    init {
        initialized = true
    }

    companion object {
        /** The app id as it is written to the log. */
        @JvmStatic
        fun appIdForLog(appId: String?): Any? = appId
    }
}

/** A setting with its default value. */
class Flag<V>(val key: String, private val defaultValue: V) {
    /** The value, or [override] when one is given. */
    @Suppress("UNCHECKED_CAST")
    fun get(override: Any?): V = (override ?: defaultValue) as V
}

/** The measurement settings. */
object MeasurementSettings {
    /**
     * 86400000 ms is 24 hours.
     */
    val monitoringSamplePeriod = Flag("measurement.monitoring.sample_period_millis", 86400000L)
    @JvmField val sessionIdEnabled = Flag("measurement.session_id.enabled", true)
    val triggersEnabled = Flag("measurement.triggers.enabled", true)
    val dmaConsentServiceSend = Flag("measurement.dma_consent.service_send", true)
    val tcfEnabled = Flag("measurement.tcf.enabled", true)
    @JvmField val consentManifestDefaults = Flag("measurement.consent.manifest_defaults", true)
    val consentResetOnChange = Flag("measurement.consent.reset_on_change", true)
}

/** The app's manifest meta-data and the settings of [MeasurementSettings]. */
class Flags(hub: MeasurementHub) : Component(hub) {
    /** The app picked for debug logging, if any. */
    var debugApp: String? = null

    init {
        initialized = true
    }

    fun metaData(): Bundle? {
        return try {
            // GET_META_DATA is needed for metaData to be filled; without it the field is null.
            hub.context.packageManager.getApplicationInfo(hub.context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            // Logged and turned into null, so every manifest switch then reads as unset.
            zzj().error.writeValue("Failed to load metadata: Package name not found", e)
            null
        }
    }

    /**
     * Always the flag's default: get receives a null override, whatever appId is.
     */
    fun isEnabled(appId: String?, flag: Flag<Boolean>): Boolean = flag.get(null)

    /** A meta-data switch, or null when the manifest does not set it. */
    fun metaDataSwitch(key: String): Boolean? {
        val metadata = metaData() ?: return null
        // containsKey comes first because getBoolean gives false for a missing key, which would
        // read as an explicit off and make collectionState return 4.
        return if (metadata.containsKey(key)) metadata.getBoolean(key) else null
    }

    /** A consent default from the manifest. */
    fun consentDefault(key: String): ConsentValue = ConsentValue.of(metaDataSwitch(key))

    /** Whether this is the package-side runtime, which needs no receiver or service. */
    fun isPackageSide(): Boolean = false
}
