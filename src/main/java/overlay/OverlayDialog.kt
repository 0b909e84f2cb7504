/*
 * A dialog fragment with only a title and an OK button. The OK button has no listener, so a tap
 * just closes the dialog. The dialog is built again each time onCreateDialog runs.
 */
package overlay

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import it.velbenor.lab.citybusnapoli.R

/** The partners overlay of the TCF screen. */
class OverlayDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.in_cmp_vendors_title)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
