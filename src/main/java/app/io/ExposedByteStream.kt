package app.io

import java.io.ByteArrayOutputStream

/**
 * A subclass of [ByteArrayOutputStream] that exposes the internal byte buffer.
 */
class ExposedByteStream(bufferSize: Int) : ByteArrayOutputStream(bufferSize) {
    /**
     * Live internal array, not a copy; only the first size() bytes are written data.
     */
    val buffer: ByteArray
        get() = buf
}
