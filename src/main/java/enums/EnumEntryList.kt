/*
 * The provider is called on every access, and nothing is cached.
 */
package enums

/** The entries of an enum, read from its values() array. */
class EnumEntryList<E : Enum<E>>(private val provider: () -> Array<E>) {
    fun entryArray(): Array<E> = provider()
}
