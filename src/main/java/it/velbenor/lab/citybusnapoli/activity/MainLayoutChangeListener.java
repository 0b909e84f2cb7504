/*
 * Waits until the toolbar's search item view exists after a layout pass, then sets its visibility
 * once: action 0 shows it and any other action hides it. After it succeeds the listener removes
 * itself, so it keeps running only until the view appears.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import it.velbenor.lab.citybusnapoli.R;

public final class MainLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int action;
    public final MainActivity activity;

    public MainLayoutChangeListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.action) {
            case 0:
                // Show the search view once it is in the Toolbar
                View searchView = activity.toolbar.findViewById(R.id.action_search);
                // findViewById returns null while the menu item isn't in the toolbar yet; the
                // listener stays registered and tries again on the next layout change.
                if (searchView != null) {
                    activity.toolbar.removeOnLayoutChangeListener(this);
                    searchView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Hide the search view once it is in the Toolbar
                View autocompleteView = activity.toolbar.findViewById(R.id.action_search);
                if (autocompleteView != null) {
                    activity.toolbar.removeOnLayoutChangeListener(this);
                    autocompleteView.setVisibility(View.GONE);
                }
                break;
        }

    }
}
