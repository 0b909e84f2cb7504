// Stand-in for the Google Basic Consent state of the InMobi Choice CMP (not served here): whether
// the user granted the Google basic consent purposes.
package com.inmobi.cmp.core.model.gbc

data class GoogleBasicConsents(val granted: Boolean)
