/*
 * Has a single abstract method, so it can be given as a lambda.
 */
package app.lifecycle;

/**
 * Something TaskRunnable kind 27 resets.
 */
public interface Resettable {
    void reset();
}
