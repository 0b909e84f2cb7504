/*
 * Shows a touch-catching overlay over the map while the button menu is open, and removes it when
 * the menu closes.
 */
package app.prediction;

import android.widget.RelativeLayout;

import app.route.ui.MapTouchListener;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Toggle listener of the map screen's button menu: while the menu is open the overlay covers the
 * map, and a touch on it closes the menu (MapTouchListener); once closed the overlay goes away.
 */
public final class PredictionCallback implements FloatingActionMenu.OnMenuToggleListener {
    public final Object panel;
    public final RelativeLayout overlay;

    public PredictionCallback(Object panel, RelativeLayout overlay, int mode, boolean animate) {
        this.panel = panel;
        this.overlay = overlay;
    }

    @Override
    public void onMenuToggle(boolean opened) {
        if (opened) {
            // The listener is attached before the overlay becomes visible, so its first touch is
            // already handled.
            this.overlay.setOnTouchListener(new MapTouchListener(this));
            this.overlay.setVisibility(RelativeLayout.VISIBLE);
        } else {
            // Detaching the listener and using GONE lets the map receive touches again.
            this.overlay.setOnTouchListener(null);
            this.overlay.setVisibility(RelativeLayout.GONE);
        }
    }
}
