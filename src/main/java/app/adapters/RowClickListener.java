/*
 * Handles row clicks for two adapters, choosing by mode. Modes 0 and 1 treat adapter as a
 * StopAdapter and pass the clicked stop, wrapped in a one-element list, to favoriteStops or
 * pinnedStops respectively. Any other mode treats it as a FavoritesAdapter and deletes the clicked
 * string. A mode paired with the other adapter type fails with a ClassCastException.
 */
package app.adapters;

import android.view.View;
import android.widget.ArrayAdapter;

import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Palina;

import java.util.ArrayList;

public final class RowClickListener implements View.OnClickListener {

    public final ArrayAdapter adapter;
    public final int position;
    public final int mode;

    public RowClickListener(ArrayAdapter adapter, int pos, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        //respond to click
        switch (mode) {
            case 0: {
                ArrayList<Palina> streetviewList = new ArrayList<>(1);
                streetviewList.add((Palina) ((StopAdapter) adapter).stops.get(position));
                ((StopAdapter) adapter).favoriteStops.onPalinasLoaded(streetviewList);
            }
            break;
            case 1: {
                ArrayList<Palina> streetviewList = new ArrayList<>(1);
                streetviewList.add((Palina) ((StopAdapter) adapter).stops.get(position));
                ((StopAdapter) adapter).pinnedStops.onPalinasLoaded(streetviewList);
            }
            break;
            default: {
                // remove(Object) drops only the first equal string from each list, so duplicate
                // entries go one per click.
                String itemName = (String) ((FavoritesAdapter) adapter).items.get(position);
                ((FavoritesAdapter) adapter).items.remove(itemName);
                ((FavoritesAdapter) adapter).allItems.remove(itemName);

                // Save the list to preferences
                AppUtils.putPrefStringList(((FavoritesAdapter) adapter).activity, ((FavoritesAdapter) adapter).activity.getString(R.string.pref_search_history), ((FavoritesAdapter) adapter).allItems);

                // Rebinding gives each remaining row a listener with its new position.
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

}
