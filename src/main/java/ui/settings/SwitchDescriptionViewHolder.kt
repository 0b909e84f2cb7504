/*
 * Holds the description text view of a settings row, plus the optional text color, size and
 * typeface given at construction. The lookup is asserted non-null, so a layout without that id
 * throws when the holder is built.
 */
package ui.settings

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.velbenor.lab.citybusnapoli.R

class SwitchDescriptionViewHolder(view: View, textColor: Int?, textSize: Int?, typeface: Typeface?) :
    RecyclerView.ViewHolder(view) {
    val descriptionView: TextView = itemView.findViewById<TextView>(R.id.tv_switch_description)!!

    val textColor = textColor
    val textSize = textSize
    val typeface = typeface
}
