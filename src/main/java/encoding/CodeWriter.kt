/*
 * Implementations draw the contents into a width-by-height BitMatrix, with ZXing hints such as
 * margin or error correction keyed by hint type.
 */
package encoding

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

/**
 * Renders a text as a barcode bit matrix; the format is given as an int code.
 */
interface CodeWriter {
    fun encode(contents: String, format: Int, width: Int, height: Int, hints: EnumMap<EncodeHintType, *>): BitMatrix
}
