package D1

import android.content.Context

/** The sign-in app instance that app.core.Dispatcher kind 10 starts the token refresher for. */
class h(@JvmField val a: Context, @JvmField val b: String) {
    private var deleted = false

    /** Fails once the app instance has been deleted. */
    fun a() {
        check(!deleted) { "FirebaseApp was deleted" }
    }
}

/** A network failure of the sign-in service. */
class l_2(message: String) : Exception(message)
