/*
 * Marker click listener that returns false, so the map keeps its default click behaviour.
 */
package app.bus.ui;

import com.google.android.gms.maps.model.Marker;

import com.google.android.gms.maps.GoogleMap;

public final class NoopMarkerClickListener implements GoogleMap.OnMarkerClickListener {
    @Override
    public final boolean onMarkerClick(Marker marker) {
        return false;
    }
}
