/*
 * Registers its referent with a queue, so the collector enqueues this entry after clearing the
 * referent.
 */
package app.refs;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference that is put on its queue once its referent is collected; TaskRunnable kind 1
 * takes it from the queue and hands it to a handler.
 */
public class ReferenceEntry<T> extends WeakReference<T> {
    public ReferenceEntry(T referent, ReferenceQueue<? super T> queue) {
        // After collection, get() returns null.
        super(referent, queue);
    }
}
