/*
 * Runs on every dismissal of the web dialog, whatever closed it. The UI is updated first. The
 * failure with code "APN" is delivered only when the activity is not finishing and a session
 * exists.
 */
package checkout

import android.content.DialogInterface
import app.payment.PaymentSession
import com.velneto.payment.PaymentActivity

/**
 * The APN web dialog closed. When the page already reported a paid result the activity is
 * finishing; otherwise the payment was left, and the failure is handed back.
 */
class DismissListener(val activity: PaymentActivity, val session: PaymentSession?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.updateUiOnMainThread()
        if (!activity.isFinishing) {
            session?.deliver(PaymentSession.RESULT_FAILED, "APN")
        }
    }
}
