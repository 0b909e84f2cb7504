package ui.settings

import model.ItemKey

/** One toggle row of a consent list; type is one of ItemAdapter's view types. */
class ListItem(val key: ItemKey, var enabled: Boolean?, val type: Int)
