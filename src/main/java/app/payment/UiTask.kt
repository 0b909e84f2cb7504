/*
 * Toggles the payment screen's busy state when run.
 */
package app.payment

import com.velneto.payment.PaymentActivity

/** Mode 1 marks the screen busy (pay button off); mode 0 ends the busy state. */
class UiTask(val activity: PaymentActivity, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 1) {
            activity.payButton?.isEnabled = false
        } else {
            // Every mode other than 1 ends the busy state. The two methods of the first branch
            // leave the button state to updatePayButtonState, and all other methods simply
            // re-enable the button.
            when (activity.paymentType) {
                PaymentMethod.CREDIT_CARD, PaymentMethod.MYBANK -> activity.updatePayButtonState()
                else -> activity.payButton?.isEnabled = true
            }
        }
    }
}
