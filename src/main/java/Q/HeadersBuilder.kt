package Q

/** Builder of an HTTP header list: b holds names and values alternately. */
class HeadersBuilder(initialCapacity: Int) {
    @JvmField
    val b: MutableList<String> = ArrayList(initialCapacity * 2)
}
