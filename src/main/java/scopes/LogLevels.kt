/*
 * Subtracts one for scopes 1 to 5, so 1 gives 0 and 5 gives 4. Zero, negative values and anything
 * above 5 give -1.
 */
package scopes

/**
 * Request scopes of the payment gateway client (BarcodeWriter.sendRequest): scope 1..5 selects
 * the callback type 0..4 (execute, card BIN ranges, payment result, buy-now, APN payment); any
 * other scope answers -1, a plain JSON callback.
 */
object LogLevels {
    @JvmStatic
    fun indexOf(scope: Int): Int = if (scope in 1..5) scope - 1 else -1
}
