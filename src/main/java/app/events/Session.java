/*
 * Tracks the most recently constructed session in a static field until clear() empties it.
 */
package app.events;

/**
 * The current reporting session: the data it was started from and an optional identifier.
 */
public class Session {
    private static Session current;

    public final Object data;
    public final String id;

    public Session(Object data, String id) {
        this.data = data;
        this.id = id;
        // Each new session replaces the previous one as current.
        current = this;
    }

    /** Forgets the current session. */
    public static void clear() {
        current = null;
    }
}
