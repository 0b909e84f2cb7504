/*
 * Steps through chars from start toward end by step, including end. nextValue holds the code of
 * the char to return next, and hasNextFlag turns false once end has been returned.
 */
package text.ranges

class CharProgressionIterator(start: Char, val end: Char, val step: Int) : Iterator<Char> {
    var hasNextFlag: Boolean = if (step > 0) start <= end else start >= end
    var nextValue: Int = if (hasNextFlag) start.code else end.code

    override fun hasNext(): Boolean = hasNextFlag

    override fun next(): Char {
        val value = nextValue
        // Iteration ends only when a value equals end exactly, so end must be reachable in whole
        // steps; 'a' to 'e' by 2 yields a, c, e.
        if (value == end.code) {
            if (!hasNextFlag) throw NoSuchElementException()
            hasNextFlag = false
        } else {
            nextValue += step
        }
        return value.toChar()
    }
}
