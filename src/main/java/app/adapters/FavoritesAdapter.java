/*
 * Lists saved search strings, each row with a delete image that triggers RowClickListener in its
 * default mode. items is what getView and getCount show, while allItems is a separate copy of the
 * full list taken at construction. A deletion removes the string from both lists and saves
 * allItems under pref_search_history.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import it.velbenor.lab.citybusnapoli.R;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesAdapter extends ArrayAdapter {

    public final Activity activity;
    public List items;
    public final ArrayList allItems;

    public FavoritesAdapter(Activity context, ArrayList items) {
        super(context, R.layout.adapter_fermata_preferita, items);
        activity = context;
        this.items = items;
        // A copy, so changes to items do not reach allItems unless made to both, as
        // RowClickListener does.
        allItems = new ArrayList<>(this.items);
    }

    @Override
    public Filter getFilter() {
        return new StringFilter(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        View listItem = view;
        LineViewCache lineViewCache;
        if (listItem == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            listItem = inflater.inflate(R.layout.adapter_fermata_preferita, null);
            lineViewCache = new LineViewCache();
            lineViewCache.nameView = listItem.findViewById(R.id.nomeFermataTxt);
            lineViewCache.imageView = listItem.findViewById(R.id.eliminaPreferita);
            listItem.setTag(lineViewCache);
        } else {
            lineViewCache = (LineViewCache) listItem.getTag();
        }
        String itemName = (String) items.get(pos);
        lineViewCache.nameView.setText(itemName);
        // Mode 2 reaches RowClickListener's default branch, the delete path.
        lineViewCache.imageView.setOnClickListener(new RowClickListener(this, pos, 2));
        return listItem;
    }
}
