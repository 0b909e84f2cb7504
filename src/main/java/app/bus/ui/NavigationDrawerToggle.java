/*
 * Drawer toggle for NavigationDrawerFragment that rebuilds the activity's options menu each time
 * the drawer opens or closes. The first time the drawer opens it sets the fragment's flag and
 * writes "navigation_drawer_learned" = true to the default shared preferences. Both callbacks
 * return early while the fragment is not added, since they need its activity.
 */
package app.bus.ui;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.fragment.NavigationDrawerFragment;

public final class NavigationDrawerToggle extends ActionBarDrawerToggle {
    public final NavigationDrawerFragment fragment;

    public NavigationDrawerToggle(NavigationDrawerFragment fragment, FragmentActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        NavigationDrawerFragment fragment = this.fragment;
        // getActivity() is used below, so the menu is only invalidated while the fragment is
        // attached.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        NavigationDrawerFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        // The in-memory flag avoids writing the preference on every open; once true it is never
        // reset here.
        if (!fragment.mUserLearnedDrawer) {
            fragment.mUserLearnedDrawer = true;
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
        }
        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
