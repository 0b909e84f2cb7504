/*
 * Serves two screens with one listener chosen by mode, and casts the owner to whichever activity
 * each callback needs. onCardSelected marks the chosen row in the payment adapter and enables
 * paying only for a CVV of exactly three characters.
 */
package listener

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velneto.payment.PaymentActivity
import it.velbenor.lab.citybusnapoli.activity.PointOfSalesActivity
import model.CardItem

/**
 * Mode 25: a saved card chosen on PaymentActivity (with its CVV). Mode 22: the info window of a
 * point of sale tapped on PointOfSalesActivity's map, which opens the sheet with its details.
 */
class CardSelectionListener(owner: Any, val mode: Int) : GoogleMap.OnInfoWindowClickListener {
    /**
     * The cast happens at construction, so owner must be an Activity.
     */
    val activity: Activity = owner as Activity

    fun onCardSelected(position: Int, item: CardItem, cvv: String) {
        val payment = activity as PaymentActivity
        payment.adapter?.selectedPosition = position
        // "12" keeps the button off and "123" turns it on. The characters are not checked for
        // digits.
        payment.payButton?.isEnabled = cvv.length == 3
    }

    override fun onInfoWindowClick(marker: Marker) {
        (activity as PointOfSalesActivity).bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
