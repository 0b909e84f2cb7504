package app.route.ui;

import app.geo.PositionInterpolator;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker from startPosition to endPosition with accelerate-decelerate timing. It runs on
 * the handler's thread and reposts itself there.
 */
public final class MarkerAnimator
        implements Runnable {
    public float progress;
    public final long startTime;
    public final PositionEvaluator target;
    public final Marker marker;
    public final LatLng startPosition;
    public final LatLng endPosition;
    public final Handler handler;
    public final AccelerateDecelerateInterpolator interpolator;

    public MarkerAnimator(long startTime, AccelerateDecelerateInterpolator accelerateDecelerateInterpolator, Marker marker, PositionEvaluator evaluator, LatLng latLng, LatLng latLng2, Handler handler) {
        this.startTime = startTime;
        this.interpolator = accelerateDecelerateInterpolator;
        this.marker = marker;
        this.target = evaluator;
        this.startPosition = latLng;
        this.endPosition = latLng2;
        this.handler = handler;
    }

    // Moves the marker over 3 seconds, reposting itself every 16 ms until done
    @Override
    public final void run() {
        // progress is elapsed time over 3000 ms, so 1500 ms gives 0.5. The last frame can land
        // slightly above 1.
        this.progress = (float)(SystemClock.uptimeMillis() - this.startTime) / 3000.0f;
        float f = this.interpolator.getInterpolation(Math.min(this.progress, 1.0f));
        PositionEvaluator evaluator = this.target;
        LatLng latLng = this.startPosition;
        LatLng latLng2 = this.endPosition;
        // target must be a PositionInterpolator, or this cast throws.
        latLng = ((PositionInterpolator) evaluator).interpolate(f, latLng, latLng2);
        this.marker.setPosition(latLng);
        // Reposting stops once progress reaches 1, so the position set on that frame is the final
        // one.
        if (this.progress < 1.0f) {
            this.handler.postDelayed(this, 16L);
        }
    }
}
