// Stand-in for com.inmobi.cmp.core.model.Vector (InMobi Choice CMP, not served here): a 1-based
// bit set of consent ids, as the TCF consent string holds them.
package com.inmobi.cmp.core.model

import java.util.TreeSet

class Vector {
    private val ids = TreeSet<Int>()

    /** Highest id the vector covers; set ids above it extend it. */
    var bitLength = 0

    fun set(id: Int) {
        ids.add(id)
        if (id > bitLength) bitLength = id
    }

    fun unset(id: Int) {
        ids.remove(id)
    }

    fun unset(keys: Collection<Int>) {
        ids.removeAll(keys.toSet())
    }

    operator fun contains(id: Int) = id in ids

    fun getKeys(): Set<Int> = TreeSet(ids)

    fun setAllOwnedItems() {
        for (id in 1..bitLength) ids.add(id)
    }

    fun unsetAllOwnedItems() {
        ids.clear()
    }

    /** Calls action(value, id) for every id from 1 to bitLength. */
    fun forEach(action: (Boolean, Int) -> Unit) {
        for (id in 1..bitLength) action(id in ids, id)
    }
}
