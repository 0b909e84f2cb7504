/*
 * Shows a titled dialog whose only content is a label for the picked option. onCreateDialog builds
 * the label and applies the current state through refresh, which callers run again after changing
 * the pick or the theme.
 */
package app.popup

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import it.velbenor.lab.citybusnapoli.R

/**
 * The consent link's options dialog: it shows the label of the option picked in its popup
 * (PopupClickListener) in its theme colours (ColorPickListener); refresh() redraws it.
 */
class ConfirmDialog : DialogFragment() {
    /** Colours of the popup; a null colour keeps the view's own. */
    class Theme(val backgroundColor: Int? = null, val textColor: Int? = null)

    /** The picked option, 1 to 4; 0 before any pick. */
    class ViewModel {
        var selectedOption = 0
    }

    var theme: Theme? = null
    var selectedLabel: TextView? = null
    val viewModel = ViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val label = TextView(requireContext())
        // The padding values are pixels, not dp.
        label.setPadding(48, 24, 48, 0)
        selectedLabel = label
        // This runs before the dialog shows, so the label starts hidden when nothing is picked.
        refresh()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.in_cmp_vendors_title)
            .setView(label)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    /** Shows the label only once an option is picked, in the theme's text colour. */
    fun refresh() {
        // Before onCreateDialog there is no label, so the call does nothing. Example: option 0
        // hides the label and option 3 shows it.
        val label = selectedLabel ?: return
        label.visibility = if (viewModel.selectedOption == 0) android.view.View.GONE else android.view.View.VISIBLE
        theme?.textColor?.let { label.setTextColor(it) }
    }
}
