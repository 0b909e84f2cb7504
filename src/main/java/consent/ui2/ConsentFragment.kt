/*
 * The view model is set from outside, and reading it before then throws.
 */
package consent.ui2

import base.BaseFragment

/** The TCF and Google Basic Consent screen; whoever shows it hands it its view model. */
class ConsentFragment : BaseFragment() {
    lateinit var viewModel: ConsentViewModel
}
