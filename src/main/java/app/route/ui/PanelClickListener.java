/*
 * Handles clicks on floating menu buttons, choosing the action from the mode given at
 * construction. Every branch first closes the panel's menu. Mode 0 switches the map to mode 2 and
 * recenters the camera, mode 1 opens the search panel, and any other value shows nearby stops.
 */
package app.route.ui;

import app.bus.ui.MapFragment;

import android.view.View;

public final class PanelClickListener
        implements View.OnClickListener {
    public final int mode;
    public final RoutePanel panel;
    public final MapFragment fragment;

    public PanelClickListener(RoutePanel panel, MapFragment fragment, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                RoutePanel panel = this.panel;
                panel.menu.close(true);
                // Mode 2 is stored with empty data and a map refresh, and the camera is recentered
                // only after that reset.
                panel.persistMode(2, null, true);
                this.fragment.recenterCamera();
                return;
            }
            case 1:
                this.panel.menu.close(true);
                this.fragment.openSearchPanel();
                return;
            default:
                this.panel.menu.close(true);
                this.fragment.showNearbyStops();
                return;
        }
    }
}
