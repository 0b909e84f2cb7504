package control

import android.os.Handler

/**
 * The reference-queue cleaner's state that TaskRunnable types 1 and 7 run on: type 1 waits on
 * queue (a ReferenceQueue) and hands each cleared entry to handler as message 1; type 7 uses queue
 * as a ThreadLocal flag.
 */
class AdController(@JvmField var queue: Any?, @JvmField var handler: Handler?)
