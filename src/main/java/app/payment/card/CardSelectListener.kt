/*
 * Marks a saved card as chosen and reports it to the listener.
 */
package app.payment.card

import android.text.Editable
import android.view.View
import android.widget.RadioButton
import com.velneto.payment.R
import listener.CardSelectionListener
import model.CardItem

/** Tap on a saved-card row: the card becomes the chosen one, with the CVV typed in the row. */
class CardSelectListener(
    val cvv: Editable,
    val holder: CvvViewHolder,
    val listener: CardSelectionListener,
    val item: CardItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked = true
        // cvv is read at click time, so the latest typed text is sent; indexOf gives -1 if the
        // item has left the list.
        listener.onCardSelected(holder.items.indexOf(item), item, cvv.toString())
    }
}
