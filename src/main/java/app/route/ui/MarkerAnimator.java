/*
 * Slides a map marker from one position to another over time. Each run turns elapsed time into a
 * fraction, eases it with the interpolator, asks the evaluator for the LatLng at that fraction and
 * moves the marker there. It then reposts itself on the handler until the fraction reaches 1.
 */
package app.route.ui;

import app.geo.PositionInterpolator;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerAnimator
        implements Runnable {
    /**
     * Unclamped elapsed fraction from the latest run. It can go past 1 when a run fires late.
     */
    public float progress;
    public final long startTime;
    public final PositionEvaluator evaluator;
    public final Marker marker;
    public final LatLng startPosition;
    public final LatLng endPosition;
    public final Handler handler;
    public final AccelerateDecelerateInterpolator interpolator;

    public MarkerAnimator(long startTime, AccelerateDecelerateInterpolator interpolator, Marker marker, PositionEvaluator evaluator, LatLng start, LatLng end, Handler handler) {
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.marker = marker;
        this.evaluator = evaluator;
        this.startPosition = start;
        this.endPosition = end;
        this.handler = handler;
    }

    // Moves the marker over 3 seconds, reposting itself every 16 ms until done
    @Override
    public final void run() {
        // Elapsed uptime over a 3000 ms span: for example, 1500 ms after startTime this gives 0.5,
        // and 3300 ms gives 1.1.
        this.progress = (float)(SystemClock.uptimeMillis() - this.startTime) / 3000.0f;
        // Clamping means the easing curve is never given a value above 1, even on a late final
        // run.
        float fraction = this.interpolator.getInterpolation(Math.min(this.progress, 1.0f));
        PositionEvaluator evaluator = this.evaluator;
        LatLng position = this.startPosition;
        LatLng end = this.endPosition;
        // evaluator must be a PositionInterpolator, or this cast throws.
        position = ((PositionInterpolator) evaluator).interpolate(fraction, position, end);
        this.marker.setPosition(position);
        // The test uses the unclamped progress, so the first run at or past 3000 ms sets the last
        // position and posts nothing more.
        if (this.progress < 1.0f) {
            this.handler.postDelayed(this, 16L);
        }
    }
}
