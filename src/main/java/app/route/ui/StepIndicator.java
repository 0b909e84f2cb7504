/*
 * Draws a dot row that mirrors a ViewPager. select() rebuilds one child view per page and
 * highlights the current page. A page-change listener then re-highlights the dots as the user
 * swipes. The pager field must be set before select() is called.
 */
package app.route.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the directions step pager, one per step, with the shown step's dot marked.
 */
public final class StepIndicator extends LinearLayout {
    /**
     * Must be assigned before select() runs, since select() reads the pager's adapter and
     * registers its listener on it.
     */
    public ViewPager pager;
    /**
     * A single listener instance is kept for the view's lifetime so that select() can detach and
     * reattach the same object.
     */
    private final ViewPager.SimpleOnPageChangeListener follower = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mark(position);
        }
    };

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the dots for the pager's pages, marks position and follows later page changes.
     */
    public void select(int position) {
        removeAllViews();
        // With no adapter the count is 0, which leaves the row empty and selects nothing.
        int count = this.pager.getAdapter() != null ? this.pager.getAdapter().getCount() : 0;
        // Dots are 8 dp square. At density 2.0 that is 16 px, with 8 px of margin on each side, so
        // neighbouring dots sit 16 px apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        mark(position);
        // Removing before adding keeps repeated select() calls from registering the follower more
        // than once.
        this.pager.removeOnPageChangeListener(this.follower);
        this.pager.addOnPageChangeListener(this.follower);
    }

    private void mark(int position) {
        // A position outside 0 to count-1 leaves every dot in the unselected drawable.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? it.velbenor.lab.citybusnapoli.R.drawable.step_dot_selected : it.velbenor.lab.citybusnapoli.R.drawable.step_dot);
        }
    }
}
