/*
 * A family of credential holders, one subclass per sign-in method, each carrying only the token
 * fields that method needs. Every field is nullable, and nothing here checks or changes the
 * values.
 */
package auth

import com.google.android.gms.internal.firebase_auth_api.zzags

/**
 * A sign-in credential of one identity provider, as Utils.toZzags turns it into an assertion.
 */
abstract class AuthCredential

class EmailAuthCredential(val token: String?, val secret: String?) : AuthCredential()

class FacebookAuthCredential(val token: String?) : AuthCredential()

class TwitterAuthCredential(val token: String?, val secret: String?) : AuthCredential()

class GithubAuthCredential(val token: String?) : AuthCredential()

class PlayGamesAuthCredential(val token: String?) : AuthCredential()

/**
 * Besides its raw tokens and nonces, this class can carry a zzags already built, in cachedZzags.
 */
class OAuthCredential(
    val cachedZzags: zzags?,
    val idToken: String?,
    val accessToken: String?,
    val token: String?,
    val rawNonce: String?,
    val pendingToken: String?,
    val nonce: String?
) : AuthCredential()
