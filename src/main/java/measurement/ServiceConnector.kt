/*
 * App-side state for the measurement service connection: a consent state and stored instance id in
 * the preferences, an in-memory identity, a logger, and a helper that wraps a string result in a
 * Bundle for a receiver. ServiceConnector owns one of each and exposes them through accessors.
 * service stays null until something assigns it.
 */
package measurement

import android.os.Bundle
import com.google.android.gms.internal.measurement.zzdi

/** The consent given for each consent type. */
class ConsentState {
    val granted = HashSet<ConsentType>()

    /**
     * A type counts as granted only after it is added to granted, so a new state grants nothing.
     */
    fun isGranted(type: ConsentType) = type in granted
}

/** A stored string value. */
class StoredValue {
    var value: String? = null

    fun store(value: String?) {
        this.value = value
    }
}

/** Measurement preferences: the consent state and the stored app instance id. */
class MeasurementPrefs {
    private val consent = ConsentState()
    val instanceId = StoredValue()

    fun consentState() = consent
}

/** The app's measurement identity. */
class MeasurementIdentity {
    private var appInstanceId: String? = null

    fun setAppInstanceId(id: String?) {
        appInstanceId = id
    }

    fun getAppInstanceId() = appInstanceId
}

/** The measurement service on the other side of the connection. */
interface RemoteMeasurementService {
    fun getAppInstanceId(metadata: AppMetadata): String?

    fun setDefaultEventParameters(parameters: Bundle?, metadata: AppMetadata)
}

/** Hands results to receivers. */
class MeasurementTools {
    fun deliverString(value: String?, receiver: zzdi) {
        val bundle = Bundle()
        // The value is stored under the key "r"; a null value is stored as a null entry under that
        // key.
        bundle.putString("r", value)
        receiver.zza(bundle)
    }
}

/** The connection to the measurement service, with the app-side state it keeps. */
class ServiceConnector(private val log: MeasurementLog) {
    var service: RemoteMeasurementService? = null
    private val prefs = MeasurementPrefs()
    private val identity = MeasurementIdentity()
    private val tools = MeasurementTools()
    var lastActivity = 0L

    fun prefs() = prefs

    fun logger() = log

    fun identity() = identity

    fun tools() = tools

    fun recordActivity() {
        // elapsedRealtime counts from boot and keeps counting during sleep, so lastActivity can be
        // compared with later readings of the same clock but not with wall-clock times.
        lastActivity = android.os.SystemClock.elapsedRealtime()
    }
}
