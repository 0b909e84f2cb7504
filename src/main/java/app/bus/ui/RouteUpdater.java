/*
 * UI-thread step posted by DirectionsCallback: mode 0 draws the only route and opens the second
 * card, and any other mode opens a route chooser on the first card.
 */
package app.bus.ui;

import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;

import app.route.ui.RoutePanel;
import app.route.ui.RouteChooser;

public final class RouteUpdater implements Runnable {
    public final int mode;
    public final MapFragment fragment;
    public final DirectionsResult result;

    public RouteUpdater(MapFragment fragment, DirectionsResult result, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DirectionsRoute route = this.result.routes[0];
                this.fragment.showDirectionsRoute(route);
                this.fragment.routePanel.switchToSecondCard();
                break;
            default:
                RoutePanel sheet = this.fragment.routePanel;
                // choosingRoute is set before the chooser runs, and DirectionsCallback clears it.
                // Since this already runs on the UI thread, runOnUiThread runs the chooser at
                // once, before switchToFirstCard.
                sheet.choosingRoute = true;
                RouteChooser chooser = new RouteChooser(sheet, this.result);
                sheet.activity.runOnUiThread(chooser);
                this.fragment.routePanel.switchToFirstCard();
        }

    }
}
