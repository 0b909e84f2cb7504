package app.route.ui;

import app.prediction.PredictionCallback;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the map area. callback.panel must hold a RoutePanel, or the cast throws.
 */
public final class MapTouchListener
        implements View.OnTouchListener {
    public final PredictionCallback callback;

    public MapTouchListener(PredictionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ((RoutePanel)this.callback.panel).menu.close(true);
        // Returning true consumes every touch on this view.
        return true;
    }
}
