/*
 * Turns a tap on a route row into a selection and passes it on to a caller-supplied choice
 * listener.
 */
package app.adapters;

import android.view.View;

import app.bus.ui.ChoiceClickListener;

public final class ItemClickListener implements View.OnClickListener {
    public final RouteAdapter adapter;
    public final ChoiceClickListener listener;
    public final int position;

    public ItemClickListener(final RouteAdapter adapter, final int position, final ChoiceClickListener listener) {
        this.adapter = adapter;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        // The adapter stores the chosen position, and every row is redrawn so the old and new
        // choices both refresh.
        adapter.selected = position;
        adapter.notifyDataSetChanged();
        // No view is passed on; the listener gets only the position.
        listener.onClick(null, position);
    }
}
