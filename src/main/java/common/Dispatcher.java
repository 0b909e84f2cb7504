/*
 * Implements the position evaluator with a plain linear blend of latitude and longitude. It also
 * holds a public heading, rotation, that callers turn toward each new segment through
 * setupRotation before reading it.
 */
package common;

import app.route.ui.PositionEvaluator;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Moves a vehicle marker along the straight line between two fixes (longitude taken the short
 * way round). setupRotation keeps the heading of the move, turned by at most maxTurn degrees at a
 * time from the previous one.
 */
public final class Dispatcher implements PositionEvaluator {
    public float rotation;

    public Dispatcher(int kind) {
    }

    public void setupRotation(float maxTurn, LatLng from, LatLng to) {
        if (from == null || to == null || from.equals(to)) {
            return;
        }
        float heading = (float) SphericalUtil.computeHeading(from, to);
        // Wraps the difference into [-180, 180) so the marker turns the shorter way round. For
        // example, heading 170 with rotation -170 gives (340 % 360 + 540) % 360 - 180 = -20.
        float turn = ((heading - this.rotation) % 360 + 540) % 360 - 180;
        this.rotation += Math.max(-maxTurn, Math.min(maxTurn, turn));
    }

    @Override
    public LatLng interpolate(float fraction, LatLng a, LatLng b) {
        double lat = (b.latitude - a.latitude) * fraction + a.latitude;
        double lngDelta = b.longitude - a.longitude;
        // A gap over 180 degrees crosses the antimeridian, so a full turn is taken off. For
        // example, 170 to -170 gives -340, which becomes 20.
        if (Math.abs(lngDelta) > 180) {
            lngDelta -= Math.signum(lngDelta) * 360;
        }
        double lng = lngDelta * fraction + a.longitude;
        return new LatLng(lat, lng);
    }
}
