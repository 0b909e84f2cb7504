package encoding

import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import consent.ConsentManager
import events.CmpEvents

/**
 * Writes the privacy strings of the chosen mode from the consent choices; with notify it reports
 * the outcome (6 when any purpose has consent, else 7).
 */
class EncodingManager(private val manager: ConsentManager) {
    var encodedMode: PrivacyEncodingMode? = null
    var purposeBits = ""

    fun applyEncoding(mode: PrivacyEncodingMode, notify: Boolean) {
        encodedMode = mode
        val purposes = manager.purposeConsents
        purposeBits = (1..purposes.bitLength).joinToString("") { if (it in purposes) "1" else "0" }
        if (notify) CmpEvents.emit(if (purposes.getKeys().isEmpty()) 7 else 6, mode.value)
    }
}
