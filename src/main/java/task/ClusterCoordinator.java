/*
 * Lets one map serve several clustered layers, since the map holds only one idle listener and one
 * click listener. register appends to two parallel lists, so index i in both belongs to the same
 * caller.
 */
package task;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * The map's only camera-idle and marker-click listener: it hands each event to the listeners
 * registered in pairs. Every idle listener runs; clicks go to the click listeners in order until
 * one consumes the click.
 */
public final class ClusterCoordinator implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    /**
     * Raw lists whose entries are cast back when an event fires; an entry of another type throws
     * at that point.
     */
    public ArrayList cameraListeners = new ArrayList<>();
    public ArrayList markerListeners = new ArrayList<>();

    public final void register(GoogleMap.OnCameraIdleListener idleListener, GoogleMap.OnMarkerClickListener clickListener) {
        this.cameraListeners.add(idleListener);
        this.markerListeners.add(clickListener);
    }

    @Override
    public final void onCameraIdle() {
        // A copy, because a listener may unregister itself while it runs.
        for (Object listener : new ArrayList<Object>(this.cameraListeners)) {
            ((GoogleMap.OnCameraIdleListener) listener).onCameraIdle();
        }
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        for (Object listener : new ArrayList<Object>(this.markerListeners)) {
            // true ends the loop and tells the map the click is consumed, so later listeners never
            // see it and the map skips its default centring and info window.
            if (((GoogleMap.OnMarkerClickListener) listener).onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }
}
