/*
 * Forwards a row click to the adapter's choice listener with the position captured at
 * construction, so a row that moves without being rebound still reports its old position.
 */
package app.adapters;

import android.view.View;

/**
 * The position is fixed when the row is bound. The click goes to the route's ChoiceClickListener
 * with a null view.
 */
public final class RouteRowClickListener implements View.OnClickListener {

    public final RouteAdapter adapter;
    public final int position;

    public RouteRowClickListener(RouteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.choiceListener.onClick(null, position);
    }
}
