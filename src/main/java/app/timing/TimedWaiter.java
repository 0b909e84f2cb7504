/*
 * Single-method contract for time-driven polling, where the value returned schedules the next
 * call.
 */
package app.timing;

/**
 * Work that TaskRunnable kind 14 runs in a loop: each call does what is due at the given time and
 * says how long to wait before the next call, in nanoseconds; -1 ends the loop.
 */
public interface TimedWaiter {
    long nextDelayNanos(long now);
}
