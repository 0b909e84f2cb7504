/*
 * Cancellation callback whose mode picks what to release: 0 cancels a semaphore, 1 first clears
 * its waiters field and then cancels it, and any other mode removes a pending delayed action from
 * a handler.
 */
package app.sync

// Cancellation callback; the mode selects which pending resource is released.
internal class CancelHandler(private val mode: Int, private val target: Any?, private val owner: Any?) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        when (mode) {
            0 -> { (target as SemaphoreImpl).cancel(null) }
            1 -> { val semaphore = target as SemaphoreImpl; SemaphoreImpl.waiters.set(semaphore, null); semaphore.cancel(null) }
            else -> (target as HandlerHolder).handler.removeCallbacks(owner as DelayedAction)
        }
    }
}
