/*
 * Every block goes straight to the executor, so that executor decides which thread runs each
 * coroutine step and in what order.
 */
package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on the given executor.
 */
class ExecutorProvider(val executor: Executor) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        executor.execute(block)
    }
}
