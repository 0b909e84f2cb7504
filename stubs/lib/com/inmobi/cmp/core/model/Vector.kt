// Stand-in for com.inmobi.cmp.core.model.Vector (InMobi Choice CMP, not served here): a 1-based
// bit set of consent ids, as the TCF consent string holds them.
package com.inmobi.cmp.core.model

import java.util.TreeMap
import java.util.TreeSet

class Vector {
    /** Every id the vector has been given, with its bit: unset keeps the id, as false. */
    val map = TreeMap<Int, Boolean>()

    /** Highest id the vector covers; set ids above it extend it. */
    var bitLength = 0

    fun set(id: Int) {
        map[id] = true
        if (id > bitLength) bitLength = id
    }

    fun unset(id: Int) {
        map[id] = false
    }

    fun unset(keys: Collection<Int>) {
        keys.toSet().forEach { map[it] = false }
    }

    operator fun contains(id: Int) = map[id] == true

    operator fun get(id: Int) = contains(id)

    fun getKeys(): Set<Int> = map.filterValues { it }.keys.toCollection(TreeSet())

    fun setAllOwnedItems() {
        for (id in 1..bitLength) map[id] = true
    }

    fun unsetAllOwnedItems() {
        map.clear()
    }

    /** Calls action(value, id) for every id from 1 to bitLength. */
    fun forEach(action: (Boolean, Int) -> Unit) {
        for (id in 1..bitLength) action(contains(id), id)
    }
}
