/*
 * Hosts the app's side menu: it builds the list of entries, shows it in a RecyclerView with the
 * installed version under it, and wires the drawer to the toolbar. The host activity must
 * implement NavigationDrawerCallbacks. onAttach stores it, and each selection made through
 * selectItem is forwarded to it after the drawer is closed. The activity must call setup after the
 * view exists, because mDrawerLayout, mFragmentContainerView and the toggle stay null until then.
 * The selected position is kept in the saved state, so it is restored after recreation.
 */
package it.velbenor.lab.citybusnapoli.fragment;

import app.adapters.NavigationDrawerAdapter;

import app.bus.ui.LabeledIcon;
import app.bus.ui.NavigationDrawerToggle;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.NavigationDrawerCallbacks;

import task.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Null until setup creates it. setup also registers it as the drawer's listener.
     */
    public ActionBarDrawerToggle mActionBarDrawerToggle;
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private View mFragmentContainerView;
    /**
     * True when onCreate found saved state. setup then does not open the drawer by itself, so a
     * restored screen does not reopen it.
     */
    private boolean mFromSavedInstanceState;
    private int mCurrentSelectedPosition = 0;

    /**
     * Read from default shared preferences with true as the default, so the drawer opens by itself
     * only when the stored value is explicitly false.
     */
    public boolean mUserLearnedDrawer;

    public RelativeLayout navigationHeader;

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * The positions in this list are the positions passed to selectItem, so the order matters.
     * With R.bool.buy_ticket true there are nine entries, with settings at index 7 and info at 8.
     * With it false the five ticket entries are left out, and settings moves to 2 and info to 3.
     */
    public List<LabeledIcon> getMenu() {
        ArrayList<LabeledIcon> elements = new ArrayList<>();
        elements.add(new LabeledIcon(getString(R.string.drawer_section_home), ContextCompat.getDrawable(getActivity(), R.drawable.ic_my_location_white_24dp)));
        elements.add(new LabeledIcon(getString(R.string.drawer_section_parking), ContextCompat.getDrawable(getActivity(), R.drawable.ic_local_parking_white_24dp)));
        if (getResources().getBoolean(R.bool.buy_ticket)) {
            elements.add(new LabeledIcon(getString(R.string.drawer_section_payment), ContextCompat.getDrawable(getActivity(), R.drawable.ic_payment_white_24dp)));
        }
        if (getResources().getBoolean(R.bool.buy_ticket)) {
            elements.add(new LabeledIcon(getString(R.string.drawer_section_my_tickets), ContextCompat.getDrawable(getActivity(), R.drawable.ic_confirmation_number_white_24dp)));
        }
        if (getResources().getBoolean(R.bool.buy_ticket)) {
            elements.add(new LabeledIcon(getString(R.string.drawer_section_buy_ticket), ContextCompat.getDrawable(getActivity(), R.drawable.ic_shop_white_24dp)));
        }
        if (getResources().getBoolean(R.bool.buy_ticket)) {
            elements.add(new LabeledIcon(getString(R.string.drawer_section_buy_ticket_versamobile), ContextCompat.getDrawable(getActivity(), R.drawable.form)));
        }
        if (getResources().getBoolean(R.bool.buy_ticket)) {
            elements.add(new LabeledIcon(getString(R.string.drawer_section_buy_ticket_versamobile_viavai), ContextCompat.getDrawable(getActivity(), R.drawable.ic_viavai)));
        }
        elements.add(new LabeledIcon(getString(R.string.about_app), ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_24dp)));
        elements.add(new LabeledIcon(getString(R.string.drawer_section_info), ContextCompat.getDrawable(getActivity(), R.drawable.ic_info_white_24dp)));
        return elements;
    }

    /**
     * Returns false before setup has supplied the drawer layout, instead of failing on it.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws with a clear message when the host activity does not implement the interface,
        // since selections could not be reported otherwise.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, true);
        if (savedInstanceState != null) {
            // Restores the position saved in onSaveInstanceState. Without saved state it stays 0,
            // the first entry.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerList = drawerView.findViewById(R.id.drawerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDrawerList.setLayoutManager(linearLayoutManager);
        mDrawerList.setHasFixedSize(true);

        List<LabeledIcon> listDrawerItem = getMenu();
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter();
        adapter.items = listDrawerItem;
        adapter.fragment = this;
        mDrawerList.setAdapter(adapter);
        // Runs before setup, so mDrawerLayout is still null and no drawer is closed, but the
        // activity is already told which position is shown.
        selectItem(mCurrentSelectedPosition);

        // These values are shown only if the package lookup fails. Otherwise the label is built
        // from the installed versionName and versionCode, for example "8.7.0 (v.183)".
        int version = 183;
        String versionName = "8.7.0";
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) drawerView.findViewById(R.id.vname)).setText(versionName + " (v." + version + ")");
        return drawerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selections after detach are not delivered to an activity that is gone.
        mCallbacks = null;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The fragment's own callback goes through selectItem, which closes the drawer and
        // forwards the position to the activity.
        selectItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Records the position first, so it is saved even when the drawer layout or callback is not
     * yet available. Each of those steps is skipped while its field is null.
     */
    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }

        // The cast holds because onCreateView installed a NavigationDrawerAdapter, so mDrawerList
        // must already exist when this runs.
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) mDrawerList.getAdapter();
        // Only the first entry is highlighted as selected
        if (position == 0) {
            adapter.selectedPosition = position;
            adapter.notifyItemChanged(position);
        } else {
            adapter.getClass();
        }
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId must name this fragment's container in the activity layout. Open, close and
        // isDrawerOpen all act on that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
        mActionBarDrawerToggle = new NavigationDrawerToggle(this, getActivity(), mDrawerLayout, toolbar);
        // Opens the drawer once on a first launch when the preference says the user has not yet
        // learned it.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // Posted so that it runs after the drawer layout's pending work on the main thread.
        mDrawerLayout.post(new TaskRunnable(this, 5));
        // The toggle then receives the drawer's open, close and slide events.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }
}
