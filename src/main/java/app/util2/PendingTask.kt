/*
 * Wraps a function so that its result is delivered through a CompletableDeferred. execute()
 * produces the value or the error, and any number of await() callers receive that same outcome.
 */
package app.util2

import kotlinx.coroutines.CompletableDeferred

/**
 * Work that runs once: execute() runs it on the calling thread, and await() suspends until it has
 * run, then returns its result (or throws its error).
 */
open class PendingTask(private val work: () -> Any?) {
    private val result = CompletableDeferred<Any?>()

    fun execute() {
        // Once an outcome is stored, a later execute() returns without running the work again.
        if (result.isCompleted) return
        try {
            result.complete(work())
        } catch (e: Throwable) {
            result.completeExceptionally(e)
            // The error is stored for awaiters and also rethrown to whoever called execute().
            throw e
        }
    }

    suspend fun await(): Any? = result.await()
}
