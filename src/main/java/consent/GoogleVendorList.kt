package consent

/** The Google ad-technology providers shown with the TCF vendors. */
class GoogleVendorList(val providerIds: List<Int> = emptyList())
