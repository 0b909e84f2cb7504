/*
 * Provides Executor components. Each of the four shared instances carries a kind code, and
 * create() uses it to look up a qualified Executor in the container and wrap it in an
 * ExecutorProvider.
 */
package app.util

import components.ComponentContainer
import components.ComponentFactory
import components.Qualified
import dispatch.ExecutorProvider
import qualifiers.Background
import qualifiers.Blocking
import qualifiers.Lightweight
import qualifiers.UiThread
import java.util.concurrent.Executor

class ExecutorFactory(@JvmField val kind: Int) : ComponentFactory {

    companion object {
        @JvmField val blocking = ExecutorFactory(0)
        @JvmField val lightweight = ExecutorFactory(1)
        @JvmField val background = ExecutorFactory(2)
        @JvmField val uiThread = ExecutorFactory(3)
    }

    override fun create(container: ComponentContainer): Any {
        // Kinds 0 to 2 choose their own qualifier. Any other value, not only 3, falls through to
        // UiThread.
        val qualified = when (kind) {
            0 -> Qualified(Blocking::class.java, Executor::class.java)
            1 -> Qualified(Lightweight::class.java, Executor::class.java)
            2 -> Qualified(Background::class.java, Executor::class.java)
            else -> Qualified(UiThread::class.java, Executor::class.java)
        }
        // The container must already hold an Executor under this qualifier, or the cast throws.
        val executor = container.get(qualified) as Executor
        return ExecutorProvider(executor)
    }
}
