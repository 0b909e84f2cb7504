/*
 * Only kind 3 is handled. It builds a ConsentViewModel from the shared MSPA configuration, the
 * tracking host and the CMP callback, without checking the requested class. Any other kind throws
 * IllegalArgumentException when a view model is requested.
 */
package shared

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.ChoiceCmp
import consent.ui.ConsentViewModel
import tracking.TrackingHost

/**
 * Builds the consent screens' view models; kind 3 is the US-privacy (MSPA) screen's.
 */
class ViewModelFactory(private val kind: Int) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (kind) {
        3 -> ConsentViewModel(CmpState.mspaConfig, TrackingHost.instance, ChoiceCmp.callback) as T
        else -> throw IllegalArgumentException("Unknown view model kind $kind")
    }
}
