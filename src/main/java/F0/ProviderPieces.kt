/*
 * ValueHolder carries a nullable value with its job number, and ValueProvider produces values on
 * request.
 */
package F0

/** Supplies one value on demand. */
interface ValueProvider {
    fun get(): Any
}

/** Holds one object (value) for a numbered job. */
class ValueHolder(@JvmField val value: Any?, @JvmField val kind: Int)
