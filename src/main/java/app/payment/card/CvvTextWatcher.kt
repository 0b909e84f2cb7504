/*
 * After each edit, reads the length of the row's CVV field. At exactly three characters it turns
 * the text green and passes the card's index in the holder's items, the card and the entered text
 * to onCardSelected. At any other length it turns the text red and disables the pay button of the
 * listener's activity, cast to PaymentActivity.
 */
package app.payment.card

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.velneto.payment.PaymentActivity
import com.velneto.payment.R
import listener.CardSelectionListener
import model.CardItem

class CvvTextWatcher(
    val holder: CvvViewHolder,
    val item: CardItem,
    val listener: CardSelectionListener,
    val context: Context
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A complete CVV has three digits; anything else disables the pay action
        if (holder.itemView.findViewById<EditText>(R.id.velneto_form_cvv_tokenize)?.length() == 3) {
            holder.itemView.findViewById<EditText>(R.id.velneto_form_cvv_tokenize)
                ?.setTextColor(ContextCompat.getColor(context, R.color.GreenTransaction))
            // indexOf returns the first equal entry, or -1 if the item is no longer in the list.
            listener.onCardSelected(
                holder.items.indexOf(item),
                item,
                s.toString()
            )
        } else {
            holder.itemView.findViewById<EditText>(R.id.velneto_form_cvv_tokenize)
                ?.setTextColor(ContextCompat.getColor(context, R.color.Red))
            (listener.activity as PaymentActivity).payButton?.isEnabled = false
        }
    }
}
