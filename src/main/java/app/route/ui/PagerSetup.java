package app.route.ui;

import android.view.View;

import app.bus.ui.StepPageListener;

/**
 * Attaches the panel's filled step adapter to the pager, then shows the pager on its first page.
 */
public final class PagerSetup
        implements Runnable {
    public final StepPageListener listener;
    public final RoutePanel panel;

    public PagerSetup(RoutePanel routePanel, StepPageListener listener) {
        this.panel = routePanel;
        this.listener = listener;
    }

    @Override
    public final void run() {
        RoutePanel routePanel = this.panel;
        // Old listeners are cleared first so that repeated setups do not stack page-change
        // listeners on the same pager.
        routePanel.pager.clearOnPageChangeListeners();
        routePanel.pager.addOnPageChangeListener(this.listener);
        routePanel.pager.setAdapter(routePanel.pagerAdapter);
        routePanel.pager.setCurrentItem(0);
        this.listener.onPageSelected(0);
        routePanel.pager.setVisibility(View.VISIBLE);
    }
}
