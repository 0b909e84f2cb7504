/*
 * Looks up the title text view and the indicator view once per drawer row. NavigationDrawerAdapter
 * then binds them, and ActionClickListener reads the row's adapter position.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.velbenor.lab.citybusnapoli.R;

/**
 * The drawer item holder
 */
public final class DrawerItemViewHolder extends RecyclerView.ViewHolder {

    public final View indicator;
    public final TextView titleView;

    public DrawerItemViewHolder(View container) {
        super(container);
        titleView = container.findViewById(R.id.drawerItemTitle);
        indicator = container.findViewById(R.id.drawerItemIndicator);
    }

}
