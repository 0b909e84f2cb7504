/*
 * Supplies one row per payment-method label and picks each row's logo by comparing the label with
 * string resources. For the installments row it starts a java.util.Timer whose SlideshowTask
 * cycles through imageResIds by posting LogoFadeRunnable work to the activity's UI thread.
 * imageResIds is rebuilt from brands on every getView call, so the adapter and those tasks share
 * that list and slideshowTimer. The activity must be non-null for the slideshow to run.
 */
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
 * Both activity and context take a PaymentSelectorActivity; context is force-unwrapped for
 * ArrayAdapter, which uses R.layout.listview_item and fills R.id.bank from labels.
 */
class BrandAdapter(
    activity: PaymentSelectorActivity?,
    context: PaymentSelectorActivity?,
    labels: ArrayList<String>,
    brands: ArrayList<String>
) : ArrayAdapter<String>(context!!, R.layout.listview_item, R.id.bank, labels) {
    val activity: PaymentSelectorActivity?
    lateinit var rowView: View
    val methodLabels: ArrayList<String>
    val imageResIds = ArrayList<Int>()
    val brands: ArrayList<String>
    /** The installments row's slideshow timer; a redraw of the row replaces it. */
    var slideshowTimer: Timer? = null
    /**
     * Inflates a fresh row on every call, ignoring convertView, and keeps it in rowView before
     * filling it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rowView = inflater.inflate(R.layout.listview_item, null)

        // Each brand adds the id found for the lowercased name cc_animation_<brand>, which is 0
        // when getIdentifier finds none. A name containing MASTERCARD, VISA or AMEX also adds that
        // fixed drawable, so brands [VISA] gives two entries.
        imageResIds.clear()
        for (brand in brands) {
            val imageResId =
                context!!.resources.getIdentifier(
                    ("cc_animation_" + brand).lowercase(
                        Locale.getDefault()
                    ), "drawable", context!!.packageName
                )
            imageResIds.add(imageResId)
            if (brand.contains("MASTERCARD")) {
                imageResIds.add(R.drawable.cc_animation_mastercard)
            }
            else if (brand.contains("VISA")) {
                imageResIds.add(R.drawable.cc_animation_visa)
            }
            else if (brand.contains("AMEX")) {
                imageResIds.add(R.drawable.cc_animation_amex)
            }
        }
        // methodLabels is the same list that was passed to ArrayAdapter, so position indexes it
        // directly.
        val label = methodLabels[position]
        // The first matching label resource wins; a label matching none leaves the logo as
        // inflated.
        if (label == context!!.resources.getString(R.string.credit_card_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.cc))
        } else if (label == context!!.resources.getString(R.string.installments_cc_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.maxWidth = 50
            // Stopping the earlier timer before creating a new one keeps earlier slideshows from
            // still posting fades.
            slideshowTimer?.cancel()
            val timer = Timer()
            slideshowTimer = timer
            val position = Ref.IntRef()
            position.element = 0
            if (!brands.isEmpty()) {
                // Starts at once and repeats every 3000 ms, matching the three-second fade in
                // LogoFadeRunnable. With no brands nothing is scheduled, though the new timer
                // stays assigned.
                timer.schedule(SlideshowTask(this, logo, position), 0L, 3000L)
            }
        } else if (label == context!!.resources.getString(R.string.ideal_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.ideal))
        } else if (label == context!!.resources.getString(R.string.bancontact_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.bancontact))
        } else if (label == context!!.resources.getString(R.string.marketPlace_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.marketplace))
        } else if (label == context!!.resources.getString(R.string.cashU_value)) {
            val logo = rowView.findViewById<ImageView>(R.id.logo_selector)
            logo!!.setImageDrawable(context!!.resources.getDrawable(R.drawable.cashu))
        }
        val textView = rowView.findViewById<TextView>(R.id.bank)
        textView.text = label
        return rowView
    }

    /**
     * methodLabels and the adapter's backing array are the same list.
     */
    init {
        this.activity = activity
        methodLabels = labels
        this.brands = brands
    }
}
