/*
 * Null is a no-op; only IOException from close() is swallowed, and other exceptions still
 * propagate.
 */
package util

import java.io.Closeable
import java.io.IOException

object StreamUtils {
    /** Closes the stream, if any, ignoring a failure to close. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
