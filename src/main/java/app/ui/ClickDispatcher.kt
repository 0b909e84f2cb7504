/*
 * Routes a view click by kind: 0 forwards to AdViewClickHandler.onClick, 1 dismisses a date
 * picker, 2 dismisses a SelectionDialog, and any other value dismisses a ConfirmDialog.
 */
package app.ui

import android.view.View
import app.dialog.SelectionDialog
import app.popup.ConfirmDialog
import com.google.android.material.datepicker.MaterialDatePicker
import com.ogury.ad.internal.AdViewClickHandler

/**
 * target must have the type its kind expects, or the cast fails at click time.
 */
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> AdViewClickHandler.onClick(target as AdViewClickHandler, v)
            1 -> (target as MaterialDatePicker<*>).dismiss()
            2 -> (target as SelectionDialog).dismiss()
            else -> (target as ConfirmDialog).dismiss()
        }
    }
}
