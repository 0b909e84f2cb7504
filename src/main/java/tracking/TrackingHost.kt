/*
 * A single shared instance; lastRefresh holds the wall-clock millis of the latest refresh call,
 * and 0 means none has happened yet.
 */
package tracking

/** Source of the consent screens' vendor data; refresh() marks it to be read again. */
class TrackingHost {
    companion object {
        @JvmStatic
        val instance = TrackingHost()
    }

    var lastRefresh = 0L

    fun refresh() {
        lastRefresh = System.currentTimeMillis()
    }
}
