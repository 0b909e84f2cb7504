package F0

/** Supplies one value on demand. */
interface ValueProvider {
    fun get(): Any
}

/** Holds one object (b) for a numbered job. */
class ValueHolder(@JvmField val b: Any?, @JvmField val kind: Int)
