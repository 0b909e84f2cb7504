/*
 * Accepting sets every owned item of the shared Google vector, but only while Google consent is
 * enabled.
 */
package handler

import google.GoogleConsent

/** Links the TCF screen to the stored preferences and the app's callback. */
class CmpHandler(val preferences: Any?, val callback: Any?) {
    fun acceptGoogleConsent() {
        if (GoogleConsent.isEnabled) GoogleConsent.vector.setAllOwnedItems()
    }
}
