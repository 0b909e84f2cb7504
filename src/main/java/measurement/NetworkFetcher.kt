package measurement

import app.analytics.AnalyticsTask
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Fetches a URL on the measurement worker and hands the result to a callback. */
class NetworkFetcher(val runtime: Any) {
    fun zzl(): Scheduler = (runtime as MeasurementRuntime).scheduler

    fun fetch(appId: String, url: URL, callback: FetchCallback) {
        zzl().post(AnalyticsTask(this, appId, url, callback))
    }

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

    override fun run() {
        (task?.second as FetchCallback?)?.onFetched(status, error, payload)
    }
}
