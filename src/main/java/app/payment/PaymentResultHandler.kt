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
            val jb5 = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            jb5.setContentView(R.layout.check_dialog)
            val refresh = Handler()
            val tab51 = jb5.findViewById<TextView>(R.id.dialog_text)
            val tab52 = jb5.findViewById<ImageView>(R.id.dialog_img)
            val tab60 = jb5.findViewById<TextView>(R.id.dialog_error)
            tab52.setImageDrawable(activity.resources?.getDrawable(R.drawable.svg_finish_success))
            tab51.text = activity.resources.getString(R.string.msg_buy_success_2)
            tab60.text = activity.resources.getString(R.string.msg_buy_success_1)
            jb5.show()
            // DelayedAction receives this handler and the dialog after 5000 ms.
            refresh.postDelayed(DelayedAction(21, this, jb5), 5000)
        } else {
            // Sem sucesso: atualiza a tela e envia a compra novamente em segundo plano
            activity.runOnUiThread(UiTask(activity, 1))

            val buynow = BuyNowTask(this)
            // Throws if selectedProvider is null. Each failed result starts another BuyNowTask
            // thread.
            Thread(MultiTaskRunnable(5, activity.selectedProvider!!, buynow)).start()
        }
    }
}
