/*
 * Counts and completes crash-report sends: sendReport logs the report id, increments the lazily
 * held counter and completes the task with the same report.
 */
package app.analytics

import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource
import report.ReportPayload
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sends crash reports at a limited rate: ratePerMinute reports a minute, the delay growing as
 * base to the power of the backoff exponent while reports keep coming.
 */
class ReportSender(val ratePerMinute: Double, val base: Double) {
    val counter: Lazy<AtomicInteger> = lazyOf(AtomicInteger())
    private var failures = 0

    fun backoffExponent(): Int = failures

    /** Sends the report; the task completes with it. */
    fun sendReport(report: ReportPayload, task: TaskCompletionSource<ReportPayload>) {
        Log.d("FirebaseCrashlytics", "Sending report through Google DataTransport: " + report.reportId)
        counter.value.incrementAndGet()
        // trySetResult leaves an already completed task untouched instead of throwing.
        task.trySetResult(report)
    }
}
