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
        // Owner and popup must be non-null.
        val o = owner!!
        val b = popup!!
        // Mode n stores option n+1 with its label; any mode above 2 gives option 4.
        when (mode) {
            0 -> {
                b.dismiss()
                // A null selectedLabel skips the text, but the option is still stored and
                // refreshed.
                o.selectedLabel?.setText(o.getString(R.string.bg_dismissed))
                o.viewModel.selectedOption = 1
                o.refresh()
            }
            1 -> {
                b.dismiss()
                o.selectedLabel?.setText(o.getString(R.string.remove_overlay_permission))
                o.viewModel.selectedOption = 2
                o.refresh()
            }
            2 -> {
                b.dismiss()
                o.selectedLabel?.setText(o.getString(R.string.kill))
                o.viewModel.selectedOption = 3
                o.refresh()
            }
            else -> {
                b.dismiss()
                o.selectedLabel?.setText(o.getString(R.string.allow_from_this_source))
                o.viewModel.selectedOption = 4
                o.refresh()
            }
        }
    }
}
