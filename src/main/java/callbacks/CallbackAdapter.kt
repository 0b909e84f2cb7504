/*
 * Function object that passes its nullable argument unchanged to the wrapped function. kind
 * defaults to 0 and plays no part in the call.
 */
package callbacks

import com.inmobi.cmp.core.model.mspa.USRegulationData

/** Hands the saved US-privacy data on to a function or another adapter; kind tags the caller. */
class CallbackAdapter(private val target: (USRegulationData?) -> Unit, val kind: Int = 0) : (USRegulationData?) -> Unit {
    override fun invoke(data: USRegulationData?) = target(data)
}
