/*
 * Starts a directions request from the keyboard action when both route fields hold text.
 */
package app.route.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import app.bus.ui.MapFragment;

/**
 * The keyboard action of the destination field asks for directions once origin and destination
 * are both filled.
 */
public final class DestinationEditorListener implements TextView.OnEditorActionListener {
    public final RoutePanel panel;
    public final MapFragment fragment;

    public DestinationEditorListener(RoutePanel panel, MapFragment fragment) {
        this.panel = panel;
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // actionId is not checked, so any editor action triggers this.
        if (this.panel.getOriginText().isEmpty() || this.panel.getDestinationText().isEmpty()) {
            // Returning false leaves the action unconsumed, so the keyboard handles it as usual.
            return false;
        }
        this.fragment.requestDirections();
        return true;
    }
}
