/*
 * Wraps one SharedPreferences file of measurement state: LongPref, StringPref and BooleanPref each
 * bind one key and reach the file through sharedPreferences(), so every read and write goes to
 * whatever file is assigned at that moment. The file must be assigned before the first access,
 * because reading the lateinit file earlier throws UninitializedPropertyAccessException. Consent,
 * pause time and deferred collection use fixed keys read and written here directly.
 */
package u1

import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseArray

/** One long value of [MeasurementPrefs]. */
class LongPref(private val prefs: MeasurementPrefs, private val key: String) {
    /**
     * A missing key reads as 0, so callers cannot tell an unset time from a stored zero.
     */
    fun get(): Long = prefs.sharedPreferences().getLong(key, 0L)

    fun set(value: Long) {
        // apply() changes the in-memory value at once and writes to disk in the background, so a
        // get() right after already sees the new value.
        prefs.sharedPreferences().edit().putLong(key, value).apply()
    }
}

/** One string value of [MeasurementPrefs]. */
class StringPref(private val prefs: MeasurementPrefs, private val key: String) {
    fun get(): String? = prefs.sharedPreferences().getString(key, null)

    fun set(value: String?) {
        // Storing null removes the key, so get() returns null afterwards.
        prefs.sharedPreferences().edit().putString(key, value).apply()
    }
}

/** One boolean value of [MeasurementPrefs]. */
class BooleanPref(private val prefs: MeasurementPrefs, private val key: String) {
    fun set(value: Boolean) {
        prefs.sharedPreferences().edit().putBoolean(key, value).apply()
    }
}

/** A bundle kept for the process. */
class BundlePref {
    /**
     * Held in a plain field, not in the file, so it is gone when the process ends.
     */
    var value: Bundle? = null

    fun get(): Bundle? = value
}

/** The measurement preferences file ([file], opened by MultiTaskRunnable 8). */
class MeasurementPrefs(hub: MeasurementHub) : Component(hub) {
    lateinit var file: SharedPreferences
    /** Whether the app had been opened before. */
    var openedBefore = false
    var healthMonitor: G.HealthMonitor? = null
    val firstOpenTime = LongPref(this, "first_open_time")
    val appInstanceId = StringPref(this, "app_instance_id")
    val allowPersonalizedAds = StringPref(this, "allow_personalized_ads")
    val initializedPref = BooleanPref(this, "initialized")
    val sessionId = LongPref(this, "session_id")
    val featureRollouts = StringPref(this, "feature_rollouts")
    val deepLinkReferrer = StringPref(this, "deep_link_referrer")
    val defaultEventParams = BundlePref()
    private val triggerTimes = SparseArray<Long>()

    fun sharedPreferences(): SharedPreferences = file

    /** The app's default preferences, where consent tools write their values. */
    fun defaultSharedPreferences(): SharedPreferences = hub.context.getSharedPreferences(hub.context.packageName + "_preferences", android.content.Context.MODE_PRIVATE)

    /** The stored storage consent. */
    fun storageConsent(): StorageConsent = StorageConsent.parse(sharedPreferences().getString("consent_settings", null), sharedPreferences().getInt("consent_source", 100))

    fun store(consent: StorageConsent) {
        // Settings and source go into one edit, so they reach the file together.
        sharedPreferences().edit().putString("consent_settings", consent.serialize()).putInt("consent_source", consent.source).apply()
    }

    /** Whether a consent from [source] may replace the stored one. */
    fun canReplaceConsent(source: Int): Boolean = StorageConsent.canReplace(source, sharedPreferences().getInt("consent_source", 100))

    /** Whether the session started before [now] has timed out. */
    fun isSessionTimedOut(now: Long): Boolean {
        // A stored 0 means no pause was recorded, and that never counts as timed out.
        val last = sharedPreferences().getLong("last_pause_time", 0L)
        // Example: last 1000 and now 1801001 give a gap of 1800001, over 1800000, so true; a gap
        // of exactly 1800000 is still false.
        return last != 0L && now - last > 1800000L
    }

    fun setDeferredCollection(deferred: Boolean) {
        sharedPreferences().edit().putBoolean("deferred_analytics_collection", deferred).apply()
    }

    /** The time of each stored trigger, by source. */
    fun storedTriggerTimes(): SparseArray<Long> = triggerTimes
}
