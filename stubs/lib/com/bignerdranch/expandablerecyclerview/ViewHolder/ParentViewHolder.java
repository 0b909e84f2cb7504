// Stand-in for com.bignerdranch.android:expandablerecyclerview 2.x, on AndroidX RecyclerView: the
// view holder of a parent row. A tap on the row expands or collapses it.
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Told of each toggle, with the adapter position of the row. */
    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    private ParentListItemExpandCollapseListener mListener;
    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mListener = listener;
        itemView.setOnClickListener(this);
    }

    /** Sets the state shown by the row, on binding and on each toggle. */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /** Called after each toggle with the state the row had before it. */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View view) {
        final boolean wasExpanded = mExpanded;
        setExpanded(!wasExpanded);
        onExpansionToggled(wasExpanded);
        if (mListener != null) {
            if (wasExpanded) {
                mListener.onParentListItemCollapsed(getAdapterPosition());
            } else {
                mListener.onParentListItemExpanded(getAdapterPosition());
            }
        }
    }
}
