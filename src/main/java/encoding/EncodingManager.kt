/*
 * Only the purpose consents are read. With notify, the outcome is posted through CmpEvents with
 * the mode's value as payload; without it, the call changes nothing.
 */
package encoding

import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import consent.ConsentManager
import events.CmpEvents

/**
 * The consent choices in the chosen mode; with notify it reports the outcome (6 when any purpose
 * has consent, else 7).
 */
class EncodingManager(private val manager: ConsentManager) {
    fun applyEncoding(mode: PrivacyEncodingMode, notify: Boolean) {
        val purposes = manager.purposeConsents
        if (notify) CmpEvents.emit(if (purposes.getKeys().isEmpty()) 7 else 6, mode.value)
    }
}
