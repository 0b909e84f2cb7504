/*
 * Parses a purpose restriction written as purpose id, dash, restriction type, and lists the TCF
 * field bit widths. Six bits allow purpose ids up to 63, and sixteen bits allow vendor ids up to
 * 65535.
 */
package app.consent

/** Fields of the TCF v2 publisher restrictions. */
enum class ConsentStringKeys { PURPOSE_ID, RESTRICTION_TYPE, NUM_ENTRIES, VENDOR_ID }

/** Bit widths of the TCF v2 fields. */
object ConsentFieldLengths {
    @JvmField
    val values = mapOf(
        ConsentStringKeys.PURPOSE_ID to 6,
        ConsentStringKeys.RESTRICTION_TYPE to 2,
        ConsentStringKeys.NUM_ENTRIES to 12,
        ConsentStringKeys.VENDOR_ID to 16,
    )
}

class RestrictionType(val id: Int)

class PurposeRestriction(val purposeId: Int, val restrictionType: RestrictionType)

/** Reads a restriction hash "<purposeId>-<restrictionType>". */
fun parse(hash: String): PurposeRestriction {
    val parts = hash.split("-")
    if (parts.size != 2) throw ConsentException("Invalid purpose restriction hash: $hash")
    /**
     * For example, 3-1 gives purpose 3 with type 1, and a non-numeric part makes toInt throw
     * NumberFormatException.
     */
    return PurposeRestriction(parts[0].toInt(), RestrictionType(parts[1].toInt()))
}
