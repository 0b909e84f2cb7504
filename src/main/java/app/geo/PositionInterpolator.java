/*
 * Has one abstract method, so a Java lambda can implement it.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * The position between a and b at fraction (0 gives a, 1 gives b).
 */
public interface PositionInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);
}
