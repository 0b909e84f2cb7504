/*
 * Holds measurement consent as full enum maps from type to a three-state value. It converts that
 * consent between Bundle strings, stored code strings of one char per type in enum order, and
 * these classes. Each consent carries a source number, and the DMA path replaces a stored value
 * only with one whose source is equal or lower. ConsentPrefsListener schedules ConsentRereadTask
 * 500 ms after any IABTCF_ key changes.
 */
package u1

import android.content.SharedPreferences
import android.os.Bundle
import java.util.EnumMap

/** A consent type. */
enum class ConsentType(val key: String) {
    /**
     * Declaration order fixes each type's position in the stored code string, so reordering or
     * inserting a type shifts the meaning of every stored value.
     */
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data")
}

/** A consent value. */
enum class ConsentValue(val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    companion object {
        fun of(code: Char): ConsentValue = values().firstOrNull { it.code == code } ?: UNINITIALIZED

        fun of(value: Boolean?): ConsentValue = when (value) {
            true -> GRANTED
            false -> DENIED
            null -> UNINITIALIZED
        }

        /**
         * A null bundle, a missing key or any other string, including "Granted" with a capital,
         * gives UNINITIALIZED; matching is exact.
         */
        fun of(bundle: Bundle?, key: String): ConsentValue = when (bundle?.getString(key)) {
            "granted" -> GRANTED
            "denied" -> DENIED
            else -> UNINITIALIZED
        }
    }
}

/**
 * Always fills every type, so later lookups and consentCodes never meet a missing key; a null map
 * or an absent type becomes UNINITIALIZED.
 */
private fun consentMap(values: Map<ConsentType, ConsentValue>?): EnumMap<ConsentType, ConsentValue> {
    val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
    for (type in ConsentType.values()) {
        map[type] = values?.get(type) ?: ConsentValue.UNINITIALIZED
    }
    return map
}

/** The stored form of [values]: one code a consent type. */
private fun consentCodes(values: Map<ConsentType, ConsentValue>): String = String(ConsentType.values().map { values[it]!!.code }.toCharArray())

/** The values that the stored form [codes] gives. */
private fun parseCodes(codes: String): EnumMap<ConsentType, ConsentValue> {
    val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
    for ((index, type) in ConsentType.values().withIndex()) {
        // Chars past the end leave the type out, and extra chars are ignored: "10" gives
        // AD_STORAGE GRANTED, ANALYTICS_STORAGE DENIED and no AD_USER_DATA entry, which consentMap
        // later fills with UNINITIALIZED.
        if (index < codes.length) map[type] = ConsentValue.of(codes[index])
    }
    return map
}

/** Storage consent from source [source] (a lower source wins). */
class StorageConsent(values: Map<ConsentType, ConsentValue>?, val source: Int) {
    val consents: EnumMap<ConsentType, ConsentValue> = consentMap(values)

    /**
     * AD_USER_DATA is not set here, so it stays UNINITIALIZED: (true, false) serialises to "10-"
     * and (null, null) to "---".
     */
    constructor(adStorage: Boolean?, analyticsStorage: Boolean?, source: Int) : this(
        mapOf(ConsentType.AD_STORAGE to ConsentValue.of(adStorage), ConsentType.ANALYTICS_STORAGE to ConsentValue.of(analyticsStorage)), source
    )

    /** Whether [type] is not denied. */
    fun allows(type: ConsentType): Boolean = consents[type] != ConsentValue.DENIED

    /** Whether any type is set. */
    fun isAnySet(): Boolean = consents.values.any { it != ConsentValue.UNINITIALIZED }

    fun serialize(): String = consentCodes(consents)

    companion object {
        fun fromBundle(source: Int, bundle: Bundle?): StorageConsent = StorageConsent(
            mapOf(ConsentType.AD_STORAGE to ConsentValue.of(bundle, "ad_storage"), ConsentType.ANALYTICS_STORAGE to ConsentValue.of(bundle, "analytics_storage")), source
        )

        /** Whether a consent from [proposed] may replace one from [stored]. */
        fun canReplace(proposed: Int, stored: Int): Boolean = proposed <= stored

        fun parse(text: String?, source: Int): StorageConsent = StorageConsent(parseCodes(text ?: ""), source)
    }
}

/** DMA consent from source [source]; [serialized] is its stored form. */
class DmaConsent(values: EnumMap<ConsentType, ConsentValue>?, val source: Int, val adPersonalization: Boolean?, val cpsDisplay: String?) {
    val consents: EnumMap<ConsentType, ConsentValue> = consentMap(values)
    /**
     * Source, a colon, then the codes: source 30 with only AD_USER_DATA granted gives "30:--1".
     */
    val serialized: String = source.toString() + ":" + consentCodes(consents)

    constructor(adUserData: Boolean?, source: Int, adPersonalization: Boolean?, cpsDisplay: String?) : this(
        EnumMap(mapOf(ConsentType.AD_USER_DATA to ConsentValue.of(adUserData))), source, adPersonalization, cpsDisplay
    )

    companion object {
        /** Reads the stored form; nothing stored gives source 100. */
        fun parse(text: String?): DmaConsent {
            val parts = text?.split(":")
            // Null text, or a first part that is not an integer, gives source 100 with every type
            // UNINITIALIZED; since canReplace accepts an equal or lower source, any incoming
            // source up to 100 then wins.
            val source = parts?.getOrNull(0)?.toIntOrNull() ?: return DmaConsent(null as Boolean?, 100, null, null)
            // A missing codes part, as in "5", gives every type UNINITIALIZED under source 5.
            return DmaConsent(parseCodes(parts.getOrNull(1) ?: ""), source, null, null)
        }

        fun fromBundle(source: Int, bundle: Bundle?): DmaConsent {
            val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
            map[ConsentType.AD_USER_DATA] = ConsentValue.of(bundle, "ad_user_data")
            return DmaConsent(map, source, null, null)
        }

        /** The ad personalization choice in [bundle], or null. */
        fun adPersonalization(bundle: Bundle?): Boolean? = when (ConsentValue.of(bundle, "ad_personalization")) {
            ConsentValue.GRANTED -> true
            ConsentValue.DENIED -> false
            else -> null
        }
    }
}

/** Sees each event before it is logged. */
interface EventInterceptor {
    fun interceptEvent(origin: String?, name: String?, params: Bundle?, timestamp: Long)
}

/** The install-referrer part of the [hub]. */
class InstallReferrer(val hub: MeasurementHub) {
    /** Whether a deep-link referrer is stored. */
    fun hasDeepLinkReferrer(): Boolean = hub.prefs.deepLinkReferrer.get() != null

    /** Whether collection is off, so the referrer must not be kept. */
    fun isCollectionOff(): Boolean = !hub.isEnabled()
}

/** Re-reads the consent tools' values on the worker thread. */
class ConsentRereadTask(private val manager: ConsentManager, hub: MeasurementHub, private val kind: Int) : DelayedTask(hub) {
    override fun run() {
        manager.rereadTcf()
    }
}

/** Schedules [ConsentRereadTask] when a consent tool writes its values. */
class ConsentPrefsListener : SharedPreferences.OnSharedPreferenceChangeListener {
    var manager: ConsentManager? = null

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only keys with the IABTCF_ prefix start a reread; a null key, which Android passes when
        // the file is cleared, is ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            // Each matching change posts another reread 500 ms later instead of moving a pending
            // one; a null manager or rereadTask skips it.
            manager?.rereadTask?.schedule(500L)
        }
    }
}

/** Consent, user properties, triggers and the event interceptor. */
class ConsentManager(hub: MeasurementHub) : Component(hub) {
    var eventInterceptor: EventInterceptor? = null
    var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    var rereadTask: ConsentRereadTask? = null
    val installReferrer = InstallReferrer(hub)
    private var consent: StorageConsent? = null
    private var appInstanceId: String? = null
    private val triggers = ArrayList<TriggerUri>()

    init {
        // Ready from construction without register, so it is not counted in the hub's
        // expectedComponents or readyComponents.
        initialized = true
    }

    /** Stores [newConsent] when its source may replace the stored one. */
    fun setConsent(newConsent: StorageConsent, time: Long, resetOnChange: Boolean) {
        // A consent whose source prefs rejects is dropped with no log and no return value.
        if (prefs().canReplaceConsent(newConsent.source)) {
            prefs().store(newConsent)
            // Only DENIED clears the stored app instance id; UNINITIALIZED counts as allowed, and
            // nothing is cleared without resetOnChange.
            if (resetOnChange && !newConsent.allows(ConsentType.ANALYTICS_STORAGE)) prefs().appInstanceId.set(null)
        }
    }

    /** Makes [current] the consent in force. */
    fun setCurrentConsent(current: StorageConsent) {
        consent = current
    }

    fun setDmaConsent(dmaConsent: DmaConsent, resetOnChange: Boolean) {
        // With nothing stored, parse gives source 100, so the first DMA consent from any source up
        // to 100 is written.
        val stored = DmaConsent.parse(prefs().sharedPreferences().getString("dma_consent_settings", null))
        if (StorageConsent.canReplace(dmaConsent.source, stored.source)) {
            // The whole serialized form replaces the stored one; adPersonalization and cpsDisplay
            // are not part of it.
            prefs().sharedPreferences().edit().putString("dma_consent_settings", dmaConsent.serialized).apply()
        }
    }

    /** Sets user property [name]; only allow_personalized_ads is kept. */
    fun setUserProperty(origin: String?, name: String, value: String, fromApp: Boolean) {
        if (name == "allow_personalized_ads") {
            prefs().allowPersonalizedAds.set(value)
        } else {
            zzj().debug.writeValues("User property not kept", name, origin)
        }
    }

    /** Reads the consent tools' TCF string. */
    fun rereadTcf() {
        // Read from the default SharedPreferences file, not the measurement file used elsewhere in
        // this class; only whether the string is present is logged.
        val tcString = prefs().defaultSharedPreferences().getString("IABTCF_TCString", null)
        zzj().debug.writeValue("TCF string present", tcString != null)
    }

    fun setAppInstanceId(id: String?) {
        appInstanceId = id
    }

    /** Starts collection. */
    fun startCollection() {
        zzj().verbose.writeValue("Collection started, app instance id", appInstanceId)
    }

    fun queuedTriggers(): MutableList<TriggerUri> = triggers

    /** Stores the time of each queued trigger. */
    fun storeTriggers() {
        for (trigger in triggers) {
            prefs().storedTriggerTimes().put(trigger.source, trigger.timestamp)
        }
        // Cleared after writing, so a second call writes nothing until new triggers are queued.
        triggers.clear()
    }

    fun setMeasurementEnabled(enabled: Boolean?, fromApp: Boolean) {
        val editor = prefs().sharedPreferences().edit()
        // Null removes the key, so collectionState skips the stored switch; false makes
        // collectionState return 3 once prefs is initialized, unless the manifest deactivates
        // collection first.
        if (enabled == null) editor.remove("measurement_enabled") else editor.putBoolean("measurement_enabled", enabled)
        editor.apply()
    }

    fun asComponent(): Component = this
}
