/*
 * Filters FavoritesAdapter's allItems strings by a case-insensitive substring match. The result is
 * published as adapter.items, followed by notifyDataSetChanged.
 */
package app.adapters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public final class StringFilter extends Filter {

    public final FavoritesAdapter adapter;

    public StringFilter(FavoritesAdapter favoritesAdapter) {
        adapter = favoritesAdapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence prefix) {
        Filter.FilterResults results = new Filter.FilterResults();
        ArrayList filteredList = new ArrayList();
        FavoritesAdapter adapter = this.adapter;
        // A null or empty prefix publishes the allItems list itself rather than a filtered copy.
        if (prefix == null || prefix.length() == 0) {
            results.count = adapter.allItems.size();
            results.values = adapter.allItems;
        } else {
            // Both sides are lower-cased, so a prefix "via" matches "Via Roma" and "Maiano".
            final String lowerCaseFilterString = prefix.toString().toLowerCase();
            for (int i = 0; i < adapter.allItems.size(); i++) {
                String item = (String) adapter.allItems.get(i);
                if (item.toLowerCase().contains(lowerCaseFilterString.toString())) {
                    filteredList.add(item);
                }
            }
            results.count = filteredList.size();
            results.values = filteredList;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Filter calls publishResults on the UI thread, so changing items and notifying the
        // adapter here is done in step with the view.
        adapter.items = (List) results.values;
        adapter.notifyDataSetChanged();
    }
}
