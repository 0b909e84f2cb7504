package L

/** Big-endian reader of image headers, as app.core.Dispatcher implements it over a stream. */
interface HeaderReader {
    fun a(): Int
    fun j(): Int
    fun skip(n: Long): Long
}
