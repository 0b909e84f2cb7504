package F0

/** Supplies one value on demand. */
interface b_2 {
    fun get(): Any
}

/** Holds one object (b) for a numbered job. */
class c_2(@JvmField val b: Any?, @JvmField val kind: Int)
