/*
 * Shows the challenge dialog when run.
 */
package app.payment

import com.velneto.payment.PaymentActivity

/**
 * Opens the 3-D Secure challenge that the card "execute" answer asks for, in the payment web
 * dialog: mode 0 loads the 3DS2 page at [content], mode 1 shows the 3DS HTML [content].
 */
class ThreeDSecureChallengeTask(val callback: ExecuteCallback, val content: String, val mode: Int) : Runnable {
    override fun run() {
        val activity = callback.activity
        // Any mode other than 0 is treated as the HTML case.
        val type = if (mode == 0) "3Ds2" else "3Ds"
        // No result context is passed here, unlike for the apn page.
        PaymentActivity.showWebViewDialog(activity, type, content, activity.paymentSession, null)
    }
}
