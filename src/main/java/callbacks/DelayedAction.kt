/*
 * Runnable whose id decides which owner type is cast, so the id, owner and arg must be created
 * together. A mismatched owner or arg fails with ClassCastException when the runnable runs, and an
 * unknown id does nothing.
 */
package callbacks

import android.app.Dialog
import app.payment.DialogRunnable
import app.payment.ExecuteCallback
import app.payment.PaymentResultHandler
import app.payment.PaymentSession
import app.payment.ServiceListCallback
import task.TaskRunnable

/**
 * The payment screen's delayed steps, run on the UI thread. 18 and 20 show an error message;
 * 21, 23 and 25 close the success dialog and hand the paid result back; 22 closes the error
 * dialog and hands the failure back.
 */
class DelayedAction(val id: Int, val owner: Any, val arg: Any?) : Runnable {
    override fun run() {
        when (id) {
            // A null message is shown as an empty string, and id 20 treats it the same way.
            18 -> (owner as ServiceListCallback).activity.showError(arg as String? ?: "")
            20 -> (owner as PaymentResultHandler).activity.showError(arg as String? ?: "")
            // Each dialog branch dismisses first, so the dialog is gone before the activity
            // reacts.
            21 -> {
                (arg as Dialog).dismiss()
                (owner as PaymentResultHandler).activity.onCallBack()
            }
            22 -> {
                (arg as Dialog).dismiss()
                val runnable = owner as DialogRunnable
                // The failure is delivered only if the activity still has a payment session, and
                // it carries the code held by the runnable.
                runnable.callback.resultHandler.activity.paymentSession
                    ?.deliver(PaymentSession.RESULT_FAILED, runnable.code)
            }
            23 -> {
                (arg as Dialog).dismiss()
                (owner as DialogRunnable).callback.resultHandler.activity.onCallBack()
            }
            25 -> {
                (arg as Dialog).dismiss()
                ((owner as TaskRunnable).target as ExecuteCallback).activity.onCallBack()
            }
        }
    }
}
