/*
 * Prepares the route panel's step pager when run. It replaces any earlier page listener with the
 * given one, attaches the panel's current adapter, selects page 0, tells the listener about page 0
 * and then makes the pager visible.
 */
package app.route.ui;

import android.view.View;

import app.bus.ui.StepPageListener;

public final class PagerSetup
        implements Runnable {
    public final StepPageListener listener;
    public final RoutePanel panel;

    public PagerSetup(RoutePanel panel, StepPageListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public final void run() {
        RoutePanel panel = this.panel;
        // Clearing first keeps repeated runs from stacking listeners on the same pager.
        panel.pager.clearOnPageChangeListeners();
        panel.pager.addOnPageChangeListener(this.listener);
        panel.pager.setAdapter(panel.pagerAdapter);
        panel.pager.setCurrentItem(0);
        // The listener is told of page 0 directly rather than relying on the pager to report it.
        this.listener.onPageSelected(0);
        panel.pager.setVisibility(View.VISIBLE);
    }
}
