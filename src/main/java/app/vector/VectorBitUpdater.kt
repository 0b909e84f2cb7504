package app.vector

import com.inmobi.cmp.core.model.Vector
import kotlin.jvm.internal.Lambda

// Sets or clears the bit for an id. Mode 0 always does so, mode 1 only for ids already in the
// vector's map, any other mode only for ids the vector does not contain yet.
class VectorBitUpdater(val mode: Int, val vector: Vector) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                // p1 may be any Number and is truncated by toInt(); a non-Number p1 or non-Boolean
                // p2 throws ClassCastException.
                val value = (p1 as Number).toInt()
                val stateBit = p2 as Boolean
                if (stateBit) vector.set(value) else vector.unset(value)
            }
            1 -> {
                val value = (p1 as Number).toInt()
                val stateBit = p2 as Boolean
                // Ids that are not keys of the map are ignored, so this mode never adds a new id.
                if (vector.map.containsKey(value)) {
                    if (stateBit) vector.set(value) else vector.unset(value)
                }
            }
            else -> {
                val value = (p1 as Number).toInt()
                val stateBit = p2 as Boolean
                // An id the vector already contains is left unchanged.
                if (!vector.contains(value)) {
                    if (stateBit) vector.set(value) else vector.unset(value)
                }
            }
        }
    }
}
