/*
 * Refilters every line-list tab each time the search text changes, then picks the tab to show. The
 * text, with apostrophes removed, is stored in the activity's searchText and passed to each
 * fragment's loadLines. For a non-empty query the first tab with results is selected. The current
 * tab is kept when it is that first tab, or when it has none and no other tab has results. An
 * empty query just reselects the current tab.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.TabsPagerAdapter;
import app.repo.TransitDao;
import app.bus.ui.LineListFragment;

import java.util.ArrayList;
import java.util.Iterator;

public final class SearchTextWatcher implements TextWatcher {

    public final SearchActivity activity;
    public final TabsPagerAdapter adapter;

    public SearchTextWatcher(SearchActivity searchActivity, TabsPagerAdapter tabsPagerAdapter) {
        this.activity = searchActivity;
        this.adapter = tabsPagerAdapter;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // Apostrophes are stripped before both storing and filtering, so "Sant'Anna" becomes
        // "SantAnna".
        String query = editable.toString().replace("'", "");
        SearchActivity searchActivity = this.activity;
        searchActivity.searchText = query;
        int selectedTabPosition = searchActivity.tabLayout.getSelectedTabPosition();
        TabsPagerAdapter tabsPagerAdapter = this.adapter;
        // The fragments are in tab order, so a fragment's index is its tab's position (a class-5
        // tab is at position 4 when there is no class-4 tab).
        final ArrayList fragments = tabsPagerAdapter.fragments;
        Iterator iterator = fragments.iterator();
        while (iterator.hasNext()) {
            ((LineListFragment) iterator.next()).loadLines(query);
        }
        if (query != null && !query.equals("")) {
            AppCompatActivity appCompatActivity = tabsPagerAdapter.activity;
            int targetTab;
            // A name match across all lines is checked first. If there is one and the current
            // position equals the first fragment's type, that tab is reselected and the scan below
            // is skipped.
            if (TransitDao.searchLineeByName(appCompatActivity, query).size() > 0) {
                if (selectedTabPosition == ((LineListFragment) fragments.get(0)).type) {
                    searchActivity.tabLayout.getTabAt(selectedTabPosition).select();
                    return;
                }
                // Fallback target, used only when no fragment in the scan below has results.
                targetTab = ((LineListFragment) fragments.get(0)).type;
            } else {
                targetTab = -1;
            }
            // Move to the first tab that has results, unless the current tab has some
            Iterator fragmentIterator = fragments.iterator();
            // The scan stops at the first fragment with results. If that fragment is the current
            // tab, the selection stays; otherwise its index is selected. With no results anywhere,
            // targetTab keeps the fallback, and -1 leaves the selection unchanged. For example,
            // with tab 2 selected and results in tabs 1 and 2, tab 1 is chosen.
            while (true) {
                if (fragmentIterator.hasNext()) {
                    final LineListFragment lineListFragment = (LineListFragment) fragmentIterator.next();
                    if (TransitDao.searchLinee(appCompatActivity, query, lineListFragment.type).size() <= 0) {
                        continue;
                    }
                    targetTab = fragments.indexOf(lineListFragment);
                    if (targetTab == selectedTabPosition) {
                        break;
                    }
                }
                if (targetTab >= 0) {
                    selectedTabPosition = targetTab;
                }
                break;
            }
        }
        // Always ends with a select() call, which also runs for an empty query.
        searchActivity.tabLayout.getTabAt(selectedTabPosition).select();
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
