/*
 * Forwards clicks to the parent; a parent that is not a View is ignored.
 */
package app.payment.card

import android.view.View

/** The radio button of a saved-card row selects the row, as a tap on it does. */
object CardRadioListener {
    @JvmField
    val clickListener = View.OnClickListener { view -> (view.parent as? View)?.performClick() }
}
