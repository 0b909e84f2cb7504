/*
 * Holds both references only; no listener is attached to switchView here.
 */
package ui.settings

import android.widget.CompoundButton

/**
 * Binds a switch row: the switch it shows, and the callback told of each change.
 */
class SwitchAdapter(val switchView: CompoundButton, val callback: Callback) {
    interface Callback {
        fun onSwitchChanged(item: SwitchItem)
    }
}
