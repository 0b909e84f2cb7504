/*
 * One observer follows the current adapter. Every data change, adapter swap or new empty view runs
 * updateEmptyView, which shows exactly one of the list and the empty view.
 */
package it.lumilab.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter holds no item.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Only these three callbacks can change the item count, so changed and moved ranges are left
     * alone.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so the old adapter no longer
        // drives the views.
        Adapter previous = getAdapter();
        if (previous != null) {
            previous.unregisterAdapterDataObserver(this.observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        // A replaced empty view is hidden so it cannot stay visible next to the list.
        if (this.emptyView != null && this.emptyView != emptyView) {
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Without an empty view, the list's own visibility is left untouched.
        if (this.emptyView == null) {
            return;
        }
        // A null adapter counts as empty, so the empty view shows before setAdapter is first
        // called.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        this.emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
