package k4

/**
 * A node of app.util4.MinHeap: it knows the heap that holds it (a(), set by d) and its index
 * there (b, -1 when in no heap). Nodes order themselves.
 */
abstract class S : Comparable<S> {
    @JvmField
    var b: Int = -1

    private var heap: T_2? = null

    fun a(): T_2? = heap

    fun d(heap: T_2?) {
        this.heap = heap
    }
}
