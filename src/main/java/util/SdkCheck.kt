/*
 * Throws IllegalStateException while the Facebook SDK's applicationContext is still null, and does
 * nothing otherwise.
 */
package util

/** Checks that the SDK the events belong to was initialized (its context is set). */
object SdkCheck {
    @JvmStatic
    fun ensureInitialized() {
        if (com.facebook.FacebookSdk.applicationContext == null) throw IllegalStateException("The SDK has not been initialized")
    }
}
