package G

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/** A disk-cache write lock with its hold count, pooled by app.core.Dispatcher kind 4. */
class b_2 {
    @JvmField
    val lock: Lock = ReentrantLock()
    @JvmField
    var interestedThreads = 0
}
