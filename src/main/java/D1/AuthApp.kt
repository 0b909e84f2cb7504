package D1

import android.content.Context

/** The sign-in app instance that app.core.Dispatcher kind 10 starts the token refresher for. */
class AuthApp(@JvmField val context: Context, @JvmField val name: String) {
    /** The check that the instance is not deleted; nothing deletes it here. */
    fun checkNotDeleted() {
    }
}

/** A network failure of the sign-in service. */
class AuthNetworkException(message: String) : Exception(message)
