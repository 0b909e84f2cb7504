package y4

import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset

// HTTP message pieces that app.core.Dispatcher carries: the response body, its media type, the
// raw response and the request.

/** A response body: a caches its reader, e() is its byte source, c() its media type. */
class F_2(private val source: InputStream, private val mediaType: r_2?) : Closeable {
    @JvmField
    var a: Reader? = null

    fun e(): InputStream = source

    fun c(): r_2? = mediaType

    override fun close() {
        source.close()
    }
}

/** A media type: c is its charset name, or null. */
class r_2(@JvmField val c: String?)

/** Reads a byte source as text in the given charset. */
class E_2(source: InputStream, charset: Charset) : InputStreamReader(source, charset)

/** A raw HTTP response: c() is true for a 2xx code. */
class D_2(@JvmField val code: Int) {
    fun c(): Boolean = code in 200..299
}

/** An HTTP request: e holds its tags by type. */
class z_2(@JvmField val e: Map<Class<*>, Any?>)
