/*
 * Names and values alternate, so 3 headers need 6 slots, hence initialCapacity * 2.
 */
package Q

/** Builder of an HTTP header list: namesAndValues holds names and values alternately. */
class HeadersBuilder(initialCapacity: Int) {
    @JvmField
    val namesAndValues: MutableList<String> = ArrayList(initialCapacity * 2)
}
