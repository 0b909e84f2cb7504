/*
 * Forwards every result, null included, unchanged to the wrapped target function.
 */
package common

/** Hands a result on to a function. */
class CallbackWrapper(private val target: (Any?) -> Unit) : (Any?) -> Unit {
    override fun invoke(result: Any?) = target(result)
}
