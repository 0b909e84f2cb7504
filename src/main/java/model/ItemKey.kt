package model

/** Id and label of one row of a consent list. */
data class ItemKey(val id: Int, val label: String)
