/*
 * Marks analytics connections; the logging kind takes an event's origin, name and parameter
 * Bundle.
 */
package F1

/** An analytics connection. */
interface AnalyticsConnection

/** An analytics connection that logs events: origin, name, parameters. */
interface EventLoggingConnection : AnalyticsConnection {
    fun logEvent(origin: String, name: String, params: android.os.Bundle)
}
