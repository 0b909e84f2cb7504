/*
 * Process-wide state shared by the consent screens. enabled starts false and mspaConfig starts as
 * a new MspaConfig.
 */
package shared

import v4.MspaConfig

/**
 * State of the consent screens: whether the vendor list is shown, and the US-privacy (MSPA)
 * configuration they edit.
 */
object CmpState {
    @JvmStatic
    var enabled = false

    @JvmStatic
    var mspaConfig = MspaConfig()
}
