/*
 * Loads an RSS feed off the main thread and hands the items to an RssFeedFragment. execute takes
 * the feed source and the tab index as a string. onPreExecute starts the refresh spinner and
 * doInBackground parses the feed through CardSelectionListener. onPostExecute then installs a new
 * adapter, stops the spinner and toggles the empty text.
 */
package app.bus.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.adapters.NewsArrayAdapter;
import app.feed.FeedItem;
import app.parsing.CardSelectionListener;

import java.util.ArrayList;

public final class RssLoadTask extends AsyncTask<String, Void, ArrayList<FeedItem>> {
    /**
     * Parsed from the second parameter in the background and read in onPostExecute to build the
     * adapter.
     */
    public int tabIndex;
    public final RssFeedFragment fragment;

    public RssLoadTask(RssFeedFragment rssFeedFragment) {
        this.fragment = rssFeedFragment;
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before loading, so the spinner shows for refresh gestures and
        // for the first load alike.
        this.fragment.refreshLayout.setRefreshing(true);
    }

    @Override // android.os.AsyncTask
    public final ArrayList<FeedItem> doInBackground(String... params) {
        RssFeedFragment fragment = this.fragment;
        ArrayList<FeedItem> items = new ArrayList<>();
        try {
            CardSelectionListener parser = new CardSelectionListener(3, false);
            parser.source = params[0];

            tabIndex = Integer.parseInt(params[1]);

            for (FeedItem item : (ArrayList<FeedItem>) parser.fetchItems()) {
                items.add(item);
            }

        } catch (Exception e) {
            // Log eventuali eccezioni
            Log.e(fragment.logTag,
                    "Error Parsing RSS: " + e.getMessage());
        }

        // Exceptions are logged and swallowed, so onPostExecute always gets a non-null list, empty
        // if parsing failed early. If the index string is not a number, tabIndex stays 0.
        return items;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(ArrayList<FeedItem> items) {
        super.onPostExecute(items);
        RssFeedFragment fragment = this.fragment;
        items.size();
        // If the fragment has no context any more, the result is dropped and no view is touched.
        if (fragment.getContext() != null) {
            fragment.adapter = new NewsArrayAdapter(fragment.getContext(), items, tabIndex);
            fragment.listView.setAdapter(fragment.adapter);
            fragment.refreshLayout.setRefreshing(false);
            // The placeholder stays for an empty or failed load and hides otherwise.
            fragment.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
