/*
 * Stores sessions in one shared, insertion-ordered map keyed by string.
 */
package app.events;

import java.util.LinkedHashMap;

/**
 * Keeps the sessions saved under their keys.
 */
public final class Reporter {
    public static final LinkedHashMap<String, Session> saved = new LinkedHashMap<>();

    private Reporter() {
    }

    public static void save(String key, Session session, Object options) {
        synchronized (saved) {
            // A repeated key replaces the session but keeps the key's original place in iteration
            // order.
            saved.put(key, session);
        }
    }
}
