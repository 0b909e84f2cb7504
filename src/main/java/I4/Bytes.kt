package I4

import java.io.ByteArrayOutputStream

/** An immutable byte string: m() its size, r() writes it to a buffer. */
class ImmutableBytes(private val data: ByteArray) {
    fun m(): Int = data.size

    fun r(buffer: ByteBuilder) {
        for (byte in data) buffer.V(byte.toInt() and 0xff)
    }
}

/** A growable byte buffer: V() appends one byte. */
class ByteBuilder {
    @JvmField
    val out = ByteArrayOutputStream()

    fun V(b: Int) {
        out.write(b)
    }
}
