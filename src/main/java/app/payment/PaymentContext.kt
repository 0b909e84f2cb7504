/*
 * Passes messages unchanged to the activity's error display, with no fallback for empty text.
 */
package app.payment

import com.velneto.payment.PaymentActivity

/** Receives the answer of the Alipay / WeChat Pay (APN) request (BarcodeWriter scope 5). */
class PaymentContext(val activity: PaymentActivity) {

    fun showMessage(message: String) {
        activity.showError(message)
    }
}
