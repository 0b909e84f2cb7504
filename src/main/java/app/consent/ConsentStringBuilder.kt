/*
 * Builds a consent bit string by changing a shared string reference in one of two ways chosen by
 * mode. Mode 0 overwrites one character of the existing string with '1' or '0'. Any other mode
 * appends a restriction block: the purpose id, the restriction type, an entry count, then the
 * vendor ids grouped into runs. Each call reads and replaces bits.element, so calls made with the
 * same Ref build on each other's output.
 */
package app.consent

import app.binary.BinaryEncoder
import kotlin.jvm.internal.Ref

// Mode 0 sets a single flag bit; other modes append a publisher restriction entry.
internal class ConsentStringBuilder(
    private val bits: Ref.ObjectRef<String>?,
    private val mode: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                val index = (p1 as Number).toInt()
                val value = p2 as Boolean
                // The index is 1-based, and 0, negatives and anything past the string length are
                // silently ignored; for a 5-character string, index 5 sets the last character and
                // 6 changes nothing.
                if (index <= 0 || index > bits!!.element.lastIndex + 1) return
                val builder = StringBuilder(bits.element)
                builder.setCharAt(index - 1, if (value) '1' else '0')
                bits.element = builder.toString()
            }
            else -> {
                val hash = p1 as String
                val vendorIds = p2 as Set<Int>
                val restriction = parse(hash)
                val withPurposeId = bits!!.element + BinaryEncoder.encode(restriction.purposeId, ConsentFieldLengths.values[ConsentStringKeys.PURPOSE_ID] ?: 0)
                bits.element = withPurposeId
                bits.element = withPurposeId + BinaryEncoder.encode(restriction.restrictionType.id, ConsentFieldLengths.values[ConsentStringKeys.RESTRICTION_TYPE] ?: 0)
                // Runs are found by comparing neighbours, so the ids must be in ascending order.
                val list = if (vendorIds.size <= 1) vendorIds.toList() else vendorIds.toList().sorted()
                var setIds = ""
                var numEntries = 0
                var i = 0
                // first id of the run of consecutive ids being collected, 0 while none is open
                var start = 0
                while (i < list.size) {
                    val end = list[i]
                    if (start == 0) {
                        numEntries++
                        start = end
                    }
                    // The run grows while the next id is at most one higher; for example [3,4,5,9]
                    // gives a range entry 1+3+5 and a single entry 0+9, with numEntries 2.
                    if (i != list.size - 1 && list[i + 1] <= end + 1) {
                        i++
                        continue
                    }
                    val isRange = if (end != start) "1" else "0"
                    var entry = setIds + isRange
                    entry += BinaryEncoder.encode(start, ConsentFieldLengths.values[ConsentStringKeys.VENDOR_ID] ?: 0)
                    if (end != start) entry += BinaryEncoder.encode(end, ConsentFieldLengths.values[ConsentStringKeys.VENDOR_ID] ?: 0)
                    setIds = entry
                    start = 0
                    i++
                }
                // The entry count is written ahead of the entries, so the loop has to finish first
                // to know it.
                val numEntriesPrefix = bits.element + BinaryEncoder.encode(numEntries, ConsentFieldLengths.values[ConsentStringKeys.NUM_ENTRIES] ?: 0)
                bits.element = numEntriesPrefix
                bits.element = numEntriesPrefix + setIds
            }
        }
    }
}
