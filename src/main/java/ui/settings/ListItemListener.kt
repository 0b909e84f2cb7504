/*
 * ItemAdapter calls only onVendorUpdate, once the item's enabled already holds the new state.
 */
package ui.settings

/** Told when a row of an ItemAdapter is toggled. */
interface ListItemListener {
    fun onVendorUpdate(listItem: ListItem)
    fun onItemChanged(listItem: ListItem)
}
