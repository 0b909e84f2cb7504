package app.bus.ui;

import com.google.android.gms.maps.model.Marker;

import mapsdk.MarkerClickCallback;

public final class NoopMarkerClickListener implements MarkerClickCallback {
    @Override
    public final boolean onMarkerClick(Marker marker) {
        return false;
    }
}
