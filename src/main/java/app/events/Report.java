/*
 * Pairs a save key with its data; both are fixed when constructed.
 */
package app.events;

/**
 * A pending report: the key it is saved under and its data.
 */
public class Report {
    public final Object key;
    public final Object data;

    public Report(Object key, Object data) {
        this.key = key;
        this.data = data;
    }
}
