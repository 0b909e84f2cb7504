/*
 * Builds one line-list page per tab, creating all fragments up front from each tab's integer tag.
 * The pager returns those same instances by position.
 */
package app.adapters;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bus.ui.LineListFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public final class TabsPagerAdapter extends FragmentStatePagerAdapter {
    public final AppCompatActivity activity;
    public final TabLayout tabLayout;
    public final ArrayList<Fragment> fragments;
    public final int tabCount;

    public TabsPagerAdapter(final AppCompatActivity activity, final FragmentManager manager, final TabLayout tabLayout) {
        super(manager);
        this.activity = activity;
        this.tabLayout = tabLayout;
        // The tab count is read once, so tabs added to the layout later are not paged.
        tabCount = tabLayout.getTabCount();
        fragments = new ArrayList<>(tabCount);
        for (int i = 0; i < tabCount; ++i) {
            // Each tab needs an Integer tag; a missing tag fails on unboxing.
            final int tag = (Integer) this.tabLayout.getTabAt(i).getTag();
            final LineListFragment fragment = new LineListFragment();
            // Known before the page is created: the search watcher reads it for pages not built yet.
            fragment.type = tag;
            final Bundle bundle = new Bundle();
            // The same value is also stored in the arguments, which survive fragment re-creation
            // while the field does not.
            bundle.putInt("tipo", tag);
            fragment.setArguments(bundle);
            fragments.add(i, fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
