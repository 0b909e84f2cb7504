/*
 * Small holders used by a suspending semaphore and by a Handler-based delay. SemaphoreImpl keeps
 * its waiters in one volatile field, which can be swapped atomically through the static field
 * updater or set to null by cancel. Segments form a chain that links back by prev, each with an
 * id. HandlerHolder and DelayedAction carry the Handler and the posted work.
 */
package app.sync

import android.os.Handler
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// The pieces of a suspending semaphore and of a Handler-based delay that CancelHandler,
// SegmentCreator and SegmentFactory release or create.

/** A semaphore whose waiters slot can be cleared through [waiters] or by cancelling it. */
internal class SemaphoreImpl {
    /**
     * AtomicReferenceFieldUpdater works only on a volatile field that exists as a real Java field,
     * which is why both annotations are here.
     */
    @Volatile
    @JvmField
    var waitersRef: Any? = null

    fun cancel(cause: Throwable?) {
        waitersRef = null
    }

    companion object {
        @JvmField
        val waiters: AtomicReferenceFieldUpdater<SemaphoreImpl, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SemaphoreImpl::class.java, Any::class.java, "waitersRef")
    }
}

/** One segment of a semaphore's waiter queue, linked to the segment before it. */
internal class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, pointers: Int)

/** Holds the Handler that a delayed job was posted to. */
internal class HandlerHolder(val handler: Handler)

/** A job posted with a delay; running it resumes the waiting work. */
internal class DelayedAction(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
