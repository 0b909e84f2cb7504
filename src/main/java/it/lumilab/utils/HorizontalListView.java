/*
 * Shows every row of a ListAdapter as a child view in one horizontal strip, with no scrolling,
 * view recycling or selection. setAdapter moves the single observer onto the new adapter and calls
 * rebuild, and the observer calls rebuild on any change. rebuild recreates all children from
 * getView and wires each one's click to performItemClick. onMeasure then adds up the children's
 * natural widths and takes the tallest height, and onLayout places the children left to right from
 * x 0 in child order.
 */
package it.lumilab.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows out side by side, left to right, each at its own measured
 * size. A tap on a row goes to the item click listener. When the adapter's data change, the list
 * lays itself out again on the next frame.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is unregistered from the old adapter first, so a replaced adapter's changes
        // can no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(this.observer);
        }
        // rebuild runs even for a null adapter, so setting null removes every row.
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // Every change drops all children and creates each row anew, passing null as convertView,
        // so no row view is ever reused.
        removeAllViewsInLayout();
        if (this.adapter != null) {
            for (int position = 0; position < this.adapter.getCount(); position++) {
                View child = this.adapter.getView(position, null, this);
                // The click lambda captures a final copy of the loop position. It reads the id
                // from the adapter field at click time, not from the adapter that made the row.
                final int index = position;
                child.setOnClickListener(view -> performItemClick(view, index, adapter.getItemId(index)));
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // A row made without a parent may carry no layout params, so wrap-content in both
                // directions is supplied. Index -1 appends the row after the last child.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        // The layout request is posted to the view's queue, so it runs after rebuild returns
        // rather than during it.
        post(this::requestLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with UNSPECIFIED in both directions, so it takes its natural
            // size whatever this view's limits are. For example, rows 40, 60 and 50 px wide and
            // 30, 45 and 20 px tall give 150 by 45.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize fits that total to the parent's spec. With AT_MOST 100 the width becomes
        // 100, with EXACTLY the spec's size is used, and with UNSPECIFIED 150 stays.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children use their measured sizes at top 0, not this view's bounds, so shorter rows
            // are top-aligned and rows past the right edge fall outside the view.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
