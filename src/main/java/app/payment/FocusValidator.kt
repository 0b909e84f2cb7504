/*
 * Checks a card field whenever it gains or loses focus, with mode 0 handling the card number and
 * any other mode the MM/YY expiry. It writes the result into PaymentActivity's validity flags, the
 * field's colour and activated state, and the shared error_layout and error_text. It then calls
 * updatePayButtonState.
 */
package app.payment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velneto.payment.PaymentActivity
import com.velneto.payment.R
import validation.CardValidator
import java.util.regex.Pattern

class FocusValidator(
    val activity: PaymentActivity,
    val mode: Int
) : View.OnFocusChangeListener {

    /**
     * hasFocus is never read, so the same checks run when focus arrives and when it leaves.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            // An empty number field matches neither check, so numberValid and the error layout
            // keep their earlier state.
            0 -> {
                // Valida o campo de número do cartão
                if (activity.cardNumberField!!.text.isNotEmpty() &&
                    !CardValidator.isValidCardNumber(activity.cardNumberField?.text.toString().replace(" ", "", false))) {
                    activity.findViewById<LinearLayout>(R.id.error_layout).visibility = View.VISIBLE
                    activity.cardNumberField?.setTextColor(activity.resources.getColor(R.color.red_error))
                    activity.findViewById<TextView>(R.id.error_text).text =
                        activity.getString(R.string.access_error_card_number)
                    activity.cardNumberField?.isActivated = true
                    activity.updatePayButtonState()
                    return
                }
                // Reached only when the number is empty or valid. The non-empty test keeps an
                // empty field from setting numberValid.
                if (activity.cardNumberField!!.text.isNotEmpty() &&
                    CardValidator.isValidCardNumber(activity.cardNumberField?.text.toString().replace(" ", "", false))) {
                    activity.numberValid = true
                    activity.findViewById<LinearLayout>(R.id.error_layout).visibility = View.GONE
                    activity.cardNumberField?.isActivated = false
                    activity.cardNumberField?.setTextColor(activity.resources.getColor(R.color.primary_text))
                }
                activity.updatePayButtonState()
                return
            }
            else -> {
                // Valida o campo de data (MM/YY)
                val input = activity.expiryField?.text.toString()
                if (input.isNotEmpty()) {
                    // Uses the same pattern as the text watcher's expiry check: "05/27" goes on to
                    // isValidExpiry, while "5/27" fails at once for lacking a two-digit month.
                    val pattern = Pattern.compile("(([0-1][0-9])/([1-9][0-9]))$")
                    val matcher = pattern.matcher(input)
                    if (!matcher.find() || !CardValidator.isValidExpiry(input)) {
                        activity.expiryField?.isActivated = true
                        activity.findViewById<LinearLayout>(R.id.error_layout).visibility = View.VISIBLE
                        activity.expiryField?.setTextColor(
                            activity.resources.getColor(R.color.red_error)
                        )
                        activity.findViewById<TextView>(R.id.error_text).text =
                            activity.getString(R.string.access_error_expiry)
                    } else {
                        activity.expiryValid = true
                    }
                } else {
                    // An empty expiry field is treated as valid here.
                    activity.expiryValid = true
                }
                activity.updatePayButtonState()
            }
        }
    }
}
