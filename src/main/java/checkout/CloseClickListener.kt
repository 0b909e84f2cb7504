/*
 * Stateless button handler shared as one INSTANCE. Whatever button is pressed, it just dismisses
 * the dialog.
 */
package checkout

import android.content.DialogInterface

/** "close" button of the payment web dialog. */
class CloseClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = CloseClickListener()
    }
}
