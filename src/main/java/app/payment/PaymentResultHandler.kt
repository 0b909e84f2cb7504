package app.payment

import android.app.Dialog
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import callbacks.DelayedAction
import com.velneto.payment.PaymentActivity
import com.velneto.payment.R

// Trata o resultado da compra
class PaymentResultHandler(
    val activity: PaymentActivity
) {
    fun showResult(buyNowJsonResponse: String?) {
        // Only the exact string "IGFS_000" counts as success. Null or any other value takes the
        // resend branch.
        if (buyNowJsonResponse == "IGFS_000") {
            // Sucesso: mostra o diálogo de confirmação
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.check_dialog)
            val handler = Handler()
            val text = dialog.findViewById<TextView>(R.id.dialog_text)
            val img = dialog.findViewById<ImageView>(R.id.dialog_img)
            val dialogTitle = dialog.findViewById<TextView>(R.id.dialog_error)
            img.setImageDrawable(activity.resources?.getDrawable(R.drawable.svg_finish_success))
            text.text = activity.resources.getString(R.string.msg_buy_success_2)
            dialogTitle.text = activity.resources.getString(R.string.msg_buy_success_1)
            dialog.show()
            // DelayedAction receives this handler and the dialog after 5000 ms.
            handler.postDelayed(DelayedAction(21, this, dialog), 5000)
        } else {
            // Sem sucesso: atualiza a tela e envia a compra novamente em segundo plano
            activity.runOnUiThread(UiTask(activity, 1))

            val buyNowCallback = BuyNowCallback(this)
            // Throws if selectedProvider is null. Each failed result starts another BuyNowCallback
            // thread.
            Thread(MultiTaskRunnable(5, activity.selectedProvider!!, buyNowCallback)).start()
        }
    }
}
