/*
 * Click handler for a step page's arrows. It moves the shared directions pager one page back or
 * forward from the page whose builder created it.
 */
package app.route.ui;

import android.view.View;

/**
 * Arrows of a directions step page: mode 0 goes to the previous step, mode 1 to the next one.
 */
public final class SwitchItem implements View.OnClickListener {
    public final StepRowBuilder builder;
    public final int mode;

    public SwitchItem(StepRowBuilder builder, int mode) {
        this.builder = builder;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Every mode other than 1 goes back. A target outside the pager's pages is ignored, so the
        // first page's back arrow and the last page's forward arrow do nothing.
        int target = this.mode == 1 ? this.builder.index + 1 : this.builder.index - 1;
        if (target >= 0 && target < this.builder.panel.pagerAdapter.getCount()) {
            this.builder.panel.pager.setCurrentItem(target, true);
        }
    }
}
