/*
 * The set is empty and immutable, so every lookup in it finds nothing.
 */
package filters

/** Analytics origins whose user properties are not set. */
object Blocklist {
    @JvmField
    val blockedOrigins: Collection<String> = emptySet()
}
