package app.dialog

import android.app.Dialog
import android.content.Context

/**
 * A dialog offering a choice; a click on its close control dismisses it.
 */
open class SelectionDialog(context: Context) : Dialog(context)
