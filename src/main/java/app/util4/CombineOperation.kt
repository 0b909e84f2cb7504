/*
 * Each instance is a Function2 whose single step is fixed by kind, with one shared instance per
 * kind in the companion object.
 */
package app.util4

import kotlinx.coroutines.ThreadContextElement
import kotlin.jvm.internal.Lambda

// Two-argument fold step; kind selects counting, finding the first match, or passing the state through
class CombineOperation(arity: Int, val kind: Int) :
    Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    override fun invoke(acc: Any?, element: Any?): Any? {
        return when (kind) {
            0 -> {
                if (element !is ThreadContextElement<*>) return acc
                // A non-Int accumulator counts as 1. An accumulator of 0 is replaced by the
                // element itself; otherwise 2 becomes 3.
                val accCount = acc as? Int ?: 1
                if (accCount == 0) element else accCount + 1
            }

            // Keeps a non-null accumulator, else the element if it is a ThreadContextElement, else
            // null. A non-null accumulator of another type throws ClassCastException.
            1 -> (acc as ThreadContextElement<*>? ?: element as? ThreadContextElement<*>)
            else -> acc as ThreadState?
        }
    }
    companion object  {
        @JvmField
        val INSTANCE_SUM = CombineOperation(2, 0)
        @JvmField
        val INSTANCE_FIRST = CombineOperation(2, 1)
        @JvmField
        val INSTANCE_SELECT = CombineOperation(2, 2)
    }
}
