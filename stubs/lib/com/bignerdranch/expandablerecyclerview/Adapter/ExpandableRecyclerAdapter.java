// Stand-in for com.bignerdranch.android:expandablerecyclerview 2.x, on AndroidX RecyclerView: an
// adapter over one flat list of parent entries (ParentWrapper) each followed, while expanded, by
// its child items. Subclasses fill mItemList and create and bind the two kinds of rows.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's adapter, whose constructor takes the parent list and builds the flat row
 * list itself, this stub has only the default constructor, so the subclass must fill mItemList
 * with ParentWrapper entries and their children.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /** The rows as shown: ParentWrapper entries and the child items of the expanded ones. */
    protected List<Object> mItemList = new ArrayList<>();
    /** The RecyclerViews this adapter is attached to. */
    protected List<RecyclerView> mAttachedRecyclerViewPool = new ArrayList<>();

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup);
            holder.setParentListItemExpandCollapseListener(this);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        if (item instanceof ParentWrapper) {
            PVH parentViewHolder = (PVH) holder;
            ParentWrapper wrapper = (ParentWrapper) item;
            parentViewHolder.setExpanded(wrapper.isExpanded());
            onBindParentViewHolder(parentViewHolder, position, wrapper.getParentListItem());
        } else {
            onBindChildViewHolder((CVH) holder, position, item);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    /** The parent entry or child item shown at an adapter position. */
    public Object getListItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public void onParentListItemExpanded(int position) {
        if (position == RecyclerView.NO_POSITION || !(mItemList.get(position) instanceof ParentWrapper)) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (wrapper.isExpanded()) {
            return;
        }
        wrapper.setExpanded(true);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        if (position == RecyclerView.NO_POSITION || !(mItemList.get(position) instanceof ParentWrapper)) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (!wrapper.isExpanded()) {
            return;
        }
        wrapper.setExpanded(false);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            mItemList.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAttachedRecyclerViewPool.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAttachedRecyclerViewPool.remove(recyclerView);
    }
}
