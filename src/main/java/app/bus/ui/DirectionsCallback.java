/*
 * Receives a directions result, renames "MET" transit lines to "L2" in each route's first leg, and
 * then posts the next step on the UI thread by route count. With no route it posts a message, with
 * exactly one it draws that route, and with several it offers a chooser. A failure posts
 * TaskRunnable mode 3 only while the activity is present and active.
 */
package app.bus.ui;

import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;

import app.route.ui.RoutePanel;
import task.TaskRunnable;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;

public final class DirectionsCallback implements PendingResult.Callback<DirectionsResult> {
    public final MapFragment fragment;

    public DirectionsCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(DirectionsResult result) {
        DirectionsRoute[] routes = result.routes;
        int routeCount = routes.length;

        for (int i = 0; i < routeCount; ++i) {
            // Only legs[0] of each route is rewritten, so each route needs at least one leg.
            for (DirectionsStep step : routes[i].legs[0].steps) {
                if (step.transitDetails != null && step.transitDetails.line != null && "MET".equals(step.transitDetails.line.shortName)) {
                    step.transitDetails.line.shortName = "L2";
                }
            }
        }

        RoutePanel sheet = this.fragment.routePanel;

        // The choosing flag is cleared before the detached check, so it resets even when the
        // result is dropped.
        sheet.choosingRoute = false;
        DirectionsRoute[] found = result.routes;
        // A result for a screen already left, as onFailure, is dropped.
        if (this.fragment.getActivity() == null) {
            return;
        }
        if (found.length == 0) {
            // With no route this posts TaskRunnable mode 4; RouteUpdater mode 0 draws a single
            // route and mode 1 opens the chooser.
            this.fragment.getActivity().runOnUiThread(new TaskRunnable(this.fragment, 4));
        } else if (found.length == 1) {
            this.fragment.getActivity().runOnUiThread(new RouteUpdater(this.fragment, result, 0));
        } else {
            this.fragment.getActivity().runOnUiThread(new RouteUpdater(this.fragment, result, 1));
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        e.getMessage();
        if (this.fragment.getActivity() != null && ((BaseActivity) this.fragment.getActivity()).isActive) {
            ((MainActivity) this.fragment.getActivity()).runOnUiThread(new TaskRunnable(this, 3));
        }

    }
}
