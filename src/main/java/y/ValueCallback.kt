/*
 * Implementers receive one value through c, which may be null.
 */
package y

/** A callback that takes one [V.CallbackValue] value. */
interface ValueCallback {
    fun c(value: V.CallbackValue?)
}
