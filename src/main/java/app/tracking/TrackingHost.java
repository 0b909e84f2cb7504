/*
 * A map listener shared by two map screens, with its behaviour chosen by kind. Only kind 15 moves
 * the camera, and only for the first non-null fix. After that, centred stays true for the object's
 * life, so later fixes leave the camera where the user puts it.
 */
package app.tracking;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the measurement service that TaskRunnable's background step works on. Also the map
 * listener that the map screens set once location is allowed: kind 14 (parkings) on camera idle,
 * kind 15 (points of sale) on my-location changes, where the first fix centres the camera on the
 * user.
 */
public class TrackingHost implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMyLocationChangeListener {
    /**
     * Public and set from outside; nothing in this class reads it.
     */
    public Object service;
    public int kind;
    public Activity activity;
    public GoogleMap map;
    /**
     * Starts false and is set once by the first kind 15 fix. Nothing here resets it.
     */
    public boolean centred;

    public TrackingHost(int kind, Activity activity, GoogleMap map) {
        this.kind = kind;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void onCameraIdle() {
        // Kind 14: the parking map keeps the camera where the user left it.
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Null fixes and every kind other than 15 are ignored, so kind 14 never moves the camera
        // from here.
        if (kind == 15 && !centred && location != null) {
            centred = true;
            // newLatLng changes only the centre and keeps the current zoom.
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }
}
