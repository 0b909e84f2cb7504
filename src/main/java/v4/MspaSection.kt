package v4

/** Text shown for a section. */
class MspaBanner(var description: String? = null)

/** One choice inside a section. */
class MspaItem(var id: Int? = null, var label: String? = null, var enabled: Boolean? = null, var value: Any? = null)

/** One US-privacy consent section: ids 1-4, 5 (its items are rows) and 6 make the screen's groups. */
class MspaSection(
    var id: Int? = null,
    var enabled: Boolean? = null,
    var value: Any? = null,
    var banner: MspaBanner? = null,
    var items: List<MspaItem>? = null,
)
