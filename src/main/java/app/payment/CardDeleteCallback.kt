/*
 * Handles both outcomes of a card deletion on the payment screen's UI thread.
 */
package app.payment

import android.widget.Toast
import callbacks.JsonCallback
import com.velneto.payment.PaymentActivity
import listener.CardSelectionListener
import org.json.JSONObject
import task.TaskRunnable

/** Answer of the delete-saved-card request: on success the card at position leaves the list. */
class CardDeleteCallback(val callback: CardSelectionListener, val position: Int) : JsonCallback {

    /**
     * The activity is cast from the listener, so the listener must belong to a PaymentActivity.
     */
    override fun onSuccess(json: JSONObject) {
        (callback.activity as PaymentActivity).runOnUiThread(TaskRunnable(this, 22))
    }

    override fun onError(error: String?) {
        val activity = callback.activity as PaymentActivity
        // A null error shows an empty long toast.
        activity.runOnUiThread { Toast.makeText(activity, error ?: "", Toast.LENGTH_LONG).show() }
    }
}
