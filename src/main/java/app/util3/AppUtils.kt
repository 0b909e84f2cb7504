/*
 * Collects unrelated helpers that share no state. The AppUtils class object serves only as the key
 * when asking ErrorHandler whether this code is disabled or when reporting errors. The helpers
 * cover chunked stream copying, listing running processes that share the app's UID, alternating
 * the characters of two strings and completing a Play services task from a Status. They also route
 * a payment execute JSON response to a message or to a UI-thread task, and check text against a
 * native classifier.
 */
package app.util3

import android.app.ActivityManager
import android.content.Context
import app.barcode.TextClassifierNative
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.tasks.TaskCompletionSource
import errors.ErrorHandler
import app.log.Logger
import org.json.JSONObject
import app.payment.ThreeDSecureChallengeTask
import app.payment.ExecuteCallback
import process.ProcessInfoData
import task.TaskRunnable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Process-wide mutable values with no synchronization; callers read and write the fields directly.
 */
object AppUtils {
    var userAgent: String? = null
    var initialized = false
    var enabled = false
    var paymentId: String = ""
    var debugLogging: Boolean? = null
    var baseUrl: String? = null
}

/**
 * Returns a new StringBuilder, not a String, so callers can keep appending; "ab".appendChar('c')
 * holds "abc".
 */
fun String.appendChar(ch: Char): StringBuilder = StringBuilder().append(this).append(ch)

@Throws(IOException::class)
fun InputStream.copyStream(out: ByteArrayOutputStream) {
    // Copies in 8192-byte chunks until read returns -1; a zero-byte read writes nothing and loops
    // again, and neither stream is closed here.
    val buffer = ByteArray(8192)
    var count = this.read(buffer)
    while (count >= 0) {
        out.write(buffer, 0, count)
        count = this.read(buffer)
    }
}

fun Context.getSameUidProcesses(): ArrayList<ProcessInfoData> {
    val uid = applicationInfo.uid
    val processName = applicationInfo.processName
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing ActivityManager or a null process list gives an empty result instead of failing.
    val runningAppProcesses = (activityManager?.runningAppProcesses ?: emptyList()).filterNotNull()
    val sameUidProcesses = runningAppProcesses.filter { process ->
        process.uid == uid
    }
    // The last field is true only for the entry whose name matches this app's main process name,
    // so other processes of the same UID are marked false.
    return sameUidProcesses.mapTo(ArrayList(sameUidProcesses.size)) { process ->
        ProcessInfoData(
            process.pid,
            process.importance,
            process.processName,
            process.processName == processName
        )
    }
}

/**
 * Receiver must be as long as other or one longer, e.g. "abc".interleave("xy") gives "axbyc";
 * otherwise IllegalArgumentException.
 */
fun String.interleave(other: String): String {
    val dist = length - other.length
    require(dist in 0..1) { "Invalid input received" }

    val output = StringBuilder(length + other.length)
    for (i in 0 until length) {
        output.append(this[i])
        // For "abc" and "xy", i = 2 appends only 'c', since other has no index 2.
        if (other.length > i) output.append(other[i])
    }
    return output.toString()
}

/**
 * Consumes a single execute response. A missing "response" key ends early with a message. With
 * "isHTML" present, true starts a challenge task with the raw string, and false reads "response"
 * as a nested object. Without "isHTML", only a true "is3D2" starts a challenge, otherwise an error
 * message is shown. The getters throw JSONException if a read key is missing or of the wrong type.
 */
fun JSONObject.parseExecuteResponse(callback: ExecuteCallback) {
    if (!this.has("response")) {
        callback.showMessage("Transaction already executed")
        return
    }
    val containsIsHTML = this.has("isHTML")
    val activity = callback.activity
    when {
        containsIsHTML -> {
            val isHTML = this.getBoolean("isHTML")
            if (isHTML) {
                val response = this.getString("response")
                activity.runOnUiThread(ThreeDSecureChallengeTask(callback, response, 1))

            } else {
                val jsonObject = this.getJSONObject("response")
                // When "description_status" is present, the nested "error" flag must also be
                // present; it chooses between the error message and TaskRunnable.
                if (jsonObject.has("description_status")) {
                    val status = jsonObject.getString("description_status")
                    val error = jsonObject.getBoolean("error")
                    if (error) {
                        callback.showMessage("Ops! Qualcosa è andato storto. Riprova più tardi.")
                        Logger.debug("Error parseExecuteResponse", status)
                    } else {
                        activity.runOnUiThread(TaskRunnable(callback, 25))
                    }
                } else {
                    callback.showMessage(jsonObject.getString("Description"))
                }
            }
        }

        else -> {
            if (this.has("is3D2") && this.getBoolean("is3D2")) {
                // Removes every double quote, so a response of "\"abc\"" becomes abc before it
                // reaches the challenge task.
                val response: String = this.getString("response").replace("\"", "")
                activity.runOnUiThread(ThreeDSecureChallengeTask(callback, response, 0))
            } else {
                callback.showMessage("Ops! Qualcosa è andato storto. Riprova più tardi.")
                Logger.debug("Error parseExecuteResponse", "isHTML parameter missing in response")
            }
        }
    }
}

/**
 * A successful Status sets resultData as the result; any other Status fails the task with an
 * ApiException built from it. A TaskCompletionSource can be completed only once, so a second call
 * on the same source throws.
 */
fun <T : Any?> completeTask(
    status: Status,
    resultData: T,
    completionSource: TaskCompletionSource<T>
) = when {
    status.isSuccess -> completionSource.setResult(resultData)
    else -> completionSource.setException(ApiExceptionUtil.fromStatus(status))
}

fun isSupportedText(text: String): Boolean {
    val disabledClasses = ErrorHandler.disabledClasses
    if (disabledClasses.contains(AppUtils::class.java)) return false
    // If even this lookup throws, the error is reported and the text is treated as unsupported.
    val disabled = try {
        disabledClasses.contains(AppUtils::class.java)
    } catch (t: Throwable) {
        ErrorHandler.handleThrowable(t, AppUtils::class.java)
        return false
    }
    // Stays null when classification fails, which counts as supported.
    var label: String? = null
    if (!disabled) {
        try {
            // One confidence buffer of 30 slots goes with the single text, matching the count of 1
            // passed to classify.
            val confidence = floatArrayOf(
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
            val labels = TextClassifierNative.classify(1, arrayOf(confidence), arrayOf(text))
            // A null result becomes "none", which makes the text unsupported; otherwise only the
            // first label is looked at.
            label = if (labels == null) "none" else labels[0]
        } catch (t: Throwable) {
            // If reporting succeeds, execution falls through with label still null. If reporting
            // itself throws, that second error is reported and false is returned.
            try {
                ErrorHandler.handleThrowable(t, AppUtils::class.java)
            } catch (inner: Throwable) {
                ErrorHandler.handleThrowable(inner, AppUtils::class.java)
                return false
            }
        }
    }
    // True for any label other than "none", including null.
    return "none" != label
}
