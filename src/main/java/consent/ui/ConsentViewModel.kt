/*
 * Holds the MspaConfig that the consent screen reads and edits, and saves its sections through
 * EventPersister.sectionAdapter. filterSections turns matching sections into section-level list
 * items. loadMspaConsent switches every section and item off before saving, while submitConsent
 * saves them as they stand. Both report to the optional ChoiceCmpCallback: saved data goes to
 * onReceiveUSRegulationsConsent and a null result to onCmpError.
 */
package consent.ui

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import callbacks.CallbackAdapter
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ChoiceError
import model.ItemKey
import v4.MspaConfig
import app.events.EventPersister
import results.ResultCallback
import shared.CmpState
import tracking.TrackingHost
import ui.settings.ItemAdapter
import ui.settings.ListItem

internal class ConsentViewModel(
    val mspaConfig: MspaConfig,
    val consentRepository: TrackingHost,
    val consentCallback: ChoiceCmpCallback?,
) : ViewModel() {

    val version = 2

    /**
     * Refreshes the tracking host first only when CmpState.enabled. The returned LiveData comes
     * from ResultCallback whichever branch ran; the save outcome arrives separately through
     * onConsentSaved.
     */
    fun loadMspaConsent(): LiveData<Any> {
        if (CmpState.enabled) consentRepository.refresh()
        // Without a consentCallback, neither outcome is reported.
        val onConsentSaved: (USRegulationData?) -> Unit = { data ->
            data?.let { consentCallback?.onReceiveUSRegulationsConsent(it) }
                ?: consentCallback?.onCmpError(ChoiceError.ERROR_WHILE_SAVING_CONSENT)
        }
        EventPersister.sectionAdapter?.apply {
            mspaConfig.sections?.let { sections ->
                val resultAdapter = CallbackAdapter(onConsentSaved, 4)
                // Every section and item is switched off before the config is saved
                sections.forEach { section ->
                    section.enabled = false
                    section.items?.forEach { it.enabled = false }
                }
                // The result adapter is wrapped in a second CallbackAdapter before saveConsent
                // gets it.
                saveConsent(sections, true, CallbackAdapter(resultAdapter, 7))
            }
        } ?: run {
            val errorMsg = ChoiceError.UNEXPECTED_ERROR_OCCURRED.message
            val logEnabled: Boolean? = true
            if (logEnabled == true) {
                Log.e("Inmobi Cmp", errorMsg, null)
            }
            onConsentSaved(null)
        }
        return ResultCallback.obtainLiveData(6, 1)
    }

    /**
     * Keeps sections whose parsed id is in groupIds; with groupIds 1 and 2 and section ids 1 and
     * 3, one row results. Null sections give an empty list, which the fragment uses to hide that
     * part of the screen.
     */
    fun filterSections(groupIds: IntArray) = arrayListOf<ListItem>().apply {
        mspaConfig.sections?.filter { section ->
            groupIds.any { it == section.id?.toInt() }
        }?.forEach { section ->
            (section.id ?: return@forEach).apply {
                add(
                    ListItem(
                        key = ItemKey(toInt(), section.banner?.description ?: ""),
                        enabled = section.enabled,
                        type = ItemAdapter.VIEW_TYPE_DATA_PURPOSE_SECTION
                    )
                )
            }
        }
    }

    /**
     * Saves the sections including any toggles written by the fragment's onVendorUpdate; with null
     * sections nothing runs and no callback fires.
     */
    fun submitConsent() {
        mspaConfig.sections?.let { sections ->
            val onConsentSaved: (USRegulationData?) -> Unit = { data ->
                data?.let { consentCallback?.onReceiveUSRegulationsConsent(it) }
                    ?: consentCallback?.onCmpError(ChoiceError.ERROR_WHILE_SAVING_CONSENT)
            }
            EventPersister.sectionAdapter?.apply {
                saveConsent(sections, true, CallbackAdapter(onConsentSaved))
            } ?: run {
                val errorMsg = ChoiceError.UNEXPECTED_ERROR_OCCURRED.message
                val logEnabled: Boolean? = true
                if (logEnabled == true) {
                    Log.e("Inmobi Cmp", errorMsg, null)
                }
                onConsentSaved(null)
            }
        }
    }
}
