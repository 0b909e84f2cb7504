/*
 * Reads a whole reader into one string, and turns text into fixed-length byte token ids for the
 * model.
 */
package app.barcode

import java.io.BufferedReader

/**
 * Text helpers of the HTTPS client and the text model.
 */
object TextTools {
    /** Length of a vectorised text, the model's sequence length. */
    private const val SEQUENCE_LENGTH = 128

    /** The whole remaining text of the reader, lines joined with "\n". */
    @JvmStatic
    fun readFully(reader: BufferedReader): String {
        val sb = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            // Separators go only between lines, so there is no trailing newline and the reader's
            // own line endings are dropped.
            if (sb.isNotEmpty()) sb.append('\n')
            sb.append(line)
            line = reader.readLine()
        }
        return sb.toString()
    }

    /** The text's UTF-8 bytes as token ids (0..255), cut or padded with 0 to 128 entries. */
    @JvmStatic
    fun indicesOf(text: String?): IntArray {
        val result = IntArray(SEQUENCE_LENGTH)
        val bytes = (text ?: "").toByteArray(Charsets.UTF_8)
        for (i in 0 until Math.min(bytes.size, SEQUENCE_LENGTH)) {
            // Masking maps signed bytes to 0..255, so é becomes 195 and 169; bytes past 128 are
            // cut, even mid-character.
            result[i] = bytes[i].toInt() and 0xff
        }
        return result
    }
}
