/*
 * Shows the errors of the card request on its activity.
 */
package app.payment

import com.velneto.payment.PaymentActivity

/** Receives the answer of the card "execute" request (BarcodeWriter scope 1). */
class ExecuteCallback(val activity: PaymentActivity) {

    fun onError(error: String) {
        // Empty text is replaced by the generic retry message.
        showMessage(if (error.isEmpty()) "Ops! Qualcosa è andato storto. Riprova più tardi." else error)
    }

    fun showMessage(message: String) {
        activity.showError(message)
    }
}
