/*
 * Groups language, a main banner and purposes; every field has a default.
 */
package consent.banner

data class GBCPurposeResponse(
    @JvmField val language: String? = "",
    @JvmField val banner: Banner = Banner(),
    @JvmField val purposes: List<GBCPurpose> = emptyList(),
)
