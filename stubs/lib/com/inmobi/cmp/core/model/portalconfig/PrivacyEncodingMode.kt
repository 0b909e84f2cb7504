// Stand-in for com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode (InMobi Choice CMP,
// not served here): which consent strings the CMP writes.
package com.inmobi.cmp.core.model.portalconfig

enum class PrivacyEncodingMode(val value: String) {
    TCF("TCF"),
    GPP("GPP"),
    TCF_AND_GPP("TCF_AND_GPP"),
}
