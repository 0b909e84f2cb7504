/*
 * Closes the 3-D Secure step when run, on the activity held by the task's first argument.
 */
package app.payment

import checkout.JsInterface
import com.velneto.payment.PaymentActivity

/** Ends the payment after the 3-D Secure page: mode 0 paid, any other mode failed. */
class ThreeDSecureResultTask(val task: MultiTaskRunnable, val mode: Int) : Runnable {
    override fun run() {
        // If there is no activity, nothing happens.
        val activity = (task.firstArg as JsInterface).activity as PaymentActivity? ?: return
        if (mode == 0) {
            activity.onCallBack()
        } else {
            activity.updateUiOnMainThread()
            // If there is no session, the UI is reset but no result is sent.
            activity.paymentSession?.deliver(PaymentSession.RESULT_FAILED, "3D Secure")
        }
    }
}
