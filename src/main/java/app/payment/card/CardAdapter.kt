/*
 * Shows each CardItem as a row inflated from item_card and held in a CvvViewHolder that shares the
 * CardInfo and the items list. onCreateViewHolder stores the parent's context in the adapter, and
 * onBindViewHolder reads it with !!, so a row must be created before any bind. Each bind attaches
 * click listeners and a fresh CvvTextWatcher that reports to the listener. It then checks the
 * radio button only for the row at selectedPosition.
 */
package app.payment.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velneto.payment.R
import listener.CardSelectionListener
import model.CardInfo
import model.CardItem
import app.bus.ui.PaymentClickListener

class CardAdapter(
    val payment: CardInfo,
    val items: ArrayList<CardItem>,
    val listener: CardSelectionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context? = null
    /**
     * -1 matches no adapter position, so no radio button is checked until this holds a row index.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context.also { context = it })
        return CvvViewHolder(
            context = context!!,
            payment = payment,
            items = items,
            itemView = inflater.inflate(R.layout.item_card, parent, false)!!
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val cvvViewHolder = holder as CvvViewHolder
        val cardItem = items[position]
        val cardContext = context!!
        // Binding requires a non-null listener, since the !! throws on null.
        val cardSelectionListener = listener!!

        with(cvvViewHolder.itemView) {

            val isCvvVisible = cvvViewHolder.payment.flags.cvvAddidional!!
                    && !cvvViewHolder.payment.flags.threeDsOnly!!

            if (isCvvVisible) {
                findViewById<ImageView>(R.id.cancel).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.cancel).setOnClickListener(PaymentClickListener(cvvViewHolder, cardSelectionListener, cardItem))
            }

            findViewById<EditText>(R.id.velneto_form_cvv_tokenize).text.also {
                findViewById<TextView>(R.id.text_pan).text = cardContext.resources.getString(R.string.name, "")
                findViewById<RadioButton>(R.id.radio_button).setOnClickListener(CardRadioListener.clickListener)
                // The watcher stored on the holder is removed before a new one is added, so a
                // recycled row stops reporting CVV edits for the card it showed before instead of
                // stacking another watcher per bind.
                findViewById<EditText>(R.id.velneto_form_cvv_tokenize)?.removeTextChangedListener(cvvViewHolder.cvvWatcher)
                findViewById<EditText>(R.id.velneto_form_cvv_tokenize)?.addTextChangedListener(
                    CvvTextWatcher(
                        cvvViewHolder,
                        cardItem,
                        cardSelectionListener,
                        cardContext
                    ).also { cvvViewHolder.cvvWatcher = it }
                )
                setOnClickListener(CardSelectListener(it, cvvViewHolder, cardSelectionListener, cardItem))
                // Each row is set explicitly: with selectedPosition 2, only position 2 is checked,
                // and every other row is unchecked, clearing state left by recycling.
                findViewById<RadioButton>(R.id.radio_button).isChecked = (selectedPosition == position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
