/*
 * Holds the label and divider views of a settings row with a switch, plus the optional text color,
 * size and typeface given at construction. Both lookups are asserted non-null, so a layout lacking
 * either id throws while the holder is being built.
 */
package ui.settings

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.velbenor.lab.citybusnapoli.R

class SwitchViewHolder(view: View, textColor: Int?, textSize: Int?, typeface: Typeface?) :
    RecyclerView.ViewHolder(view) {
    val labelView: TextView = itemView.findViewById<TextView>(R.id.tv_switch_label)!!
    val dividerView: View = itemView.findViewById<View>(R.id.item_divider)!!

    val textColor = textColor
    val textSize = textSize
    val typeface = typeface
}
