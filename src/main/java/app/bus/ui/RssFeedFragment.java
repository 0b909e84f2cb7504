/*
 * News list for one RSS feed, chosen from the rssFeeds array by the TAB_INDEX argument.
 * onCreateView attaches three helpers: a scroll listener that gates pull-to-refresh, an item click
 * listener that opens links and a refresh listener. It then starts the first RssLoadTask. These
 * helpers and the task read and replace the public fields here.
 */
package app.bus.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.NewsArrayAdapter;
import it.velbenor.lab.citybusnapoli.R;

import java.util.ArrayList;
import java.util.Arrays;

public class RssFeedFragment extends Fragment {
    public NewsArrayAdapter adapter;
    /**
     * Tag the task and the click listener use when logging errors.
     */
    public final String logTag = RssFeedFragment.class.getSimpleName();
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_rss_feed, viewGroup, false);


        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        TextView textView = view.findViewById(R.id.empty_feed_text);
        emptyView = textView;
        // The placeholder shows until the first load completes.
        textView.setVisibility(View.VISIBLE);
        listView = view.findViewById(android.R.id.list);
        int tabIndex = getArguments().getInt("TAB_INDEX");
        Integer index = tabIndex;
        String feed = Arrays.asList(getResources().getStringArray(R.array.rssFeeds)).get(tabIndex);
        listView.setOnScrollListener(new ScrollRefreshListener(this));
        // Starts empty; each finished RssLoadTask installs a new adapter rather than filling this
        // one.
        adapter = new NewsArrayAdapter(getContext(), new ArrayList(), tabIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RssItemClickListener(this));
        refreshLayout.setOnRefreshListener(new FeedRefreshListener(this, feed, index));
        // First load, with the same arguments a swipe refresh sends: the feed entry and the index
        // as a string.
        new RssLoadTask(this).execute(feed, index.toString());
        return view;
    }
}
