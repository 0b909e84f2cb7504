/*
 * Object exposed to the page's script. Its methods are called on a thread other than the UI
 * thread, so postMessage only hands the message on to the UI thread. When the activity reference
 * is null, the message is dropped.
 */
package checkout

import android.app.Activity
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AlertDialog
import app.payment.MultiTaskRunnable
import app.payment.PaymentSession
import com.velneto.payment.PaymentActivity

/**
 * Bridge "ReactNativeWebview" of the payment web dialog: the gateway page posts its outcome,
 * handled by MultiTaskRunnable 1 on the UI thread.
 */
class JsInterface(val session: PaymentSession?, val dialog: AlertDialog?, activity: PaymentActivity) {
    val activity: Activity? = activity

    @JavascriptInterface
    fun postMessage(message: String) {
        activity?.runOnUiThread(MultiTaskRunnable(1, this, message))
    }
}
