/*
 * Handles an uncaught exception away from the crashing thread. A CrashReportJob is submitted to
 * the reporter's single-thread worker, and FutureWaiter blocks on the returned Future. The job
 * only logs the exception with its time and thread name, then returns null.
 */
package R1

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** The crash reporter: worker runs its work in order on one background thread. */
class CrashReporter {
    @JvmField
    val worker: Worker = Worker()

    class Worker {
        // Has one thread, so jobs run one at a time in the order they were submitted.
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        fun submit(job: Callable<*>): Future<*> = executor.submit(job)
    }
}

/** The job that writes the report of one uncaught exception. */
class CrashReportJob(
    reporter: CrashReporter,
    @JvmField val time: Long,
    @JvmField val thrown: Throwable,
    @JvmField val thread: Thread,
    settings: T1.CrashSettings
) : Callable<Any?> {
    override fun call(): Any? {
        android.util.Log.e("FirebaseCrashlytics", "Uncaught exception at $time on ${thread.name}", thrown)
        return null
    }
}

/** Waits for a future, at most 4 seconds. */
object FutureWaiter {
    @JvmStatic
    fun await(future: Future<*>): Any? = future.get(4, TimeUnit.SECONDS)
}
