package app.payment.card

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import model.CardInfo
import model.CardItem

/**
 * Shares the adapter's item list so the CVV watcher can find a card's position when the CVV is
 * edited.
 */
class CvvViewHolder(
    val payment: CardInfo,
    itemView: View,
    val items: ArrayList<CardItem>,
    context: Context
) :
    RecyclerView.ViewHolder(itemView) {
    /** The CVV watcher of the card bound last, removed when the row is bound again. */
    var cvvWatcher: CvvTextWatcher? = null
}
