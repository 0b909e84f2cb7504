/*
 * Moves event parameters between a Bundle and plain maps or runtime events. fromEesEvent builds an
 * AnalyticsEvent whose params hold every value as a string. EventNames maps a name at some index
 * in one array to the same index in another.
 */
package measurement

import android.os.Bundle
import com.google.android.gms.internal.measurement.zzad

/** Converts events between the app's form and the EES runtime's form. */
object EventConverter {
    fun toParamMap(bundle: Bundle, keepNulls: Boolean): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            // Null values are dropped unless keepNulls is set.
            if (value != null || keepNulls) map[key] = value
        }
        return map
    }

    fun fromEesEvent(event: zzad): AnalyticsEvent {
        val bundle = Bundle()
        // Values become strings through toString, so a number 5 arrives as "5" and null stays
        // null.
        for ((key, value) in event.zzc()) bundle.putString(key, value?.toString())
        return AnalyticsEvent(event.zzb(), EventParams(bundle), "app", event.zza())
    }
}

/** Maps event names between two name lists of the same order. */
object EventNames {
    val sourceNames = arrayOf<String>()
    val targetNames = arrayOf<String>()

    fun lookup(name: String, from: Array<String>, to: Array<String>): String? {
        val index = from.indexOf(name)
        // Returns null when the name is absent or the target array is shorter. Both arrays here
        // are empty, so lookups on them return null.
        return if (index >= 0 && index < to.size) to[index] else null
    }
}
