package app.payment

import android.view.View
import android.widget.AutoCompleteTextView
import com.velneto.payment.R

/**
 * Single shared instance; the focused view must itself contain autoCompleteTextView, and a null
 * view throws.
 */
object DropdownFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {    // show the dropdown when the field gains focus
            view!!.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).showDropDown()
        }
    }
}
