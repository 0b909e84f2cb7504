/*
 * Process-wide state: one enable flag and one consent vector shared by every caller.
 */
package google

import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents

/** Google Basic Consent: the purposes Google's ad services ask consent for. */
object GoogleConsent {
    @JvmStatic
    var isEnabled = false

    @JvmStatic
    val vector = Vector()

    /** Copies the ids set in a stored vector that the current one still owns. */
    @JvmStatic
    fun merge(stored: Any?, current: Vector) {
        // Skips ids beyond the current length or not held by it. For example, stored {2, 9} merged
        // into length 5 can set only 2. Input that is not a Vector is ignored.
        if (stored is Vector) stored.getKeys().filter { it <= current.bitLength && it in current }.forEach { current.set(it) }
    }

    @JvmStatic
    fun consentState() = GoogleBasicConsents(vector.getKeys().isNotEmpty())
}
