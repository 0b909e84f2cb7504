/*
 * Shows the dialogs that follow a purchase, with the mode choosing the branch. Mode 0 shows a
 * dialog whose title is the received code. Any other mode shows the success dialog when the code
 * is "IGFS_000" and otherwise reposts itself through TaskRunnable after 5 seconds. Each dialog is
 * handed to a DelayedAction posted 5 seconds later, and the activity behind callback.resultHandler
 * is then asked to refresh its UI.
 */
package app.payment

import android.app.Dialog
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import callbacks.DelayedAction
import com.velneto.payment.R
import task.TaskRunnable

class DialogRunnable(
    val callback: BuyNowCallback,
    val code: String,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // Modo 0: mostra o diálogo com o código recebido
            0 -> {
                val resultHandler = callback.resultHandler
                val dialog = Dialog(resultHandler.activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.check_dialog)
                // Handler() with no argument binds to the Looper of the calling thread, so run()
                // must execute on a thread that has one, such as the main thread.
                val delay = Handler()
                val text = dialog.findViewById<TextView>(R.id.dialog_text)
                val img = dialog.findViewById<ImageView>(R.id.dialog_img)
                val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_error)
                img.setImageDrawable(callback.resultHandler.activity.resources?.getDrawable(R.drawable.dialog_ok))
                text.text = callback.resultHandler.activity.resources.getString(R.string.msg_buy_error)
                // The received code goes into the title view, while the body shows the buy-error
                // message.
                dialogTitle.text = code
                dialog.show()

                delay.postDelayed(DelayedAction(22, this, dialog), 5000)
                resultHandler.activity.updateUiOnMainThread()
            }
            else -> {
                val handler = Handler()
                // Only the exact string IGFS_000 leads to the success dialog; every other code
                // schedules another run after 5000 ms.
                if (code != "IGFS_000") {
                    // Sem sucesso => tenta de novo após 5 segundos
                    handler.postDelayed(TaskRunnable(this, 24), 5000)
                } else {
                    // Se foi sucesso => diálogo de confirmação
                    val resultHandler = callback.resultHandler
                    val dialog = Dialog(resultHandler.activity, android.R.style.Theme_Translucent_NoTitleBar)
                    dialog.setContentView(R.layout.check_dialog)
                    val delay = Handler()
                    val text = dialog.findViewById<TextView>(R.id.dialog_text)
                    val img = dialog.findViewById<ImageView>(R.id.dialog_img)
                    val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_error)
                    img.setImageDrawable(
                        callback.resultHandler.activity.resources?.getDrawable(
                            R.drawable.svg_finish_success
                        )
                    )
                    dialogTitle.text =
                        callback.resultHandler.activity.resources.getString(R.string.msg_buy_success_1)
                    text.text = callback.resultHandler.activity.resources.getString(R.string.msg_buy_success_2)
                    dialog.show()

                    // Uses the same 5-second DelayedAction as mode 0, but with 23 as its first
                    // argument instead of 22.
                    delay.postDelayed(DelayedAction(23, this, dialog), 5000)
                    resultHandler.activity.updateUiOnMainThread()
                }
            }
        }
    }
}
