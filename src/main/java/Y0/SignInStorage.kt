/*
 * Reads the saved default sign-in account and options from an app-private SharedPreferences file
 * through one process-wide instance. Both getters return null when nothing is stored, and they do
 * not take lock.
 */
package Y0

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * The sign-in account store that app.core.Dispatcher kind 0 wraps: savedDefaultAccount() the saved
 * default account, savedDefaultOptions() the saved default sign-in options, both as stored text (null when none).
 */
class SignInStorage private constructor(context: Context) {
    @JvmField
    val lock: Lock = ReentrantLock()
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)

    fun savedDefaultAccount(): String? = prefs.getString("defaultGoogleSignInAccount", null)

    fun savedDefaultOptions(): String? = prefs.getString("defaultGoogleSignInOptions", null)

    companion object {
        private var instance: SignInStorage? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): SignInStorage {
            // Synchronized so that concurrent first calls build a single instance. Keeping the
            // application context means the singleton never holds on to an Activity.
            return instance ?: SignInStorage(context.applicationContext).also { instance = it }
        }
    }
}
