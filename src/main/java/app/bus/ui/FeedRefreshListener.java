package app.bus.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final RssFeedFragment fragment;
    public final Integer tabIndex;
    public final String tabName;

    public FeedRefreshListener(RssFeedFragment fragment, String tabName, Integer tabIndex) {
        this.fragment = fragment;
        this.tabName = tabName;
        this.tabIndex = tabIndex;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        // Each refresh starts a new task. The index travels as a string because the task takes
        // only String parameters.
        new RssLoadTask(this.fragment).execute(this.tabName, this.tabIndex.toString());
    }
}
