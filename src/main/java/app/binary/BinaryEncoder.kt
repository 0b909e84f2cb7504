/*
 * encode(5, 6) gives 000101; padding never shortens values that need more bits.
 */
package app.binary

/** Zero-padded binary digits of a value, as the TCF consent string writes its fields. */
object BinaryEncoder {
    @JvmStatic
    fun encode(value: Int, bits: Int): String = Integer.toBinaryString(value).padStart(bits, '0')
}
