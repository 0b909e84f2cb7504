/*
 * Handles the favorites popup of a line card. Remove deletes the clicked row from the adapter and,
 * in favorites mode, also from the stored favorites preference. RemoveAll clears both, but only in
 * favorites mode. The holder chain from PopupMenuClickListener to LineCardViewHolder to
 * LineAdapter gives access to the list and the mode.
 */
package app.adapters;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.repo.TransitDao;
import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;

public final class LineMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final PopupMenuClickListener holder;

    public LineMenuItemClickListener(PopupMenuClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        PopupMenuClickListener holder = this.holder;
        if (itemId == R.id.remove) {
            // Remove line
            Context context = holder.viewHolder.editIcon.getContext();
            // Read when the menu item is clicked, then used as the index into the adapter list.
            int position = holder.viewHolder.getAdapterPosition();
            ArrayList data = holder.viewHolder.adapter.lines;
            int adapterMode = holder.viewHolder.adapter.mode;
            if (adapterMode == LineAdapter.FAVORITES_MODE) {
                Linea removedLine = (Linea) data.get(position);
                if (removedLine != null) {
                    // The clicked line and each stored entry are all resolved through findLinea,
                    // so the comparison works on the same saved form. Stored entries that resolve
                    // to null are dropped from the rewritten list as well.
                    Linea saved = TransitDao.findLinea(context, removedLine);
                    if (saved != null){
                        String preferenceName = context.getString(R.string.pref_linee_preferite);
                        ArrayList<Linea> prefList = AppUtils.getPrefList(context, preferenceName);
                        ArrayList<Linea> updatedLines = new ArrayList<>();
                        for (Linea linea : prefList) {
                            Linea savedLine = TransitDao.findLinea(context, linea);
                            // Every stored entry that compares equal to the saved line is skipped,
                            // so duplicates are removed together.
                            if (savedLine == null || savedLine.compareTo(saved) ==  0){
                                continue;
                            }
                            updatedLines.add(savedLine);
                        }
                        AppUtils.putPrefValue(context, updatedLines, preferenceName);
                    }
                }
            }
            // The row leaves the adapter list in every mode, even when no preference was touched.
            // notifyItemRemoved follows the removal so the RecyclerView matches the list.
            data.remove(position);
            holder.viewHolder.adapter.notifyItemRemoved(position);
            // Return true to consume the click event
            return true;
        }
        if (itemId == R.id.removeAll) {
            // Remove all lines
            Context context = holder.viewHolder.editIcon.getContext();
            LineAdapter adapter = holder.viewHolder.adapter;
            if (adapter.mode == LineAdapter.FAVORITES_MODE) {
                // The size is read before clear, because afterwards it is 0 and the removed range
                // would be empty.
                int itemCount = adapter.lines.size();
                AppUtils.putPrefValue(context, new ArrayList<>(), context.getString(R.string.pref_linee_preferite));
                adapter.lines.clear();
                adapter.notifyItemRangeRemoved(0, itemCount);
            }
            return true;
        }
        // Return true to consume the click event
        return true;
    }
}
