/*
 * Single-method contract for stopping ongoing work. What cancel() actually stops depends on each
 * implementation.
 */
package app.tasks;

/**
 * Something running that can be stopped.
 */
public interface Cancelable {
    void cancel();
}
