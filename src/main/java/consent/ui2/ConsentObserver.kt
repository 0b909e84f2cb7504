/*
 * For both kinds, any emitted value, including null, closes the fragment and finishes its activity
 * if one is attached.
 */
package consent.ui2

import androidx.lifecycle.Observer

class ConsentObserver(private val fragment: ConsentFragment, private val kind: Int) : Observer<String?> {
    override fun onChanged(string: String?) { when (kind) {
        0 -> fragment.run { close(); activity?.finish() }
        else -> fragment.run { close(); activity?.finish() }
    } }
}
