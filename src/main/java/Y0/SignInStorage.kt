package Y0

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * The sign-in account store that app.core.Dispatcher kind 0 wraps: b() the saved default account,
 * c() the saved default sign-in options, both as stored text (null when none).
 */
class SignInStorage private constructor(context: Context) {
    @JvmField
    val a: Lock = ReentrantLock()
    @JvmField
    val b: SharedPreferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)

    fun b(): String? = b.getString("defaultGoogleSignInAccount", null)

    fun c(): String? = b.getString("defaultGoogleSignInOptions", null)

    companion object {
        private var instance: SignInStorage? = null

        @JvmStatic
        @Synchronized
        fun a(context: Context): SignInStorage {
            return instance ?: SignInStorage(context.applicationContext).also { instance = it }
        }
    }
}
