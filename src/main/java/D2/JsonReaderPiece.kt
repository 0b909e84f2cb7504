package D2

import com.google.gson.stream.JsonReader
import java.io.Reader

/** A JSON reader whose b is the lenient flag and V() the next token's code (10 = end of document). */
class JsonTokenReader(reader: Reader) : JsonReader(reader) {
    var b: Boolean
        get() = isLenient
        set(value) {
            isLenient = value
        }

    fun V(): Int = peek().ordinal + 1
}
