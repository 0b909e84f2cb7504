/*
 * Feeds an expandable list of companies, each a header row over its bus lines. The constructor
 * builds the flat item list that the base adapter resolves positions against. Header rows bind the
 * company label and icon and the two keys their holder uses to save its expanded state. Line rows
 * show each line's name, colours and route. Line holders keep a reference to this adapter so a
 * click can map the row position back to its Linea.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.util2.AppUtils;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Azienda;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;

public final class CompanyLineAdapter extends ExpandableRecyclerAdapter<ExpandableGroupHolder, LineViewHolder> {
    public final LayoutInflater inflater;
    public final String filter;

    public CompanyLineAdapter(final FragmentActivity activity, final ArrayList<Azienda> aziende, final String filter) {
        // Flatten the companies into groups followed by the lines of the initially expanded ones
        final ArrayList items = new ArrayList<>();
        // Each company adds its node, then its lines right after it when isInitiallyExpanded() is true. For
        // example, companies with 3 lines (expanded) and 2 lines (collapsed) give 5 items: node, three lines,
        // node.
        final int aziendeSize = aziende.size();
        for (int i = 0; i < aziendeSize; ++i) {
            final Azienda azienda = aziende.get(i);
            // The wrapper carries the expanded flag; it starts false, so a collapsed company
            // contributes only its node.
            final ParentWrapper node = new ParentWrapper(azienda);
            node.setExpanded(false);
            items.add(node);
            if (azienda.isInitiallyExpanded()) {
                node.setExpanded(true);
                final int lineeSize = azienda.getChildItemList().size();
                for (int j = 0; j < lineeSize; ++j) {
                    // The node wraps this same Azienda, so these are the lines counted above,
                    // added in list order.
                    items.add(node.getParentListItem().getChildItemList().get(j));
                }
            }
        }
        // getListItem resolves positions against this list, so header rows and line rows must keep
        // this interleaved order.
        mItemList = items;
        mAttachedRecyclerViewPool = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.filter = filter;
    }

    @Override
    public ExpandableGroupHolder onCreateParentViewHolder(final ViewGroup parentViewGroup) {
        // Inflated without attaching, because the RecyclerView adds the row itself.
        final View view = inflater.inflate(R.layout.company_group_row, parentViewGroup, false);
        final ExpandableGroupHolder holder = new ExpandableGroupHolder(view);
        holder.titleView = view.findViewById(R.id.company_group_title);
        holder.iconView = view.findViewById(R.id.company_group_icon);
        // arrowView must be set here, before any setExpanded call, because that method rotates the
        // arrow without checking for null.
        holder.arrowView = view.findViewById(R.id.company_group_arrow);
        return holder;
    }

    @Override
    public LineViewHolder onCreateChildViewHolder(final ViewGroup childViewGroup) {
        // The adapter is passed in so the holder's click handler can look up its Linea by
        // position.
        return new LineViewHolder(this, inflater.inflate(R.layout.line_row, childViewGroup, false));
    }

    @Override
    public void onBindParentViewHolder(final ExpandableGroupHolder holder, final int position, final ParentListItem parentListItem) {
        final Azienda azienda = (Azienda) parentListItem;
        // Every line of a group shares its company, so the first line gives the label and icon.
        final Linea first = (Linea) azienda.getLinee().get(0);
        holder.titleView.setText(first.getAziendaLabel());
        holder.iconView.setImageResource(first.getAziendaIconResId());
        // The expanded state is saved under the same key that Azienda.isAziendaEnabled reads.
        holder.lineClass = azienda.getClasse();
        holder.company = azienda.getAzienda();
    }

    @Override
    public void onBindChildViewHolder(final LineViewHolder holder, final int position, final Object childListItem) {
        final Linea linea = (Linea) childListItem;
        holder.nameView.setText(linea.getNome());
        // The text and the card use two different line colours, so the name stays readable on its
        // card.
        holder.nameView.setTextColor(AppUtils.getLineColorAlt(holder.nameView.getContext(), linea));
        holder.cardView.setCardBackgroundColor(AppUtils.getLineColor(holder.cardView.getContext(), linea));
        // The dash is added only when both ends are known. A start "X" with an empty end shows
        // "X"; "X" and "Y" show "X - Y".
        final String separator = linea.getPartenza().isEmpty() || linea.getArrivo().isEmpty() ? "" : " - ";
        holder.routeView.setText(linea.getPartenza() + separator + linea.getArrivo());
        holder.detailView.setText(linea.getTratta());
    }
}
