/*
 * Keeps MainActivity's toolbar in step with its fragment back stack: on each change it reads the
 * entry count, shows the drawer icon only when the stack is empty and the up arrow otherwise.
 */
package it.velbenor.lab.citybusnapoli.activity;

import androidx.fragment.app.FragmentManager;

public final class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity activity;

    public BackStackChangedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        int backStackEntry = activity.getSupportFragmentManager().getBackStackEntryCount();
        activity.navigationDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(backStackEntry == 0);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(backStackEntry > 0);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(backStackEntry > 0);
        // syncState redraws the toggle so the new indicator setting takes effect.
        activity.navigationDrawer.getActionBarDrawerToggle().syncState();
    }
}
