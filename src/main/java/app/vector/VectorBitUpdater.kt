package app.vector

import com.inmobi.cmp.core.model.Vector
import kotlin.jvm.internal.Lambda

// Sets or clears the bit for an id. Mode 0 always does so, mode 1 only for ids already in the
// vector's map, any other mode only for ids the vector does not contain yet.
class VectorBitUpdater(val mode: Int, val vector: Vector) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    override fun invoke(id: Any?, state: Any?) {
        when (mode) {
            0 -> {
                // id may be any Number and is truncated by toInt(); a non-Number id or non-Boolean
                // state throws ClassCastException.
                val value = (id as Number).toInt()
                val stateBit = state as Boolean
                if (stateBit) vector.set(value) else vector.unset(value)
            }
            1 -> {
                val value = (id as Number).toInt()
                val stateBit = state as Boolean
                // Ids that are not keys of the map are ignored, so this mode never adds a new id.
                if (vector.map.containsKey(value)) {
                    if (stateBit) vector.set(value) else vector.unset(value)
                }
            }
            else -> {
                val value = (id as Number).toInt()
                val stateBit = state as Boolean
                // An id the vector already contains is left unchanged.
                if (!vector.contains(value)) {
                    if (stateBit) vector.set(value) else vector.unset(value)
                }
            }
        }
    }
}
