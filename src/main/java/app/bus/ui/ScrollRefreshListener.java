/*
 * Enables the fragment's swipe-to-refresh only when its list is scrolled fully to the top, so a
 * downward swipe elsewhere scrolls the list.
 */
package app.bus.ui;

import android.view.ViewGroup;
import android.widget.AbsListView;

public final class ScrollRefreshListener implements AbsListView.OnScrollListener {
    public final RssFeedFragment fragment;

    public ScrollRefreshListener(RssFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int top;
        RssFeedFragment fragment = this.fragment;
        ViewGroup listView = fragment.listView;
        // A missing or empty list counts as being at the top, with an offset of 0.
        if (listView == null || listView.getChildCount() == 0) {
            top = 0;
        } else {
            // Top edge of the first visible child, which turns negative once that child is partly
            // scrolled out. For example, -12 keeps refresh disabled even when item 0 is visible.
            top = fragment.listView.getChildAt(0).getTop();
        }
        // Pull-to-refresh is only allowed while the list is scrolled to the very top
        fragment.refreshLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
    }
}
