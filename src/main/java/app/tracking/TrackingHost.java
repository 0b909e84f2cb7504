package app.tracking;

/**
 * Holds the measurement service that TaskRunnable's background step works on.
 */
public class TrackingHost {
    public Object service;

    public TrackingHost(Object service) {
        this.service = service;
    }
}
