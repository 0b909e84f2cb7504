/*
 * Reads image headers big-endian: readUInt16 takes the high byte first, and skip returns how many
 * bytes it skipped.
 */
package L

/** Big-endian reader of image headers, as app.core.Dispatcher implements it over a stream. */
interface HeaderReader {
    fun readUInt16(): Int
    fun readByte(): Int
    fun skip(n: Long): Long
}
