/*
 * Handles taps with two behaviours chosen by mode. A ticket tap checks the terms box, builds an
 * initPayment request from the signed-in Firebase user and the chosen quantity, and enqueues it
 * with a mode 0 BusApiCallback that owns the progress dialog. A saved-card tap finds the card's
 * position, needs the paymentId that this callback stored in AppUtils, and starts a background
 * thread running an AnalyticsTask with a CardDeleteCallback.
 */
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
     * In mode 1, target holds the CardItem, source the CvvViewHolder and extra the
     * CardSelectionListener; in mode 0 they hold the PaymentFragment, CheckBox and quantity
     * TextView.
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
    constructor(fragment: PaymentFragment, checkBox: CheckBox, quantityView: TextView) {
        this.mode = 0
        this.target = fragment
        this.source = checkBox
        this.extra = quantityView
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
                val paymentActivity = listener.activity as PaymentActivity
                val paymentData = paymentActivity.paymentData
                val paymentId: String? = AppUtils.paymentId
                // This throws unless a payment was started earlier through the mode 0 callback,
                // which sets AppUtils.paymentId.
                if (paymentId == null) throw NullPointerException()

                val cardsList = paymentActivity.cardsList
                var idCliente: String? = null
                // idCliente stays null, and the next line throws, unless cardsList exists and has
                // a non-null entry at this position.
                if (cardsList != null && cardsList[position] != null) idCliente = ""
                if (idCliente == null) throw NullPointerException()

                val task = CardDeleteCallback(listener, position)
                // The task runs on a new thread, so onClick returns at once; results go through
                // CardDeleteCallback with the listener and position.
                val thread = Thread(AnalyticsTask(4, idCliente, paymentId, task))
                thread.start()
            }
            0 -> {
                val fragment = target as PaymentFragment
                val checkBox = source as CheckBox
                val quantityView = extra as android.widget.TextView
                onTicketClick(fragment, checkBox, quantityView)
            }
        }
    }

    private fun onTicketClick(fragment: PaymentFragment, checkBox: CheckBox, quantityView: android.widget.TextView) {
        // With the terms box unchecked only a warning toast appears and no request is sent.
        if (!checkBox.isChecked) {
            android.widget.Toast.makeText(fragment.requireActivity(), fragment.getString(R.string.warn_accept_terms), android.widget.Toast.LENGTH_LONG).show()
        } else {
            val firebaseUser = FirebaseAuth.getInstance().getCurrentUser()
            // With no signed-in user nothing happens and no message is shown.
            firebaseUser?.let { user ->
                val userData = user
                val userId = userData.getUid()
                val email = userData.getEmail()
                val name = userData.getDisplayName()
                val quantity = quantityView.getText().toString()
                val language = fragment.getString(R.string.api_language)
                val apiCall = PaymentAPI.getApi().initPayment(userId, email, name, quantity, language, 0)
                // The dialog is handed to BusApiCallback, which dismisses it on both response and
                // failure.
                val dialog = DialogUtils.showProgress(fragment.requireActivity(), fragment.getString(R.string.progress_wait))
                val callback = BusApiCallback(fragment, fragment.requireActivity(), dialog)
                apiCall.enqueue(callback)
            }
        }
    }
}
