/*
 * Process-wide static state: activeCount is atomic and starts at 0, while the other statics are
 * plain fields, so access to them goes through lock.
 */
package app.events;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared state of the reporting: the open session, how many activities are active, the save
 * options and the pending work, guarded by lock.
 */
public final class Config {
    public static Session session;
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    public static Object options;
    public static final Object lock = new Object();
    public static Object pending;

    private Config() {
    }
}
