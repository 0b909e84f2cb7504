/*
 * Carries network fetches back to measurement. NetworkFetcher reaches the runtime's scheduler and
 * reads a connection's whole body into bytes, closing the stream afterwards. FetchResultTask holds
 * a fetch's status, error, payload and headers until it runs and hands them to the callback stored
 * as its task's second value.
 */
package measurement

import app.analytics.AnalyticsTask
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection

/** The measurement worker that a kind 11 AnalyticsTask fetches its URL on. */
class NetworkFetcher(val runtime: Any) {
    fun scheduler(): Scheduler = (runtime as MeasurementRuntime).scheduler

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun readBody(connection: HttpURLConnection): ByteArray {
            val out = ByteArrayOutputStream()
            connection.inputStream.use { it.copyTo(out) }
            return out.toByteArray()
        }
    }
}

/** The result of a fetch, handed to the fetch's callback when it runs. */
class FetchResultTask(val kind: Int) : Runnable {
    var task: AnalyticsTask? = null
    var status = 0
    var error: IOException? = null
    var payload: ByteArray? = null
    var headers: Map<String, List<String>>? = null

    /**
     * Does nothing when no task is set or the task's second value is null.
     */
    override fun run() {
        (task?.second as FetchCallback?)?.onFetched(status, error, payload, headers)
    }
}
