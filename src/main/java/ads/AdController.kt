/*
 * Maps MSPA section choices to numbered GPP fields. setFieldConsent turns a boolean into 1 or 2,
 * and setFieldValue looks up the field's name and stores the value in regulationData's field map.
 * applySections copies configured values, while saveConsent copies the enabled flags of sections
 * and their items. Both then pass regulationData to the callback.
 */
package ads

import callbacks.CallbackAdapter
import com.inmobi.cmp.core.model.mspa.USRegulationData
import common.CallbackWrapper
import fields.LogLevels
import v4.MspaSection

/**
 * The US-National (GPP usnatv1) section handler: it turns the MSPA sections into GPP field values
 * in regulationData. The per-state handlers (UsSectionAdapter) extend it. Field numbers are the
 * national field order (FIELDS); a value 1 means given or provided, 2 refused or not provided.
 */
open class AdController(val kind: Int) {
    companion object {
        val FIELDS = listOf(
            "SharingNotice", "SaleOptOutNotice", "SharingOptOutNotice", "TargetedAdvertisingOptOutNotice",
            "SensitiveDataProcessingOptOutNotice", "SensitiveDataLimitUseNotice", "SaleOptOut", "SharingOptOut",
            "TargetedAdvertisingOptOut", "SensitiveDataProcessing", "KnownChildSensitiveDataConsents",
            "PersonalDataConsents", "MspaCoveredTransaction", "MspaOptOutOptionMode", "MspaServiceProviderMode",
        )
    }

    /**
     * Must hold a USRegulationData, because setFieldValue and saveConsent cast it; any other value
     * throws ClassCastException.
     */
    var regulationData: Any? = USRegulationData()

    /**
     * The number goes through LogLevels.ordinalOf to an index into FIELDS, and an index outside
     * the list yields the empty name.
     */
    open fun getFieldName(field: Int): String = FIELDS.getOrElse(LogLevels.ordinalOf(field)) { "" }

    open fun getSectionId() = 7

    open fun getSectionName() = "usnatv1"

    open fun applySharingFlag(value: Boolean) = setFieldConsent(2, value)

    open fun applySaleFlag(value: Boolean) = setFieldConsent(0, value)

    open fun applyNoticeFlag(value: Boolean) = setFieldConsent(4, value)

    open fun applyOptOutFlag(value: Boolean) = setFieldConsent(5, value)

    open fun applyTargetedFlag(value: Boolean) = setFieldConsent(3, value)

    open fun setFieldConsent(field: Int, consent: Boolean) = setFieldValue(field, if (consent) 1 else 2)

    open fun setFieldValue(field: Int, value: Any) {
        val name = getFieldName(field)
        // An empty name means no such field, so the value is silently dropped. Otherwise a later
        // write to the same name replaces the earlier one.
        if (name.isNotEmpty()) (regulationData as USRegulationData).fields[name] = value
    }

    /** Takes the configured values of the sections (section id = field number) and reports the data. */
    open fun applySections(sections: List<MspaSection>, initialized: Boolean, callback: CallbackWrapper) {
        for (section in sections) {
            val id = section.id ?: continue
            // Sections without an id are skipped, and a null value leaves the field as it was.
            section.value?.let { setFieldValue(id, it) }
        }
        callback(regulationData)
    }

    /** Stores the user's choices of the sections and their items, then reports the data. */
    open fun saveConsent(sections: List<MspaSection>, notify: Boolean, callback: CallbackAdapter) {
        for (section in sections) {
            val id = section.id ?: continue
            // A null or false flag stores 2. For example, section 3 with enabled true writes 1 to
            // field number 3, and a disabled item 5 writes 2.
            setFieldConsent(id, section.enabled == true)
            section.items?.forEach { item -> item.id?.let { setFieldConsent(it, item.enabled == true) } }
        }
        // Without notify the values are still stored; only the callback is skipped.
        if (notify) callback(regulationData as USRegulationData)
    }
}
