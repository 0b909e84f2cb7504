// Stand-in for com.bignerdranch.android:expandablerecyclerview 2.x (the served artifact is built on
// the old support RecyclerView and cannot take AndroidX's): a parent row of an expandable list.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {
    /** The child rows shown under this parent while it is expanded. */
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
