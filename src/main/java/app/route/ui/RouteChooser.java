/*
 * Runnable that fills the panel's list with one row per alternative route of a directions result,
 * then ends the panel's loading state. The legs of each route are flattened into one step list,
 * which is stored in the adapter next to the full result. Because routes are walked in order, row
 * i and segments[i] describe the same route.
 */
package app.route.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.RouteAdapter;
import app.bus.ui.ChoiceClickListener;

import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the alternative routes of a directions result in the panel's recycler; picking one goes
 * through ChoiceClickListener mode 1 with the route's index.
 */
public final class RouteChooser implements Runnable {
    public final RoutePanel panel;
    public final DirectionsResult result;

    public RouteChooser(RoutePanel panel, DirectionsResult result) {
        this.panel = panel;
        this.result = result;
    }

    @Override
    public void run() {
        // One list of steps per route, with the steps of all its legs in order.
        ArrayList<ArrayList<DirectionsStep>> segments = new ArrayList<>();
        // For example, a route with two legs of 3 and 4 steps becomes one list of 7 steps, with
        // the first leg's steps first.
        for (DirectionsRoute route : this.result.routes) {
            ArrayList<DirectionsStep> steps = new ArrayList<>();
            for (DirectionsLeg leg : route.legs) {
                steps.addAll(Arrays.asList(leg.steps));
            }
            segments.add(steps);
        }
        RouteAdapter adapter = new RouteAdapter();
        adapter.directions = this.result;
        adapter.segments = segments;
        // The chooser itself is handed to the listener with mode 1, so a picked row reaches it
        // with the route's index.
        adapter.choiceListener = new ChoiceClickListener(this, 1);
        this.panel.recycler.setLayoutManager(new LinearLayoutManager(this.panel.activity));
        this.panel.recycler.setAdapter(adapter);
        // Loading is turned off only after the adapter is attached, so the spinner stays until the
        // list can be shown.
        this.panel.setLoading(false);
    }
}
