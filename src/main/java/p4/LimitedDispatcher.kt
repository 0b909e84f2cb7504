/*
 * Caps how many queued blocks run at once on the dispatcher a. dispatch queues each block and
 * starts a new worker only while the running count is below parallelism. G hands out the next
 * queued block and lowers the count once the queue is empty.
 */
package p4

import app.payment.MultiTaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * A dispatcher that runs its tasks on [a] with at most [parallelism] workers at a time; each
 * worker is a MultiTaskRunnable 2 that takes the queued tasks in turn.
 */
class LimitedDispatcher(@JvmField val a: CoroutineDispatcher, private val parallelism: Int) : CoroutineDispatcher() {
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private val workers = AtomicInteger(0)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        // The compare-and-set loop retries when another thread changed the count, so the count
        // never passes parallelism. With parallelism 2 and two workers running, the new block
        // simply stays queued.
        while (true) {
            val running = workers.get()
            if (running >= parallelism) return
            if (workers.compareAndSet(running, running + 1)) break
        }
        val first = queue.poll()
        // Another worker may already have taken the block just queued, so the slot reserved above
        // is given back.
        if (first == null) {
            workers.decrementAndGet()
            return
        }
        a.dispatch(this, MultiTaskRunnable(2, first, this))
    }

    /** The next queued task, or null once the queue is empty (the worker then stops). */
    fun G(): Runnable? {
        val next = queue.poll()
        if (next == null) workers.decrementAndGet()
        return next
    }
}
