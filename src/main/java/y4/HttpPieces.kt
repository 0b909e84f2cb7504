/*
 * Plain holders with no parsing: HttpBody owns its stream and closes it, while ContentType,
 * RawResponse and HttpRequest only keep the values they were built with.
 */
package y4

import java.io.Closeable
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.nio.charset.Charset

// HTTP message pieces that app.core.Dispatcher carries: the response body, its media type, the
// raw response and the request.

/** A response body: reader caches its reader, source() is its byte source, contentType() its media type. */
class HttpBody(private val source: InputStream, private val mediaType: ContentType?) : Closeable {
    @JvmField
    var reader: Reader? = null

    fun source(): InputStream = source

    fun contentType(): ContentType? = mediaType

    override fun close() {
        // Closing the body closes the underlying stream; a cached reader is not closed separately.
        source.close()
    }
}

/** A media type: charset is its charset name, or null. */
class ContentType(@JvmField val charset: String?)

/** Reads a byte source as text in the given charset. */
class BodyReader(source: InputStream, charset: Charset) : InputStreamReader(source, charset)

/** A raw HTTP response: isSuccessful() is true for a 2xx code. */
class RawResponse(@JvmField val code: Int) {
    /**
     * The range is inclusive: 200 and 299 pass, 199 and 300 do not.
     */
    fun isSuccessful(): Boolean = code in 200..299
}

/** An HTTP request: tags holds its tags by type. */
class HttpRequest(@JvmField val tags: Map<Class<*>, Any?>)
