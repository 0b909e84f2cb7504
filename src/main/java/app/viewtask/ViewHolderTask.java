/*
 * Immutable pair of an input object and the callback that is handed the value computed from it.
 */
package app.viewtask;

/**
 * A source to evaluate and the listener that gets the result (TaskRunnable kind 21).
 */
public class ViewHolderTask {
    public interface Listener {
        void onResult(Object result);
    }

    public final Object source;
    public final Listener listener;

    public ViewHolderTask(Object source, Listener listener) {
        this.source = source;
        this.listener = listener;
    }
}
