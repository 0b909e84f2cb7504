/*
 * Adapts one of the encoder's US state sections to the AdController hooks, choosing the section
 * from stateIndex on every call rather than storing it. Index 0 selects California, 1 Colorado, 2
 * Connecticut, 3 Utah for the id and name, and any other value Virginia. getFieldName turns a
 * field code into that section's field constant via LogLevels.ordinalOf. The flag hooks either
 * discard the flag in an empty private method or defer to the superclass, and setFieldConsent
 * writes a field value and then copies it into the shared regulationData.
 */
package daltetra.section

import com.iab.gpp.encoder.field.UsCaV1Field
import com.iab.gpp.encoder.field.UsCoV1Field
import com.iab.gpp.encoder.field.UsCtV1Field
import com.iab.gpp.encoder.field.UsVaV1Field
import com.iab.gpp.encoder.section.UsCaV1
import com.iab.gpp.encoder.section.UsCoV1
import com.iab.gpp.encoder.section.UsCtV1
import com.iab.gpp.encoder.section.UsUtV1
import com.iab.gpp.encoder.section.UsVaV1
import com.inmobi.cmp.core.model.mspa.USRegulationData
import fields.LogLevels
import ads.AdController

/**
 * stateIndex is fixed at construction, so one adapter always answers for the same section; the
 * constant 18 is handed to AdController's constructor.
 */
class UsSectionAdapter(val stateIndex: Int) : AdController(18) {

    // Fields are matched by their ordinal; fields a section does not have map to an empty name.
    override fun getFieldName(field: Int): String = when (stateIndex) {
        // For California, a field code whose ordinal is 6 yields UsCaV1Field.SALE_OPT_OUT, while
        // ordinals 0, 3, 4 and 8, and anything above 14, fall through to the empty name.
        0 -> when (LogLevels.ordinalOf(field)) {
            1 -> UsCaV1Field.SALE_OPT_OUT_NOTICE
            2 -> UsCaV1Field.SHARING_OPT_OUT_NOTICE
            5 -> UsCaV1Field.SENSITIVE_DATA_LIMIT_USE_NOTICE
            6 -> UsCaV1Field.SALE_OPT_OUT
            7 -> UsCaV1Field.SHARING_OPT_OUT
            9 -> UsCaV1Field.SENSITIVE_DATA_PROCESSING
            10 -> UsCaV1Field.KNOWN_CHILD_SENSITIVE_DATA_CONSENTS
            11 -> UsCaV1Field.PERSONAL_DATA_CONSENTS
            12 -> UsCaV1Field.MSPA_COVERED_TRANSACTION
            13 -> UsCaV1Field.MSPA_OPT_OUT_OPTION_MODE
            14 -> UsCaV1Field.MSPA_SERVICE_PROVIDER_MODE
            else -> ""
        }
        // Colorado has no entry for ordinals 2, 4, 5, 7 or 11, so for example ordinal 7 returns an
        // empty name here although California maps it.
        1 -> when (LogLevels.ordinalOf(field)) {
            0 -> UsCoV1Field.SHARING_NOTICE
            1 -> UsCoV1Field.SALE_OPT_OUT_NOTICE
            3 -> UsCoV1Field.TARGETED_ADVERTISING_OPT_OUT_NOTICE
            6 -> UsCoV1Field.SALE_OPT_OUT
            8 -> UsCoV1Field.TARGETED_ADVERTISING_OPT_OUT
            9 -> UsCoV1Field.SENSITIVE_DATA_PROCESSING
            10 -> UsCoV1Field.KNOWN_CHILD_SENSITIVE_DATA_CONSENTS
            12 -> UsCoV1Field.MSPA_COVERED_TRANSACTION
            13 -> UsCoV1Field.MSPA_OPT_OUT_OPTION_MODE
            14 -> UsCoV1Field.MSPA_SERVICE_PROVIDER_MODE
            else -> ""
        }
        // Connecticut uses the same ordinal set as Colorado, only with UsCtV1Field constants.
        2 -> when (LogLevels.ordinalOf(field)) {
            0 -> UsCtV1Field.SHARING_NOTICE
            1 -> UsCtV1Field.SALE_OPT_OUT_NOTICE
            3 -> UsCtV1Field.TARGETED_ADVERTISING_OPT_OUT_NOTICE
            6 -> UsCtV1Field.SALE_OPT_OUT
            8 -> UsCtV1Field.TARGETED_ADVERTISING_OPT_OUT
            9 -> UsCtV1Field.SENSITIVE_DATA_PROCESSING
            10 -> UsCtV1Field.KNOWN_CHILD_SENSITIVE_DATA_CONSENTS
            12 -> UsCtV1Field.MSPA_COVERED_TRANSACTION
            13 -> UsCtV1Field.MSPA_OPT_OUT_OPTION_MODE
            14 -> UsCtV1Field.MSPA_SERVICE_PROVIDER_MODE
            else -> ""
        }
        // Index 3 resolves names from UsVaV1Field, the same table as the fallback branch below,
        // while getSectionId and getSectionName report the Utah section for this index.
        3 -> when (LogLevels.ordinalOf(field)) {
            0 -> UsVaV1Field.SHARING_NOTICE
            1 -> UsVaV1Field.SALE_OPT_OUT_NOTICE
            3 -> UsVaV1Field.TARGETED_ADVERTISING_OPT_OUT_NOTICE
            6 -> UsVaV1Field.SALE_OPT_OUT
            8 -> UsVaV1Field.TARGETED_ADVERTISING_OPT_OUT
            9 -> UsVaV1Field.SENSITIVE_DATA_PROCESSING
            10 -> UsVaV1Field.KNOWN_CHILD_SENSITIVE_DATA_CONSENTS
            12 -> UsVaV1Field.MSPA_COVERED_TRANSACTION
            13 -> UsVaV1Field.MSPA_OPT_OUT_OPTION_MODE
            14 -> UsVaV1Field.MSPA_SERVICE_PROVIDER_MODE
            else -> ""
        }
        else -> when (LogLevels.ordinalOf(field)) {
            // Any index outside 0 to 3, including negative ones, lands here.
            0 -> UsVaV1Field.SHARING_NOTICE
            1 -> UsVaV1Field.SALE_OPT_OUT_NOTICE
            3 -> UsVaV1Field.TARGETED_ADVERTISING_OPT_OUT_NOTICE
            6 -> UsVaV1Field.SALE_OPT_OUT
            8 -> UsVaV1Field.TARGETED_ADVERTISING_OPT_OUT
            9 -> UsVaV1Field.SENSITIVE_DATA_PROCESSING
            10 -> UsVaV1Field.KNOWN_CHILD_SENSITIVE_DATA_CONSENTS
            12 -> UsVaV1Field.MSPA_COVERED_TRANSACTION
            13 -> UsVaV1Field.MSPA_OPT_OUT_OPTION_MODE
            14 -> UsVaV1Field.MSPA_SERVICE_PROVIDER_MODE
            else -> ""
        }
    }

    /**
     * Negative or out-of-range indexes return the Virginia id, so an unexpected stateIndex is not
     * rejected.
     */
    override fun getSectionId() = when (stateIndex) {
        0 -> UsCaV1.ID
        1 -> UsCoV1.ID
        2 -> UsCtV1.ID
        3 -> UsUtV1.ID
        else -> UsVaV1.ID
    }

    /**
     * Uses the same index-to-section choice as getSectionId, so the id and name describe one
     * section.
     */
    override fun getSectionName() = when (stateIndex) {
        0 -> UsCaV1.NAME
        1 -> UsCoV1.NAME
        2 -> UsCtV1.NAME
        3 -> UsUtV1.NAME
        else -> UsVaV1.NAME
    }

    /**
     * Indexes 1 to 4 drop the sharing flag; index 0 and any index above 4 or below 0 reach the
     * superclass.
     */
    override fun applySharingFlag(value: Boolean) = when (stateIndex) {
        1 -> skipSharingFlagCo(value)
        2 -> skipSharingFlagCt(value)
        3 -> skipSharingFlagUt(value)
        4 -> skipSharingFlagVa(value)
        else -> super.applySharingFlag(value)
    }

    /**
     * Only California ignores the sale flag; every other index reaches the superclass.
     */
    override fun applySaleFlag(value: Boolean) = when (stateIndex) {
        0 -> skipSaleFlagCa(value)
        else -> super.applySaleFlag(value)
    }

    /**
     * Every branch, including the fallback, ends in an empty method, so for this adapter the
     * notice flag never reaches the superclass and has no effect.
     */
    override fun applyNoticeFlag(value: Boolean) = when (stateIndex) {
        0 -> skipNoticeFlagCa(value)
        1 -> skipNoticeFlagCo(value)
        2 -> skipNoticeFlagCt(value)
        3 -> skipNoticeFlagUt(value)
        else -> skipNoticeFlagVa(value)
    }

    /**
     * Same split as applySharingFlag: indexes 1 to 4 ignore the flag, and everything else is
     * handled by the superclass.
     */
    override fun applyOptOutFlag(value: Boolean) = when (stateIndex) {
        1 -> skipOptOutFlagCo(value)
        2 -> skipOptOutFlagCt(value)
        3 -> skipOptOutFlagUt(value)
        4 -> skipOptOutFlagVa(value)
        else -> super.applyOptOutFlag(value)
    }

    /**
     * Mirrors applySaleFlag: the targeted flag is discarded only for index 0.
     */
    override fun applyTargetedFlag(value: Boolean) = when (stateIndex) {
        0 -> skipTargetedFlagCa(value)
        else -> super.applyTargetedFlag(value)
    }

    /**
     * Consent becomes 1 and refusal 2. The value is written with setFieldValue first and then
     * copied into regulationData, which must be a USRegulationData or the cast throws
     * ClassCastException. Index 0 and indexes above 4 leave both steps to the superclass.
     */
    override fun setFieldConsent(field: Int, consent: Boolean) = when (stateIndex) {
        1 -> {
            // Example: consent true stores 1 in the field and passes listOf(1) as the known-child
            // consents.
            val value = if (consent) 1 else 2
            setFieldValue(field, value)
            (regulationData as USRegulationData).setKnownChildSensitiveDataConsents(listOf(value))
        }
        2 -> {
            // Connecticut takes a three-entry list, so refusal passes the same listOf(2, 2, 2)
            // object both to the field and to regulationData.
            val value = if (consent) listOf(1, 1, 1) else listOf(2, 2, 2)
            setFieldValue(field, value)
            (regulationData as USRegulationData).setKnownChildSensitiveDataConsents(value)
        }
        // Same single-value encoding as index 1.
        3 -> {
            val value = if (consent) 1 else 2
            setFieldValue(field, value)
            (regulationData as USRegulationData).setKnownChildSensitiveDataConsents(listOf(value))
        }
        // Same as indexes 1 and 3; because setFieldValue runs first, a failing cast still leaves
        // the field written.
        4 -> {
            val value = if (consent) 1 else 2
            setFieldValue(field, value)
            (regulationData as USRegulationData).setKnownChildSensitiveDataConsents(listOf(value))
        }
        else -> super.setFieldConsent(field, consent)
    }

    // Sections without the matching field ignore the flag.
    private fun skipSharingFlagCo(value: Boolean) {}
    /**
     * Each of these takes the flag and discards it, which is how the apply methods above keep a
     * section out of the superclass behaviour.
     */
    private fun skipSharingFlagCt(value: Boolean) {}
    private fun skipSharingFlagUt(value: Boolean) {}
    private fun skipSharingFlagVa(value: Boolean) {}
    private fun skipSaleFlagCa(value: Boolean) {}
    private fun skipNoticeFlagCa(value: Boolean) {}
    private fun skipNoticeFlagCo(value: Boolean) {}
    private fun skipNoticeFlagCt(value: Boolean) {}
    private fun skipNoticeFlagUt(value: Boolean) {}
    private fun skipNoticeFlagVa(value: Boolean) {}
    private fun skipOptOutFlagCo(value: Boolean) {}
    private fun skipOptOutFlagCt(value: Boolean) {}
    private fun skipOptOutFlagUt(value: Boolean) {}
    private fun skipOptOutFlagVa(value: Boolean) {}
    /**
     * The only targeted-flag hook, reached solely when stateIndex is 0.
     */
    private fun skipTargetedFlagCa(value: Boolean) {}

}
