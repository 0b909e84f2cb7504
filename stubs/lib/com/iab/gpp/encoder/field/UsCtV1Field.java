// Stand-in for com.iab.gpp.encoder.field.UsCtV1Field of the IAB GPP encoder (com.iabgpp:iabgpp-encoder,
// not served here): the field names the app reads.
package com.iab.gpp.encoder.field;

public class UsCtV1Field {
    public static final String SHARING_NOTICE = "SharingNotice";
    public static final String SALE_OPT_OUT_NOTICE = "SaleOptOutNotice";
    public static final String TARGETED_ADVERTISING_OPT_OUT_NOTICE = "TargetedAdvertisingOptOutNotice";
    public static final String SALE_OPT_OUT = "SaleOptOut";
    public static final String TARGETED_ADVERTISING_OPT_OUT = "TargetedAdvertisingOptOut";
    public static final String SENSITIVE_DATA_PROCESSING = "SensitiveDataProcessing";
    public static final String KNOWN_CHILD_SENSITIVE_DATA_CONSENTS = "KnownChildSensitiveDataConsents";
    public static final String MSPA_COVERED_TRANSACTION = "MspaCoveredTransaction";
    public static final String MSPA_OPT_OUT_OPTION_MODE = "MspaOptOutOptionMode";
    public static final String MSPA_SERVICE_PROVIDER_MODE = "MspaServiceProviderMode";
}
