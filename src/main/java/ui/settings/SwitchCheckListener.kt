/*
 * Reacts to a switch toggle by saving the new state in its item and notifying the owning adapter's
 * callback. It then sets the adapter's switch view text, which is empty when that view is checked
 * or the item hides its tag, and shows the label otherwise.
 */
package ui.settings

import android.widget.CompoundButton

class SwitchCheckListener(val item: SwitchItem, val owner: SwitchAdapter, val label: String) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The item is updated first so the callback receives it with the new state.
        item.isChecked = isChecked
        owner.callback.onSwitchChanged(item)
        owner.switchView.text = if (owner.switchView.isChecked || !item.showTag) "" else label
    }
}
