/*
 * Forwards a messaging event to analytics under the origin "fcm". It logs a warning and drops the
 * event when there is no default FirebaseApp (getInstance throws IllegalStateException) or when
 * the app has no analytics connector.
 */
package notification

import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.connector.AnalyticsConnector

/** Logs notification events of the messaging analytics data to analytics, origin "fcm". */
object NotificationEvents {
    @JvmStatic
    fun log(data: Bundle, event: String) {
        val analytics = try {
            FirebaseApp.getInstance().get(AnalyticsConnector::class.java)
        } catch (e: IllegalStateException) {
            null
        }
        if (analytics == null) {
            Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing")
            return
        }
        // Passes a copy of data rather than the caller's own Bundle.
        analytics.logEvent("fcm", event, Bundle(data))
    }
}
