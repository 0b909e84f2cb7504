/*
 * Each iteration makes a fresh iterator, so the range can be walked any number of times.
 */
package text.ranges

/**
 * The chars from first to last, step 1; empty when first is after last.
 */
open class CharProgression(val first: Char, val last: Char) : Iterable<Char> {
    override fun iterator(): Iterator<Char> = CharProgressionIterator(first, last, 1)
}
