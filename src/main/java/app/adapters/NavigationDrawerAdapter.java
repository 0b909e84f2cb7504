/*
 * Binds LabeledIcon items to drawer rows and keeps a single selected row in selectedView and
 * selectedPosition. ActionClickListener kind 0 also updates that state on click. Each row created
 * here gets that listener and a selectable background.
 */
package app.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.ui.LabeledIcon;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.fragment.NavigationDrawerFragment;

import java.util.List;

/**
 * The drawer adapter
 */
public final class NavigationDrawerAdapter extends RecyclerView.Adapter {

    /**
     * When null, the drawer shows zero rows.
     */
    public List items;
    public NavigationDrawerFragment fragment;
    public View selectedView;
    /**
     * Defaults to 0, so the first row starts selected.
     */
    public int selectedPosition;

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DrawerItemViewHolder holder = (DrawerItemViewHolder) viewHolder;
        List items = this.items;
        TextView titleView = holder.titleView;
        String title = ((LabeledIcon) items.get(position)).title;
        // The title is parsed as HTML, so markup in it shows formatted.
        titleView.setText(Html.fromHtml(title));
        Drawable icon = DrawableCompat.wrap(((LabeledIcon) items.get(position)).icon);
        // The icon is wrapped so DrawableCompat can tint it with the drawer text color.
        DrawableCompat.setTint(icon, titleView.getResources().getColor(R.color.navdrawer_text));
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Rows are recycled, so a reused view is deselected first and may then be reselected
        // below.
        holder.itemView.setSelected(false);
        if (selectedPosition == position) {
            if (selectedView != null)
                selectedView.setSelected(false);
            selectedPosition = position;
            selectedView = holder.itemView;
            selectedView.setSelected(true);
        }
        boolean hasTablet = titleView.getResources().getBoolean(R.bool.config_hasTablet);
        int special;
        int normal;
        // Picks which positions show the indicator: 2 and 6 when config_hasTablet is true, 1 and 0
        // otherwise. For example, on a phone, row 1 is visible and row 3 is invisible.
        if (hasTablet) {
            normal = 2;
            special = 6;
        } else {
            normal = 1;
            special = 0;
        }
        View indicator = holder.indicator;
        if (position != normal && position != special)
            indicator.setVisibility(View.INVISIBLE);
        else
            indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View container = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_list, parent, false);
        DrawerItemViewHolder holder = new DrawerItemViewHolder(container);
        holder.itemView.setClickable(true);
        // Kind 0 with this adapter as owner and the holder as target, which is the pairing
        // ActionClickListener casts for.
        holder.itemView.setOnClickListener(new ActionClickListener(0, this, holder));
        holder.itemView.setBackgroundResource(R.drawable.drawer_item_bg);
        return holder;
    }

}
