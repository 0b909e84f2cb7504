package app.adapters;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Opens the favorites popup anchored on the clicked edit icon. A new menu and a new item listener
 * are built on every click.
 */
public final class PopupMenuClickListener implements View.OnClickListener {

    public final LineCardViewHolder viewHolder;

    public PopupMenuClickListener(LineCardViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    // Click listener for the edit button
    @Override
    public final void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.favorites_menu);
        // Set a click listener for menu items
        popupMenu.setOnMenuItemClickListener(new LineMenuItemClickListener(this));
        // Show the menu
        popupMenu.show();
    }

}
