/*
 * Keeps recorded measurement data in memory and prepares a local SQLite store alongside it. For
 * each event, MeasurementService has the manager make sure the database exists, then append the
 * event and log it verbosely. User attributes and conditional properties live in insertion-ordered
 * maps keyed by attribute name, so setting a name again replaces its entry in place.
 */
package measurement

import android.database.sqlite.SQLiteDatabase
import com.google.android.gms.internal.measurement.zzfs

/** Writes parameter values into parameter builders. */
class ParamConverter {
    fun setParamValue(builder: zzfs.zzg.Builder, value: Any?) {
        builder.zzb(value)
    }
}

/** The local store of measurement data, in an SQLite database of its own. */
class MeasurementStore(val runtime: Any) {
    private val converter = ParamConverter()
    private var db: SQLiteDatabase? = null

    /**
     * The runtime casts assume a MeasurementRuntime, as MeasurementManager passes.
     */
    fun checkOnWorkerThread() = (runtime as MeasurementRuntime).scheduler.checkOnWorkerThread()

    fun checkInitialized() {
        database()
    }

    fun converter(): ParamConverter = converter

    fun logger(): MeasurementLog = (runtime as MeasurementRuntime).log

    fun database(): SQLiteDatabase {
        // SQLiteDatabase.create(null) opens an in-memory database, so its contents go when it is
        // closed or the process ends. It is made on first use and reused after that.
        return db ?: SQLiteDatabase.create(null).also {
            it.execSQL("CREATE TABLE IF NOT EXISTS default_event_params (app_id TEXT PRIMARY KEY, parameters BLOB NOT NULL)")
            db = it
        }
    }
}

/** The EES configs and runtimes of each package. */
class EesConfigStore {
    val eesConfigs = HashMap<String?, Any?>()
    val eesRuntimes = HashMap<String?, Any?>()
}

/** Keeps the events, user attributes and conditional properties that measurement records. */
class MeasurementManager(runtime: MeasurementRuntime) {
    val store = MeasurementStore(runtime)
    val configStore = EesConfigStore()
    val converter: Any = store.converter()
    private val log = runtime.log
    val events = ArrayList<AnalyticsEvent>()
    val userAttributes = LinkedHashMap<String, UserAttribute>()
    val conditionalProperties = LinkedHashMap<String, ConditionalUserProperty>()

    fun prepare() {
        store.checkInitialized()
    }

    fun logger(): MeasurementLog = log

    fun logEvent(event: AnalyticsEvent, appId: String) {
        // Only the add is synchronized on the list, so code that reads events must take the same
        // lock.
        synchronized(events) { events.add(event) }
        log.verbose.writeValues("Logging event, appId", appId, event)
    }

    fun setConditionalProperty(property: ConditionalUserProperty, metadata: AppMetadata) {
        // Entries are keyed by the attribute's name, so a second property with the same name
        // replaces the first.
        conditionalProperties[property.attribute.name] = property
    }

    fun clearConditionalProperty(property: ConditionalUserProperty, metadata: AppMetadata) {
        conditionalProperties.remove(property.attribute.name)
    }

    fun setUserAttribute(attribute: UserAttribute, metadata: AppMetadata) {
        userAttributes[attribute.name] = attribute
    }

    fun clearUserAttribute(name: String, metadata: AppMetadata) {
        userAttributes.remove(name)
    }

    companion object {
        @JvmStatic
        fun ensureInitialized(component: Any?) {
            // Throws IllegalStateException for a null component and does nothing otherwise.
            if (component == null) throw IllegalStateException("Upload Component not created")
        }
    }
}

/** Runs measurement work for an app on the manager. */
class MeasurementService(val manager: MeasurementManager) {
    fun dispatchEvent(event: AnalyticsEvent, metadata: AppMetadata) {
        manager.prepare()
        // A null appId is logged as an empty string.
        manager.logEvent(event, metadata.appId ?: "")
    }
}
