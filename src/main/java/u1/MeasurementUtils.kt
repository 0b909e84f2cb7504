/*
 * Gathers the checks and replies the measurement components use. Instance helpers report failures
 * through zzj() logging rather than throwing, while the companion helpers need only a Context or
 * strings and can be called without a hub.
 */
package u1

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.internal.measurement.zzdi
import java.util.concurrent.atomic.AtomicLong

/** Measurement helpers: ids, permissions, names and answers to callers. */
class MeasurementUtils(hub: MeasurementHub) : Component(hub) {
    /** The random id of this run. */
    val runId = AtomicLong()

    /** Whether [appId] is the app picked for debug logging ([debugApp]). */
    fun isDebugApp(appId: String?, debugApp: String?): Boolean = !TextUtils.isEmpty(debugApp) && debugApp == appId

    /** 1 when the device offers trigger URIs (API 30 and up), else 0. */
    fun triggerUriSupport(): Long = if (Build.VERSION.SDK_INT >= 30) 1L else 0L

    /**
     * Granted when either the process of an incoming IPC call or this app holds the permission.
     */
    fun hasPermission(permission: String): Boolean =
        hub.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Hands [value] to [callback] under the key "r". */
    fun returnLong(callback: zzdi, value: Long) {
        val bundle = Bundle()
        bundle.putLong("r", value)
        try {
            callback.zza(bundle)
        } catch (e: RemoteException) {
            // A failed remote call is logged as a warning and not rethrown, so the caller gets no
            // sign that the value was lost.
            zzj().warning.writeValue("Error returning long value to wrapper", e)
        }
    }

    /** Whether [name] is a valid name for a [kind]: a letter, then letters, digits or '_', 40 at most. */
    fun isValidName(kind: String, name: String?): Boolean {
        // Examples: "level_2" passes; "2level" fails on its first char, "my-event" on '-', and a
        // 41-char name on length. The character checks are Unicode, so non-Latin letters pass.
        if (name == null || name.isEmpty() || name.length > 40 || !Character.isLetter(name[0])
            || !name.all { Character.isLetterOrDigit(it) || it == '_' }) {
            zzj().error.writeValue("Invalid name for $kind", name)
            return false
        }
        return true
    }

    /** The version of Google Play services on the device. */
    fun playServicesVersion(): Int = GoogleApiAvailabilityLight.getInstance().getApkVersion(hub.context)

    companion object {
        /** Whether the measurement receiver is declared and enabled. */
        @JvmStatic
        fun isReceiverEnabled(context: Context): Boolean = try {
            // Flags 0 asks for no extra data; an undeclared component throws
            // NameNotFoundException, which reads as false.
            context.packageManager.getReceiverInfo(
                ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0
            ).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** Whether the measurement service is declared and enabled. */
        @JvmStatic
        fun isServiceEnabled(context: Context): Boolean = try {
            context.packageManager.getServiceInfo(
                ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0
            ).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /** Whether the app ids changed from the stored ones. */
        @JvmStatic
        fun appIdsChanged(gmpAppId: String?, storedGmpAppId: String?, adMobAppId: String?, storedAdMobAppId: String?): Boolean {
            // With a new Google app id, a change needs a stored one that differs: new "1:a"
            // against stored "1:b" is true, against nothing stored false.
            if (!TextUtils.isEmpty(gmpAppId)) {
                return !TextUtils.isEmpty(storedGmpAppId) && gmpAppId != storedGmpAppId
            }
            // No new Google app id while one is stored counts as a change.
            if (!TextUtils.isEmpty(storedGmpAppId)) return true
            // Only then is the AdMob id compared, and only when one is stored: null against stored
            // "x" is true.
            return !TextUtils.isEmpty(storedAdMobAppId) && adMobAppId != storedAdMobAppId
        }
    }
}
