/*
 * Routes gateway JSON answers by mode and shows failures. Mode 1 passes a success on to the UI
 * thread and turns an error into a blocking dialog that ends the screen as failed. Any other mode
 * acts as mode 0.
 */
package app.payment

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import callbacks.JsonCallback
import com.velneto.payment.PaymentActivity
import org.json.JSONObject

/**
 * JSON answers of the gateway. Mode 1: the payment read by PaymentSelectorActivity (getPayment),
 * which fills the method list. Mode 0: the MyBank "initiate" answer on PaymentActivity, whose
 * "result" is the bank's page, opened in the payment web dialog.
 */
class PaymentCallback(val owner: AppCompatActivity, val mode: Int) : JsonCallback {

    override fun onSuccess(json: JSONObject) {
        if (mode == 1) {
            owner.runOnUiThread(MultiTaskRunnable(0, this, json))
            return
        }
        val activity = owner as PaymentActivity
        activity.updateUiOnMainThread()
        // Only code 200 with a non-null result opens the page. Example: {"code":400,"message":""}
        // falls to onError with empty text.
        if (json.optInt("code") == 200 && json.has("result") && !json.isNull("result")) {
            val url = json.getString("result")
            activity.runOnUiThread {
                PaymentActivity.showWebViewDialog(activity, "apn", url, activity.paymentSession, PaymentContext(activity))
            }
        } else {
            onError(json.optString("message", ""))
        }
    }

    override fun onError(error: String?) {
        // Null, empty text and the literal text "null" all become the generic retry message.
        val message = if (error.isNullOrEmpty() || error == "null") "Ops! Qualcosa è andato storto. Riprova più tardi." else error
        if (mode != 1) {
            (owner as PaymentActivity).showError(message)
            return
        }
        owner.runOnUiThread {
            // The dialog is built on the UI thread and cannot be cancelled, so OK is the only way
            // out; it returns 903 with the message.
            AlertDialog.Builder(owner)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    owner.setResult(PaymentSession.RESULT_FAILED, Intent().putExtra("result", message))
                    owner.finish()
                }
                .show()
        }
    }
}
