/*
 * Moves the ViewPager to the page whose index equals the selected tab's position, keeping the
 * pager in step with tab selection. Reselect and unselect events are ignored.
 */
package it.velbenor.lab.citybusnapoli.activity;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerSyncListenerAlt implements TabLayout.OnTabSelectedListener {
    public final ViewPager pager;

    public TabPagerSyncListenerAlt(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab tab) {
        // Assumes that pages are in the same order as the tabs, since the tab position is used
        // directly as the page index.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
