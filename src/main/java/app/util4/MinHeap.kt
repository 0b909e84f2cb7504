/*
 * Keeps HeapNode objects in a binary min-heap over a growable array, ordered by compareTo. Every
 * move goes through swap, which rewrites each node's index, so remove finds a node's slot without
 * searching. owner marks whether a node currently sits in a heap. Size lives in a volatile field
 * that is read and written through SIZE_UPDATER.
 */
package app.util4

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import k4.HeapNode

// Array-backed binary min-heap; each node keeps its own index in the array
open class MinHeap {
    @Volatile
    private var _size = 0

    @JvmField
    var heap: Array<HeapNode?>? = null

    /**
     * Storage starts at 4 slots and doubles when full, so the fifth add copies the array to 8
     * slots.
     */
    fun add(node: HeapNode) {
        node.setOwner(this)
        var local = heap
        if (local == null) {
            local = arrayOfNulls<HeapNode>(4)
            heap = local
        } else if (SIZE_UPDATER[this] >= local.size) {
            local = local.copyOf(SIZE_UPDATER[this] * 2)
            heap = local
        }
        val index = SIZE_UPDATER[this]
        SIZE_UPDATER[this] = index + 1
        local[index] = node
        node.index = index
        siftUp(index)
    }

    /**
     * Returns slot 0, the smallest node. It returns null when no array exists yet or the heap has
     * been emptied, since removeAt clears the vacated slot.
     */
    fun peek(): HeapNode? {
        return synchronized(this) { heap?.get(0) }
    }

    fun remove(node: HeapNode) {
        synchronized(this) {
            // A node whose owner is null is in no heap, so removing it a second time does nothing.
            if (node.owner() != null) {
                removeAt(node.index)
            }
        }
    }

    /**
     * Moves the last node into the vacated slot and then restores order: upward if it is smaller
     * than its parent, downward otherwise. The removed node ends in the old last slot. With 5
     * nodes, removeAt(1) swaps slots 1 and 4, reorders, then clears and returns slot 4.
     */
    fun removeAt(index: Int): HeapNode {
        val local = heap!!
        var i = index
        val newSize = SIZE_UPDATER[this] - 1
        SIZE_UPDATER[this] = newSize
        if (i < newSize) {
            this.swap(i, SIZE_UPDATER[this])
            val parent = (i - 1) / 2
            if (i > 0 && local[i]!!.compareTo(local[parent]!!) < 0) {
                this.swap(i, parent)
                this.siftUp(parent)
            } else {
                while (true) {
                    val leftChild = 2 * i + 1
                    if (leftChild >= SIZE_UPDATER[this]) {
                        break
                    }
                    val rightChild = leftChild + 1
                    var child = leftChild
                    if (rightChild < SIZE_UPDATER[this] &&
                        local[rightChild]!!.compareTo(local[leftChild]!!) < 0
                    ) {
                        child = rightChild
                    }

                    // Stops once the node is no larger than its smaller child, so equal keys are
                    // not swapped.
                    if (local[i]!!.compareTo(local[child]!!) <= 0) {
                        break
                    }

                    this.swap(i, child)
                    i = child
                }
            }
        }

        val result = local[SIZE_UPDATER[this]]!!
        result.setOwner(null)
        result.index = -1
        local[SIZE_UPDATER[this]] = null
        return result
    }

    fun siftUp(index: Int) {
        val local = heap!!
        var i = index

        while (i > 0) {
            var parent = (i - 1) / 2
            if (local[parent]!!.compareTo(local[i]!!) <= 0) {
                return
            } else {
                this.swap(i, parent)
                i = parent
            }
        }
    }

    fun swap(i: Int, j: Int) {
        val local = heap!!
        val first = local[j]!!
        val second = local[i]!!
        local[i] = first
        local[j] = second
        first.index = i
        second.index = j
    }

    companion object {
        /**
         * Index syntax calls the updater's get and set on this heap's _size field, which must stay
         * a volatile Int for newUpdater to accept it.
         */
        @JvmField
        val SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(
            MinHeap::class.java,
            "_size"
        )
    }
}
