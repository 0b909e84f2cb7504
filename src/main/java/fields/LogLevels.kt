/*
 * ordinalOf returns its argument unchanged, so field 5 sits at position 5.
 */
package fields

/** Position of a GPP field number in the US-National field order (they are the same order). */
object LogLevels {
    @JvmStatic
    fun ordinalOf(field: Int) = field
}
