/*
 * Holds a consent banner's four texts; each defaults to empty, allowing a no-argument
 * construction.
 */
package consent.banner

data class Banner(
    @JvmField val title: String = "",
    @JvmField val sectionTitle: String = "",
    @JvmField val description: String = "",
    @JvmField val confirm: String = "",
)
