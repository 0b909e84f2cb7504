// Stand-in for com.inmobi.cmp.ChoiceCmpCallback (InMobi Choice CMP, not served here): what the
// consent stand-in reports to the app.
package com.inmobi.cmp

import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ChoiceError

/**
 * Declares three callbacks; InMobi's own interface declares more.
 */
interface ChoiceCmpCallback {
    fun onReceiveUSRegulationsConsent(usRegulationData: USRegulationData)
    fun onCmpError(error: ChoiceError)
    fun onGoogleBasicConsentChange(consents: GoogleBasicConsents)
}
