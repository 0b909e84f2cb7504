/*
 * Marker interfaces for ordered collections, plus a comparator that delegates to compareTo and so
 * throws whatever the values' own compareTo throws.
 */
package sorting

/** A collection kept in the order of a comparator. */
interface SortedCollection<E> : Collection<E>

/** A sorted collection that exposes its comparator. */
interface ComparatorSet<E> : SortedCollection<E> {
    val comparator: Comparator<in E>
}

/** Natural ordering of comparable values. */
object NaturalComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>) = a.compareTo(b)
}
