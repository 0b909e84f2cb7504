package model

/**
 * The stored installation entry that RouteSelector.build checks for its required values.
 */
data class ConsentInfo(
    val id: String?,
    val registrationStatus: Int,
    val authToken: String?,
    val refreshToken: String?,
    val expiresInSecs: Long,
    val tokenCreationEpochInSecs: Long,
    val error: String?
)
