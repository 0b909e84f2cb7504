/*
 * Camera listener whose target must be the map fragment, or the cast fails. Every camera move
 * closes the route panel's menu if it is open.
 */
package camera;

import com.google.android.gms.maps.GoogleMap;

import app.bus.ui.MapFragment;

/**
 * Camera-move listener of the map screen (kind 2): while the user moves the map, the open FAB menu
 * closes so it does not cover the map.
 */
public final class Preferences implements GoogleMap.OnCameraMoveListener {
    public final Object target;

    public Preferences(Object target, int kind) {
        this.target = target;
    }

    @Override
    public void onCameraMove() {
        MapFragment fragment = (MapFragment) this.target;
        // routePanel can be null, and then camera moves are ignored.
        if (fragment.routePanel != null && fragment.routePanel.menu.isOpened()) {
            fragment.routePanel.menu.close(true);
        }
    }
}
