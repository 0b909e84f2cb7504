package y4

import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset

// HTTP message pieces that app.core.Dispatcher carries: the response body, its media type, the
// raw response and the request.

/** A response body: a caches its reader, e() is its byte source, c() its media type. */
class HttpBody(private val source: InputStream, private val mediaType: ContentType?) : Closeable {
    @JvmField
    var a: Reader? = null

    fun e(): InputStream = source

    fun c(): ContentType? = mediaType

    override fun close() {
        source.close()
    }
}

/** A media type: c is its charset name, or null. */
class ContentType(@JvmField val c: String?)

/** Reads a byte source as text in the given charset. */
class BodyReader(source: InputStream, charset: Charset) : InputStreamReader(source, charset)

/** A raw HTTP response: c() is true for a 2xx code. */
class RawResponse(@JvmField val code: Int) {
    fun c(): Boolean = code in 200..299
}

/** An HTTP request: e holds its tags by type. */
class HttpRequest(@JvmField val e: Map<Class<*>, Any?>)
