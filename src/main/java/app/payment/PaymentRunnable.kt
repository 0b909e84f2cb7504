/*
 * Shows a payment outcome for a PaymentContext's activity, chosen by mode. Mode 0 shows a
 * full-screen completion dialog with the message, closes it after 5000 ms and then calls
 * onCallBack. Any other mode opens the web view dialog with the message as its content, or an
 * empty string when the message is null.
 */
package app.payment

import android.app.Dialog
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import com.velneto.payment.PaymentActivity
import com.velneto.payment.R

class PaymentRunnable(
    private var callback: PaymentContext,
    private var message: String?,
    private var mode: Int
) :
    Runnable {
    override fun run() {

        when (mode) {

            0 -> {
                val activity = callback.activity

                val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.dialog_card_complete)

                val title = dialog.findViewById<TextView>(R.id.textView_title)
                val logo = dialog.findViewById<ImageView>(R.id.imageView_logo1)
                val textDialogExecute = dialog.findViewById<TextView>(R.id.textView_content)

                logo.setImageDrawable(activity.resources?.getDrawable(R.drawable.pay3))
                title.setText(R.string.title_payment)
                textDialogExecute.setText(message)
                dialog.show()
                // Handler() binds to the calling thread's looper, so run must execute on a looper
                // thread such as the UI thread.
                Handler().postDelayed({
                    dialog.dismiss()
                    activity.onCallBack()
                }, 5000)
                // This runs right away, not after the dialog closes.
                activity.updateUiOnMainThread()
            }

            else -> {
                val activity = callback.activity
                // paymentSession must be set before this mode runs, or the !! throws.
                PaymentActivity.showWebViewDialog(
                    activity,
                    "apn",
                    message ?: "",
                    activity.paymentSession!!,
                    callback
                )
            }

        }
    }
}
