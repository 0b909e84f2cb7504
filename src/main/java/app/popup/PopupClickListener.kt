/*
 * One click handler class serves all four options of a popup, with mode choosing which: modes 0, 1
 * and 2 store options 1, 2 and 3, and any other mode stores 4. Each branch dismisses the popup,
 * sets the dialog's label to the matching string resource, records the option in the view model
 * and then refreshes the dialog.
 */
package app.popup

import android.view.View
import android.widget.PopupWindow
import it.velbenor.lab.citybusnapoli.R

// Handles a choice in the options popup: shows its label, stores the option and refreshes.
internal class PopupClickListener(
    private val popup: PopupWindow?,
    private val owner: ConfirmDialog?,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = owner!!
        val window = popup!!
        when (mode) {
            0 -> {
                window.dismiss()
                dialog.selectedLabel?.setText(dialog.getString(R.string.bg_dismissed))
                // The option is stored before refresh, so the dialog redraws with the new choice.
                dialog.viewModel.selectedOption = 1
                dialog.refresh()
            }
            1 -> {
                window.dismiss()
                dialog.selectedLabel?.setText(dialog.getString(R.string.remove_overlay_permission))
                dialog.viewModel.selectedOption = 2
                dialog.refresh()
            }
            2 -> {
                window.dismiss()
                dialog.selectedLabel?.setText(dialog.getString(R.string.kill))
                dialog.viewModel.selectedOption = 3
                dialog.refresh()
            }
            else -> {
                window.dismiss()
                dialog.selectedLabel?.setText(dialog.getString(R.string.allow_from_this_source))
                dialog.viewModel.selectedOption = 4
                dialog.refresh()
            }
        }
    }
}
