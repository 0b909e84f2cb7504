/*
 * Holds the consent screen's dependencies and maps the portal's privacy encoding mode onto the
 * encoding manager.
 */
package consent.ui2

import androidx.lifecycle.ViewModel
import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import config.ConfigHolder
import consent.ConsentManager
import consent.GoogleVendorList
import encoding.EncodingManager
import consent.banner.GBCPurposeResponse
import handler.CmpHandler
import settings.SettingsStore
import app.util2.PendingTask
import texts.PurposeTexts

class ConsentViewModel(
    val consentManager: ConsentManager, val config: ConfigHolder,
    val googleVendorList: GoogleVendorList, val preferences: SettingsStore, val dataStore: PendingTask, val encodingManager: EncodingManager,
    val tcfEnabled: Boolean, val privacyUrls: PurposeTexts, val gbcPurposeResponse: GBCPurposeResponse, val cmpHandler: CmpHandler
) : ViewModel() {
    fun updatePrivacyEncoding() {
        val manager = encodingManager
        // GPP is checked first, then TCF; any other mode value falls to TCF_AND_GPP. For example,
        // a mode equal to TCF.value calls applyEncoding(TCF, true). Every branch passes true.
        when {
            config.portalConfig.privacyEncodingMode == PrivacyEncodingMode.GPP.value ->
            manager.applyEncoding(PrivacyEncodingMode.GPP, true)
            config.portalConfig.privacyEncodingMode == PrivacyEncodingMode.TCF.value ->
            manager.applyEncoding(PrivacyEncodingMode.TCF, true)
            else -> manager.applyEncoding(PrivacyEncodingMode.TCF_AND_GPP, true)
        }
    }
}
