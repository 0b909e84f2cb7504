package app.bus.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.analytics.AnalyticsTask
import app.payment.CardDeleteCallback
import app.payment.card.CvvViewHolder
import com.velneto.payment.PaymentActivity
import com.google.firebase.auth.FirebaseAuth
import listener.CardSelectionListener
import it.lumilab.utils.DialogUtils
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI
import app.util3.AppUtils
import model.CardItem
import it.velbenor.lab.citybusnapoli.R

/**
 * Click listener unificato.
 * View.OnClickListener con switch su mode.
 */
class PaymentClickListener : View.OnClickListener {

    /**
     * Meaning of target, source and extra depends on mode; onClick casts them by the pairing each
     * constructor sets, so the two must stay in step.
     */
    @JvmField val mode: Int
    @JvmField val target: Any
    @JvmField val source: Any
    @JvmField val extra: Any

    // mode 1: CvvViewHolder + CardSelectionListener + CardItem
    constructor(holder: CvvViewHolder, listener: CardSelectionListener, item: CardItem) {
        this.mode = 1
        this.source = holder
        this.extra = listener
        this.target = item
    }

    // mode 0: PaymentFragment + CheckBox + TextView
    constructor(adapter: PaymentFragment, checkBox: CheckBox, titolo: TextView) {
        this.mode = 0
        this.target = adapter
        this.source = checkBox
        this.extra = titolo
    }

    override fun onClick(v: View) {
        when (mode) {
            1 -> {
                val holder = source as CvvViewHolder
                val listener = extra as CardSelectionListener
                val card = target as CardItem

                // Position of the card in the holder's list, used both to index cardList and to
                // build CardDeleteCallback.
                val position = holder.items.indexOf(card)
                val ca = listener.activity as PaymentActivity
                val pp = ca.paymentData
                val paymentId: String? = AppUtils.paymentId
                if (paymentId == null) throw NullPointerException()

                val cl = ca.cardsList
                var idCliente: String? = null
                // idCliente stays null, and the next line throws, unless cardList exists and has
                // an entry at this position.
                if (cl != null && cl[position] != null) idCliente = ""
                if (idCliente == null) throw NullPointerException()

                val task = CardDeleteCallback(listener, position)
                // The analytics task runs on a new thread, so the click handler returns at once.
                val t = Thread(AnalyticsTask(4, idCliente, paymentId, task))
                t.start()
            }
            0 -> {
                val adapter = target as PaymentFragment
                val checkBox = source as CheckBox
                val titolo = extra as android.widget.TextView
                onTicketClick(adapter, checkBox, titolo)
            }
        }
    }

    private fun onTicketClick(adapter: PaymentFragment, checkBox: CheckBox, titolo: android.widget.TextView) {
        // With the box unchecked only a toast is shown and no request is sent.
        if (!checkBox.isChecked) {
            android.widget.Toast.makeText(adapter.requireActivity(), adapter.getString(R.string.warn_accept_terms), android.widget.Toast.LENGTH_LONG).show()
        } else {
            val firebaseUser = FirebaseAuth.getInstance().getCurrentUser()
            // Without a signed-in user nothing happens.
            firebaseUser?.let { user ->
                val userData = user
                val userId = userData.getUid()
                val responseEmail = userData.getEmail()
                val responseToken = userData.getDisplayName()
                val previsioni = titolo.getText().toString()
                val it = adapter.getString(R.string.api_language)
                val apiCall = PaymentAPI.getApi().initPayment(userId, responseEmail, responseToken, previsioni, it, 0)
                // The progress dialog is shown before the call is queued; BusApiCallback dismisses
                // it on both response and failure.
                val dialog = DialogUtils.showProgress(adapter.requireActivity(), adapter.getString(R.string.progress_wait))
                val cl = BusApiCallback(adapter, adapter.requireActivity(), dialog)
                apiCall.enqueue(cl)
            }
        }
    }
}
