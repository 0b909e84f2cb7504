/*
 * Base class for heap elements: subclasses supply compareTo, and each node stores its owning
 * MinHeap and its slot in it.
 */
package k4

import app.util4.MinHeap

/**
 * A node of app.util4.MinHeap: it knows the heap that holds it (owner(), set by setOwner) and its index
 * there (index, -1 when in no heap). Nodes order themselves.
 */
abstract class HeapNode : Comparable<HeapNode> {
    @JvmField
    var index: Int = -1

    private var heap: MinHeap? = null

    fun owner(): MinHeap? = heap

    fun setOwner(heap: MinHeap?) {
        this.heap = heap
    }
}
