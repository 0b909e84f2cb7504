package I4

import java.io.ByteArrayOutputStream

/** An immutable byte string: m() its size, r() writes it to a buffer. */
class j_2(private val data: ByteArray) {
    fun m(): Int = data.size

    fun r(buffer: g) {
        for (byte in data) buffer.V(byte.toInt() and 0xff)
    }
}

/** A growable byte buffer: V() appends one byte. */
class g {
    @JvmField
    val out = ByteArrayOutputStream()

    fun V(b: Int) {
        out.write(b)
    }
}
