/*
 * Supplies one fragment per tab, chosen from the tab's title string. Titles containing "twitter",
 * "x.com" or "facebook" get a FacebookPageFragment, and all others get an RssFeedFragment.
 * Fragments are created on first request and cached in fragments. That array, count and titles
 * must be set before use, and both arrays need at least count entries.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bus.ui.FacebookPageFragment;
import app.bus.ui.RssFeedFragment;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    public Fragment[] fragments;
    public int count;
    public String[] titles;

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Fragment getItem(int position) {
        String[] titles = this.titles;
        // The check is a case-sensitive substring match. For example, a title "rss news" gives an
        // RssFeedFragment, while "Facebook" without the lowercase word does too.
        if (!titles[position].contains("twitter") && !titles[position].contains("x.com") && !titles[position].contains("facebook")) {
            if (fragments[position] == null) {
                fragments[position] = new RssFeedFragment();
                Bundle b = new Bundle();
                // The fragment receives its tab position as the TAB_INDEX argument.
                b.putInt("TAB_INDEX", position);
                fragments[position].setArguments(b);
            }
        } else {
            if (fragments[position] == null) {
                fragments[position] = new FacebookPageFragment();
                Bundle b = new Bundle();
                b.putInt("TAB_INDEX", position);
                fragments[position].setArguments(b);
            }
        }
        // Later calls for the same position return the cached instance instead of a new one.
        return fragments[position];
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
