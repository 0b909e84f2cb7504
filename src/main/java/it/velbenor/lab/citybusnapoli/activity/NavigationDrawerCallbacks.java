/*
 * Lets a navigation drawer report the selected item's position to its host.
 */
package it.velbenor.lab.citybusnapoli.activity;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
