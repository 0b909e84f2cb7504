/*
 * Each row is one SwitchCompat built in code; section rows take titleColor and fall back to
 * itemTextColor. Binding copies ListItem state into the switch, and the switch writes each change
 * back into that ListItem before calling onVendorUpdate.
 */
package ui.settings

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Toggle rows of a consent list. Toggling a row stores the new state in its ListItem and tells
 * the listener.
 */
class ItemAdapter(
    private val items: ArrayList<ListItem>,
    private val itemListener: ListItemListener,
    private val titleColor: Int?,
    private val itemTextColor: Int?,
    private val itemBackgroundColor: Int?,
    private val itemDividerColor: Int?,
    private val fontTypeface: Typeface?,
) : RecyclerView.Adapter<ItemAdapter.RowHolder>() {

    companion object {
        const val VIEW_TYPE_DATA_PURPOSE = 1
        const val VIEW_TYPE_DATA_PURPOSE_SECTION = 2
    }

    class RowHolder(val switch: SwitchCompat) : RecyclerView.ViewHolder(switch)

    override fun getItemCount() = items.size

    /**
     * The type picks the colour path in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val switch = SwitchCompat(parent.context)
        switch.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (if (viewType == VIEW_TYPE_DATA_PURPOSE_SECTION) titleColor ?: itemTextColor else itemTextColor)?.let { switch.setTextColor(it) }
        // A null colour or typeface leaves the switch's own default.
        itemBackgroundColor?.let { switch.setBackgroundColor(it) }
        fontTypeface?.let { switch.typeface = it }
        return RowHolder(switch)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        // Clearing the listener first matters for recycled holders: setting isChecked below would
        // otherwise fire the previous row's listener and write this state into that other
        // ListItem.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.text = item.key.label
        // A null enabled shows as off.
        holder.switch.isChecked = item.enabled == true
        holder.switch.setOnCheckedChangeListener { _, checked ->
            item.enabled = checked
            itemListener.onVendorUpdate(item)
        }
    }
}
