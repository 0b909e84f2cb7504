/*
 * Base for view work. process() just calls the subclass's run() on the calling thread.
 */
package app.viewtask;

/**
 * Work on a view that TaskRunnable kind 20 runs.
 */
public abstract class ViewTask {
    protected abstract void run();

    public static void process(ViewTask task) {
        task.run();
    }
}
