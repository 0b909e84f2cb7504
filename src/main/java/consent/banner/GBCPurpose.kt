/*
 * Pairs a consent purpose id with its banner; either may be null.
 */
package consent.banner

data class GBCPurpose(
    @JvmField val id: Int?,
    @JvmField val banner: Banner?,
)
