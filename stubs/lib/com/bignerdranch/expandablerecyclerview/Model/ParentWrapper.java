// Stand-in for com.bignerdranch.android:expandablerecyclerview 2.x, on AndroidX RecyclerView: the
// list entry of a parent row, with its expanded state.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public class ParentWrapper {
    private final ParentListItem mParentListItem;
    private boolean mExpanded;

    public ParentWrapper(ParentListItem parentListItem) {
        mParentListItem = parentListItem;
    }

    public ParentListItem getParentListItem() {
        return mParentListItem;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public List<?> getChildItemList() {
        return mParentListItem.getChildItemList();
    }
}
