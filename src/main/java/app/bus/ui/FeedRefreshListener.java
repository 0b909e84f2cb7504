/*
 * Turns a swipe-to-refresh gesture into a new RssLoadTask for the fragment. The feed and index are
 * fixed at construction, so every refresh reloads the same feed.
 */
package app.bus.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final RssFeedFragment fragment;
    public final Integer tabIndex;
    public final String feed;

    public FeedRefreshListener(RssFeedFragment fragment, String feed, Integer tabIndex) {
        this.fragment = fragment;
        this.feed = feed;
        this.tabIndex = tabIndex;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        // An AsyncTask runs only once, so each refresh needs a new task, and the index is sent as
        // a string because all task parameters are strings.
        new RssLoadTask(this.fragment).execute(this.feed, this.tabIndex.toString());
    }
}
