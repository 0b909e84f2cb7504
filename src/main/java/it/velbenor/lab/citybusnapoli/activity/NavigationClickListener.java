/*
 * Moves the tutorial pager back or forward one page, depending on the action code.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final int actionType;
    public final TutorialActivity tutorialActivity;

    public NavigationClickListener(TutorialActivity tutorialActivity, int actionType) {
        this.actionType = actionType;
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onClick(View v) {
        switch(actionType) {
            // Code 0 goes back one page and does nothing on the first page.
            case 0:
                if (tutorialActivity.viewPager.getCurrentItem() > 0) {
                    tutorialActivity.viewPager.setCurrentItem(tutorialActivity.viewPager.getCurrentItem() - 1);
                }
                break;
            // Any other code goes forward. The check passes on every valid page, including the
            // last one (6 < 7). There ViewPager clamps the target 7 back to 6, so the page stays
            // where it is.
            default:
                int currentItem = tutorialActivity.viewPager.getCurrentItem();
                if (currentItem < tutorialActivity.pagerAdapter.getCount()) {
                    tutorialActivity.viewPager.setCurrentItem(tutorialActivity.viewPager.getCurrentItem() + 1);
                }
                break;
        }

    }

}
