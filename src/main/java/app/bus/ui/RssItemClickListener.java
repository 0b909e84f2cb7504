/*
 * Opens the link of a tapped news item with an ACTION_VIEW intent.
 */
package app.bus.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.feed.FeedItem;

public final class RssItemClickListener implements AdapterView.OnItemClickListener {
    public final RssFeedFragment fragment;

    public RssItemClickListener(RssFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        RssFeedFragment fragment = this.fragment;
        // Reads fragment.adapter at click time, so it uses whichever adapter RssLoadTask installed
        // last.
        FeedItem feedItem = (FeedItem) fragment.adapter.getItem(position);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(feedItem.link));
            fragment.startActivity(intent);
        } catch (Exception e) {
            Log.e(fragment.logTag, "Errore: " + e.getMessage());
        }
    }
}
