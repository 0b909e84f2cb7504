/*
 * Each button gets its own listener, told apart by kind, and the work goes to the fragment's view
 * model. close runs only after that call returns, so a throwing call leaves the screen open.
 */
package consent.ui

import android.view.View

/**
 * Buttons of the US-privacy (MSPA) screen: 0 closes it, 1 saves the choices, any other kind
 * refuses all; the screen closes after each.
 */
internal class ConsentClickListener(private val fragment: ConsentFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> Unit
            1 -> fragment.viewModel.submitConsent()
            else -> fragment.viewModel.loadMspaConsent()
        }
        fragment.close()
    }
}
