package u1

import android.content.SharedPreferences
import android.os.Bundle
import java.util.EnumMap

/** A consent type. */
enum class v0_2(val key: String) {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage"),
    AD_USER_DATA("ad_user_data")
}

/** A consent value. */
enum class u0_2(val code: Char) {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    companion object {
        fun of(code: Char): u0_2 = values().firstOrNull { it.code == code } ?: UNINITIALIZED

        fun of(value: Boolean?): u0_2 = when (value) {
            true -> GRANTED
            false -> DENIED
            null -> UNINITIALIZED
        }

        fun of(bundle: Bundle?, key: String): u0_2 = when (bundle?.getString(key)) {
            "granted" -> GRANTED
            "denied" -> DENIED
            else -> UNINITIALIZED
        }
    }
}

private fun consentMap(values: Map<v0_2, u0_2>?): EnumMap<v0_2, u0_2> {
    val map = EnumMap<v0_2, u0_2>(v0_2::class.java)
    for (type in v0_2.values()) {
        map[type] = values?.get(type) ?: u0_2.UNINITIALIZED
    }
    return map
}

/** The stored form of [values]: one code a consent type. */
private fun consentCodes(values: Map<v0_2, u0_2>): String = String(v0_2.values().map { values[it]!!.code }.toCharArray())

/** The values that the stored form [codes] gives. */
private fun parseCodes(codes: String): EnumMap<v0_2, u0_2> {
    val map = EnumMap<v0_2, u0_2>(v0_2::class.java)
    for ((index, type) in v0_2.values().withIndex()) {
        if (index < codes.length) map[type] = u0_2.of(codes[index])
    }
    return map
}

/** Storage consent from source [b] (a lower source wins). */
class w0_2(values: Map<v0_2, u0_2>?, val b: Int) {
    val a: EnumMap<v0_2, u0_2> = consentMap(values)

    constructor(adStorage: Boolean?, analyticsStorage: Boolean?, source: Int) : this(
        mapOf(v0_2.AD_STORAGE to u0_2.of(adStorage), v0_2.ANALYTICS_STORAGE to u0_2.of(analyticsStorage)), source
    )

    /** Whether [type] is not denied. */
    fun i(type: v0_2): Boolean = a[type] != u0_2.DENIED

    /** Whether any type is set. */
    fun q(): Boolean = a.values.any { it != u0_2.UNINITIALIZED }

    fun serialize(): String = consentCodes(a)

    companion object {
        fun e(source: Int, bundle: Bundle?): w0_2 = w0_2(
            mapOf(v0_2.AD_STORAGE to u0_2.of(bundle, "ad_storage"), v0_2.ANALYTICS_STORAGE to u0_2.of(bundle, "analytics_storage")), source
        )

        /** Whether a consent from [proposed] may replace one from [stored]. */
        fun h(proposed: Int, stored: Int): Boolean = proposed <= stored

        fun parse(text: String?, source: Int): w0_2 = w0_2(parseCodes(text ?: ""), source)
    }
}

/** DMA consent from source [a]; [b] is its stored form. */
class q_2(values: EnumMap<v0_2, u0_2>?, val a: Int, val c: Boolean?, val d: String?) {
    val e: EnumMap<v0_2, u0_2> = consentMap(values)
    val b: String = a.toString() + ":" + consentCodes(e)

    constructor(adUserData: Boolean?, source: Int, adPersonalization: Boolean?, cpsDisplay: String?) : this(
        EnumMap(mapOf(v0_2.AD_USER_DATA to u0_2.of(adUserData))), source, adPersonalization, cpsDisplay
    )

    companion object {
        /** Reads the stored form; nothing stored gives source 100. */
        fun c(text: String?): q_2 {
            val parts = text?.split(":")
            val source = parts?.getOrNull(0)?.toIntOrNull() ?: return q_2(null as Boolean?, 100, null, null)
            return q_2(parseCodes(parts.getOrNull(1) ?: ""), source, null, null)
        }

        fun b(source: Int, bundle: Bundle?): q_2 {
            val map = EnumMap<v0_2, u0_2>(v0_2::class.java)
            map[v0_2.AD_USER_DATA] = u0_2.of(bundle, "ad_user_data")
            return q_2(map, source, null, null)
        }

        /** The ad personalization choice in [bundle], or null. */
        fun a(bundle: Bundle?): Boolean? = when (u0_2.of(bundle, "ad_personalization")) {
            u0_2.GRANTED -> true
            u0_2.DENIED -> false
            else -> null
        }
    }
}

/** Sees each event before it is logged. */
interface z0_2 {
    fun a(origin: String?, name: String?, params: Bundle?, timestamp: Long)
}

/** The install-referrer part of the hub [a]. */
class a0_2(val a: m0_2) {
    /** Whether a deep-link referrer is stored. */
    fun c(): Boolean = a.h.x.i() != null

    /** Whether collection is off, so the referrer must not be kept. */
    fun d(): Boolean = !a.e()
}

/** Re-reads the consent tools' values on the worker thread. */
class I0_2(private val manager: C0_2, hub: m0_2, private val kind: Int) : o(hub) {
    override fun c() {
        manager.H()
    }
}

/** Schedules [I0_2] when a consent tool writes its values. */
class H0 : SharedPreferences.OnSharedPreferenceChangeListener {
    var a: C0_2? = null

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key != null && key.startsWith("IABTCF_")) {
            a?.t?.b(500L)
        }
    }
}

/** Consent, user properties, triggers and the event interceptor. */
class C0_2(hub: m0_2) : Component(hub) {
    var d: z0_2? = null
    var s: SharedPreferences.OnSharedPreferenceChangeListener? = null
    var t: I0_2? = null
    val p = a0_2(hub)
    private var consent: w0_2? = null
    private var appInstanceId: String? = null
    private val triggers = ArrayList<p1_2>()

    init {
        b = true
    }

    /** Stores [newConsent] when its source may replace the stored one. */
    fun A(newConsent: w0_2, time: Long, resetOnChange: Boolean) {
        if (c().j(newConsent.b)) {
            c().store(newConsent)
            if (resetOnChange && !newConsent.i(v0_2.ANALYTICS_STORAGE)) c().h.j(null)
        }
    }

    /** Makes [current] the consent in force. */
    fun z(current: w0_2) {
        consent = current
    }

    fun y(dmaConsent: q_2, resetOnChange: Boolean) {
        val stored = q_2.c(c().o().getString("dma_consent_settings", null))
        if (w0_2.h(dmaConsent.a, stored.a)) {
            c().o().edit().putString("dma_consent_settings", dmaConsent.b).apply()
        }
    }

    /** Sets user property [name]; only allow_personalized_ads is kept. */
    fun w(origin: String?, name: String, value: String, fromApp: Boolean) {
        if (name == "allow_personalized_ads") {
            c().n.j(value)
        } else {
            zzj().m.e("User property not kept", name, origin)
        }
    }

    /** Reads the consent tools' TCF string. */
    fun H() {
        val tcString = c().n().getString("IABTCF_TCString", null)
        zzj().m.d("TCF string present", tcString != null)
    }

    fun r(id: String?) {
        appInstanceId = id
    }

    /** Starts collection. */
    fun E() {
        zzj().n.d("Collection started, app instance id", appInstanceId)
    }

    fun D(): MutableList<p1_2> = triggers

    /** Stores the time of each queued trigger. */
    fun I() {
        for (trigger in triggers) {
            c().p().put(trigger.c, trigger.b)
        }
        triggers.clear()
    }

    fun q(enabled: Boolean?, fromApp: Boolean) {
        val editor = c().o().edit()
        if (enabled == null) editor.remove("measurement_enabled") else editor.putBoolean("measurement_enabled", enabled)
        editor.apply()
    }

    fun h(): Component = this
}
