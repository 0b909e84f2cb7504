package L

/** Big-endian reader of image headers, as app.core.Dispatcher implements it over a stream. */
interface j_2 {
    fun a(): Int
    fun j(): Int
    fun skip(n: Long): Long
}
