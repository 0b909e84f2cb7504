package ui.settings

/**
 * One switch row: its state, and whether its label shows while the switch is off.
 */
class SwitchItem(var isChecked: Boolean, val showTag: Boolean)
