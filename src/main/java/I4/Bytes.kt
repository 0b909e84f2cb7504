/*
 * Copies an immutable byte string into a growable ByteArrayOutputStream, one byte at a time.
 */
package I4

import java.io.ByteArrayOutputStream

/** An immutable byte string: size() its size, writeTo() writes it to a buffer. */
class ImmutableBytes(private val data: ByteArray) {
    fun size(): Int = data.size

    fun writeTo(buffer: ByteBuilder) {
        // Masking turns each signed byte into 0..255, so -1 becomes 255 before write keeps its low
        // eight bits.
        for (byte in data) buffer.write(byte.toInt() and 0xff)
    }
}

/** A growable byte buffer: write() appends one byte. */
class ByteBuilder {
    @JvmField
    val out = ByteArrayOutputStream()

    fun write(b: Int) {
        out.write(b)
    }
}
