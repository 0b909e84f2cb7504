/*
 * Shared through one plain static field, with no locking or volatile.
 */
package task;

/**
 * State shared by the map's camera listener and the stop renderer.
 */
public final class MapState {
    /** True when the last camera idle followed a zoom change, false after a pan at the same zoom. */
    public static boolean zoomChanged = false;

    private MapState() {
    }
}
