/*
 * Handles the consent screen's buttons, choosing the action by kind. Kind 0 accepts everything and
 * kind 1 rejects everything; both re-encode the privacy string and then wait on a CmpEvents action
 * to close the screen. Any other kind opens an overlay dialog.
 */
package consent.ui2

import android.view.View
import com.inmobi.cmp.ChoiceCmpCallback
import consent.ConsentItemAction
import events.CmpEvents
import google.GoogleConsent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import overlay.OverlayDialog
import storage.Preferences
import sync.GbcSyncJob

/**
 * kind picks the branch: 0, 1, or any other value.
 */
class ConsentClickListener(private val fragment: ConsentFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) { when (kind) {
        0 -> fragment.run {
            viewModel.run {
                consentManager.acceptAll()
                updatePrivacyEncoding()
                cmpHandler.acceptGoogleConsent()
            }
            // The observer is registered only after the consents have been written, with the
            // fragment as lifecycle owner. When the event fires, ConsentObserver closes the
            // fragment and finishes the activity.
            CmpEvents.forAction(6).observe(this, ConsentObserver(fragment, 0))
        }
        1 -> fragment.run {
            // reject-all
            viewModel.run {
                val manager = consentManager
                manager.vendorEntries.forEach(ConsentItemAction(manager, 4))
                manager.purposeEntries.forEach(ConsentItemAction(manager, 2))
                val vector = manager.vendorConsents
                // Passing the vector's own key set to unset clears every vendor consent currently
                // held.
                vector.unset(vector.getKeys())
                manager.vendorInterests.unsetAllOwnedItems()
                manager.purposeConsents.unsetAllOwnedItems()
                manager.purposeInterests.unsetAllOwnedItems()
                // Objections are set rather than unset, so rejecting turns objections on while
                // every other vector is cleared.
                manager.purposeObjections.setAllOwnedItems()
                manager.purposeEntries.forEach(ConsentItemAction(manager, 3))
                // This runs only after all the vectors have changed, so the encoded string
                // reflects the full rejection.
                updatePrivacyEncoding()
                val handler = cmpHandler
                // withdraw the Google basic consent, store it and notify the callback
                if (GoogleConsent.isEnabled) {
                    val googleVector = GoogleConsent.vector
                    googleVector.unsetAllOwnedItems()
                    val preferences = handler.preferences as Preferences
                    // The value stored under key 40 is merged with the cleared vector before that
                    // vector is written back under the same key.
                    GoogleConsent.merge(preferences.getValue(40), googleVector)
                    preferences.putValue(40, googleVector)
                    (handler.callback as ChoiceCmpCallback?)?.onGoogleBasicConsentChange(GoogleConsent.consentState())
                    // The sync runs in GlobalScope on the IO dispatcher, so it is not cancelled
                    // with the fragment.
                    GlobalScope.launch(Dispatchers.IO, block = GbcSyncJob(2, null, 2))
                }
            }
            CmpEvents.forAction(7).observe(this, ConsentObserver(fragment, 1))
        }
        else -> {
            // The safe calls mean nothing happens when the fragment has no activity.
            fragment.activity?.supportFragmentManager?.beginTransaction()?.add(OverlayDialog(), "n3.c")?.commit()
        }
    } }
}
