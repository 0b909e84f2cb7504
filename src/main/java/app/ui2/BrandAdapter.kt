package app.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velneto.payment.PaymentSelectorActivity
import com.velneto.payment.R
import java.util.Locale
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Each row shows a payment method label, with a logo chosen by comparing that label to string
 * resources.
 */
class BrandAdapter(
    activity: PaymentSelectorActivity?,
    context: PaymentSelectorActivity?,
    array: ArrayList<String>,
    brands: ArrayList<String>
) : ArrayAdapter<String>(context!!, R.layout.listview_item, R.id.bank, array) {
    val activity: PaymentSelectorActivity?
    lateinit var rowView: View
    val cardNames: ArrayList<String>
    val imageResIds = ArrayList<Int>()
    val brands: ArrayList<String>
    /** The installments row's slideshow timer; a redraw of the row replaces it. */
    var slideshowTimer: Timer? = null
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rowView = inflater.inflate(R.layout.listview_item, null)

        // A brand such as "VISA" is looked up as "cc_animation_visa". getIdentifier returns 0 when
        // no drawable has that name.
        imageResIds.clear()
        for (b in brands) {
            val imageResId =
                context!!.resources.getIdentifier(
                    ("cc_animation_" + b).lowercase(
                        Locale.getDefault()
                    ), "drawable", context!!.packageName
                )
            imageResIds!!.add(imageResId)
            // A brand containing one of these names adds a second entry, so it appears twice in
            // the slideshow order.
            if (b.contains("MASTERCARD")) {
                val id = R.drawable.cc_animation_mastercard
                imageResIds!!.add(id)
            }
            else if (b.contains("VISA")) {
                val id = R.drawable.cc_animation_visa
                imageResIds!!.add(id)
            }
            else if (b.contains("AMEX")) {
                val id = R.drawable.cc_animation_amex
                imageResIds!!.add(id)
            }
        }
        // cardNames is the same list that was passed to ArrayAdapter, so position indexes it
        // directly.
        val value = cardNames!![position]
        // Matching uses the localized strings, so the labels must equal those resource values
        // exactly.
        if (value == context!!.resources.getString(R.string.credit_card_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.cc))
        } else if (value == context!!.resources.getString(R.string.installments_cc_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            // Width is in pixels.
            logo!!.maxWidth = 50
            val logo1 = rowView.findViewById<ImageView>(R.id.logo_selector)
            slideshowTimer?.cancel()
            val timer = Timer()
            slideshowTimer = timer
            // The IntRef is shared with the task, which advances it on each tick.
            val position = Ref.IntRef()
            position.element = 0
            // With no brands there are no images to cycle, so no task is scheduled. A 3000 ms
            // period matches one fade cycle.
            if (!brands.isEmpty()) {
                timer.schedule(SlideshowTask(this, logo1, position), 0L, 3000L)
            }
        } else if (value == context!!.resources.getString(R.string.ideal_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.ideal))
        } else if (value == context!!.resources.getString(R.string.bancontact_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.bancontact))
        } else if (value == context!!.resources.getString(R.string.marketPlace_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.marketplace))
        } else if (value == context!!.resources.getString(R.string.cashU_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.cashu))
        }
        val textView = rowView.findViewById<TextView>(R.id.bank) as TextView
        textView.text = value
        return rowView
    }

    /**
     * cardNames and the adapter's backing array are the same list.
     */
    init {
        this.activity = activity
        cardNames = array
        this.brands = brands
    }
}
