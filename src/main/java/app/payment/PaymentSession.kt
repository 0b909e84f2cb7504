/*
 * Returns the payment outcome to the caller and closes the payment screen.
 */
package app.payment

import android.content.Intent
import com.velneto.payment.PaymentActivity
import java.io.Serializable

/**
 * The payment under way on a PaymentActivity. It hands the outcome back to the screen that
 * started the payment: result code 902 (paid) or 903 (failed), with the text in extra "result".
 */
class PaymentSession(@Transient val activity: PaymentActivity?) : Serializable {

    fun deliver(resultCode: Int, result: String?) {
        // activity is transient, so after a serialization round trip it is null and deliver does
        // nothing.
        val activity = activity ?: return
        // A null result is sent as empty text.
        activity.setResult(resultCode, Intent().putExtra("result", result ?: ""))
        activity.finish()
    }

    companion object {
        const val RESULT_PAID = 902
        const val RESULT_FAILED = 903
    }
}
