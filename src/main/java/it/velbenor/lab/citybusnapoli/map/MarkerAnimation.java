/*
 * Starts a marker slide by posting one MarkerAnimator that gets the start time, an ease-in-out
 * interpolator, the marker's current position as the start and finalPosition as the end.
 */
package it.velbenor.lab.citybusnapoli.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.route.ui.MarkerAnimator;
import app.route.ui.PositionEvaluator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Slides a marker to a new position over 3 seconds (MarkerAnimator does the frames).
 */
public final class MarkerAnimation {
    private MarkerAnimation() {
    }

    public static void animateMarker(Marker marker, LatLng finalPosition, PositionEvaluator interpolator) {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one.
        Handler handler = new Handler();
        handler.post(new MarkerAnimator(SystemClock.uptimeMillis(), new AccelerateDecelerateInterpolator(), marker, interpolator, marker.getPosition(), finalPosition, handler));
    }
}
