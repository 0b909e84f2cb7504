/*
 * Runs, when invoked as a suspend function, only kind 3's work. It does nothing for other kinds or
 * when CmpState.enabled is false.
 */
package jobs

import consent.ui.ConsentViewModel
import kotlinx.coroutines.CoroutineScope
import shared.CmpState

/**
 * Background work a consent screen starts once it is shown. Kind 3 (US-privacy screen) refreshes
 * the tracking host when the vendor list is on, so the list shows current data.
 */
class ViewModelJob(private val viewModel: Any?, private val continuation: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast to ConsentViewModel happens only on kind 3, so other kinds may pass any object
        // or null.
        if (kind == 3 && CmpState.enabled) (viewModel as ConsentViewModel).consentRepository.refresh()
    }
}
