/*
 * Stateless static helpers that convert values between forms. They turn bytes into nullable
 * Booleans, task failures into messages, bit strings into vectors and nullable objects into parcel
 * records. Two argument checks throw IllegalArgumentException, and one helper maps credentials to
 * zzags values by their runtime type.
 */
package app.util

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzags
import com.google.android.gms.tasks.Task
import com.inmobi.cmp.core.model.Vector
import it.velbenor.lab.citybusnapoli.R
import auth.AuthCredential
import auth.EmailAuthCredential
import auth.FacebookAuthCredential
import auth.GithubAuthCredential
import auth.OAuthCredential
import auth.PlayGamesAuthCredential
import auth.TwitterAuthCredential
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import app.consent.ConsentException

object Utils {
    @JvmStatic
    fun byteToBoolean(value: Byte) = when {
        value.toInt() == 1 -> true
        value.toInt() == 0 -> false
        else -> null
    }

    @JvmStatic
    fun booleanToByte(value: Boolean?) = when (value) {
        true -> 1
        false -> 0
        else -> -1
    }.toByte()

    @JvmStatic
    fun getErrorMessage(context: Context, task: Task<*>) = if (task.exception is FirebaseAuthInvalidUserException) {
        context.getString(R.string.email_not_found)
    } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
        context.getString(R.string.wrong_password)
    } else if (task.exception is FirebaseTooManyRequestsException) {
        context.getString(R.string.too_many_failures)
    } else if (task.exception is FirebaseAuthInvalidUserException) {
        context.getString(R.string.user_disabled)
    } else {
        // Expects a failed task, since the exception is dereferenced with !!. A non-null message
        // is appended after a colon.
        context.getString(R.string.general_error).let { it + if (task.exception!!.message != null) ": ${task.exception!!.message}" else "" }
    }

    @JvmStatic
    @Throws(ConsentException::class)
    fun bitfieldToVector(nbBits: Int, bitfield: String): Vector {
        // The string must hold exactly one character per bit.
        if (bitfield.length != nbBits) throw ConsentException(": bitfield encoding length mismatch" + "h.c")
        val v = Vector()
        // Bits are 1-based: character i-1 controls bit i, and only "1" sets it. For example,
        // "0101" with nbBits 4 sets bits 2 and 4.
        for (i in 1..nbBits) {
            val num: String = bitfield.substring(i - 1, i)
            if (num == "1") {
                v.set(i)
            }
        }
        // Records the full length so trailing unset bits still count.
        v.bitLength = bitfield.length
        return v
    }

    @JvmStatic
    fun writeBundle(parcel: Parcel, bundle: Bundle?, i: Int) {
        // Writes a presence flag, 1 followed by the bundle or 0 alone, which readParcelable later
        // consumes.
        if (bundle != null) {
            parcel.writeInt(1)
            bundle.writeToParcel(parcel, i)
            return
        }
        parcel.writeInt(0)
    }

    @JvmStatic
    fun readParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? = if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null

    @JvmStatic
    fun checkNonNegative(value: Int, s: String) {
        if (value < 0) {
            throw IllegalArgumentException("$s cannot be negative but was: $value")
        }
    }

    @JvmStatic
    fun checkSizeAndStep(size: Int, step: Int) {
        if (size <= 0 || step <= 0) {
            // When size equals step the single-value message is used. Size 0 and step 0 gives
            // "size 0 must be greater than zero.", while size 3 and step 0 names both.
            val message: String = if (size != step) {
                "Both size $size and step $step must be greater than zero."
            } else {
                "size $size must be greater than zero."
            }
            throw java.lang.IllegalArgumentException(message.toString())
        }
    }

    @JvmStatic
    fun toZzags(c: AuthCredential, str: String): zzags {
        Preconditions.checkNotNull(c)
        // Each branch fills the zzags fields from the credential's own values and passes str in
        // the same position.
        if (c is EmailAuthCredential) return zzags(c.token, c.secret, "google.com", null, null, null, str, null, null)
        if (c is FacebookAuthCredential) return zzags(null, c.token, "facebook.com", null, null, null, str, null, null)
        if (c is TwitterAuthCredential) return zzags(null, c.token, "twitter.com", null, c.secret, null, str, null, null)
        if (c is GithubAuthCredential) return zzags(null, c.token, "github.com", null, null, null, str, null, null)
        if (c is PlayGamesAuthCredential) return zzags(null, null, "playgames.google.com", null, null, c.token, str, null, null)
        // A cached zzags is reused as is; otherwise one is built from the token, nonce and
        // pending-token values.
        if (c is OAuthCredential) return c.cachedZzags ?: zzags(c.idToken, c.accessToken, c.token, null, c.rawNonce, null, str, c.pendingToken, c.nonce)

        throw IllegalArgumentException("Unsupported credential type.")
    }
}
