/*
 * Single shared function that accepts any value. It forwards the value only when it is
 * USRegulationData and a callback is registered; anything else is dropped without notice.
 */
package callbacks

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.core.model.mspa.USRegulationData

/** What the consent stand-in tells the app once the US-privacy sections are applied. */
object ConsentCallback {
    @JvmStatic
    val onSectionsApplied: (Any?) -> Unit = { data ->
        if (data is USRegulationData) ChoiceCmp.callback?.onReceiveUSRegulationsConsent(data)
    }
}
