package Q

/** Builder of an HTTP header list: b holds names and values alternately. */
class c_2(initialCapacity: Int) {
    @JvmField
    val b: MutableList<String> = ArrayList(initialCapacity * 2)
}
