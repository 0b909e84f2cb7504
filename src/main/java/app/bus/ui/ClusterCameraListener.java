/*
 * Reloads the stop markers shown on the map each time the camera comes to rest, reading them from
 * the local "paline" table within the visible bounds and feeding them to the fragment's cluster
 * manager. It works only while the clustering preference equals 2; otherwise it removes itself and
 * its paired marker listener from the coordinator's lists. Below zoom 10 it clears the clusters
 * instead of loading. It records each zoom in the fragment and sets the static
 * MapState.zoomChanged flag, so other code can tell whether the last idle changed the zoom.
 */
package app.bus.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import app.util2.AppUtils;
import app.repo.DatabaseHelper;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import task.ClusterCoordinator;
import task.MapState;

import java.util.ArrayList;

public final class ClusterCameraListener implements GoogleMap.OnCameraIdleListener {
    public final MapFragment fragment;
    public final NoopMarkerClickListener owner;

    public ClusterCameraListener(MapFragment fragment, NoopMarkerClickListener owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onCameraIdle() {
        MapFragment fragment = this.fragment;
        // The preference defaults to 0 when unset, so the listener stays registered only when the
        // stored value is exactly 2.
        if (AppUtils.getPrefIntByRes(fragment.getActivity(), R.string.settings_pref_clusterPaline, 0) != 2) {
            // Stop clustering is turned off: unregister this listener pair
            ClusterCoordinator coordinator = fragment.clusterCoordinator;
            ArrayList cameraListeners = coordinator.cameraListeners;
            if (cameraListeners.contains(this)) {
                cameraListeners.remove(this);
            }
            ArrayList markerListeners = coordinator.markerListeners;
            NoopMarkerClickListener localMarkerListener = this.owner;
            if (markerListeners.contains(localMarkerListener)) {
                markerListeners.remove(localMarkerListener);
                // Both branches end here, so nothing below runs once the pair has been removed.
                return;
            }
            return;
        }
        GoogleMap map = fragment.googleMap;
        if (map == null) {
            return;
        }
        CameraPosition cameraPosition = map.getCameraPosition();
        float zoom = cameraPosition.zoom;
        // Example: zooming out from 12 to 9 shows the toast and empties the clusters once; a later
        // idle still at 9 matches the stored zoom and skips both.
        if (zoom < 10.0f) {
            if (zoom != fragment.zoom) {
                Toast.makeText(fragment.getActivity(), R.string.cluster_reset_zoom, Toast.LENGTH_SHORT).show();
                fragment.stopClusters.clearItems();
                fragment.stopClusters.cluster();
            }
            // Storing the zoom here lets the next idle event compare against it.
            fragment.zoom = cameraPosition.zoom;
            return;
        }
        // MapState.zoomChanged is static and so shared; it is true only when this zoom differs
        // from the one recorded at the previous idle.
        if (zoom == fragment.zoom) {
            MapState.zoomChanged = false;
        } else {
            MapState.zoomChanged = true;
        }
        fragment.zoom = zoom;
        LatLngBounds latLngBounds = fragment.googleMap.getProjection().getVisibleRegion().latLngBounds;
        ClusterManager clusterManager = fragment.stopClusters;
        // Each idle at zoom 10 or more replaces the whole item set, so markers from the previous
        // viewport don't remain; nothing is loaded when no cluster manager is set.
        if (clusterManager != null) {
            clusterManager.clearItems();
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(fragment.getActivity());
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            LatLng southwest = latLngBounds.southwest;
            double south = southwest.latitude;
            LatLng northeast = latLngBounds.northeast;
            // Bounds are strict and only rows with stato = 1 are read. Example: with latitudes
            // from 40.80 to 40.90, a stop at 40.85 is loaded but one exactly at 40.90 is not.
            Cursor query = writableDatabase.query("paline", null, "stato = 1 AND lat > " + south + " AND lat < " + northeast.latitude + " AND lon > " + southwest.longitude + " AND lon < " + northeast.longitude, null, null, null, null);
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            ArrayList stops = new ArrayList();
            query.getCount();
            while (query.moveToNext()) {
                // Columns are looked up by name for each row and passed to Palina in the order
                // code, name, lat, lon, azienda, classe, tipo, stato.
                stops.add(new Palina(query.getString(query.getColumnIndex("codice")), query.getString(query.getColumnIndex("nome_fermata")), query.getDouble(query.getColumnIndex("lat")), query.getDouble(query.getColumnIndex("lon")), query.getInt(query.getColumnIndex("azienda")), query.getInt(query.getColumnIndex("classe")), query.getInt(query.getColumnIndex("tipo")), query.getInt(query.getColumnIndex("stato"))));
            }
            query.close();
            clusterManager.addItems(stops);
            // cluster() regroups the markers after the new items are added.
            fragment.stopClusters.cluster();
        }
    }
}
