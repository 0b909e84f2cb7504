/*
 * Serves seven fixed tutorial section fragments to a ViewPager, one per page. The fragments are
 * public fields that other code assigns. They must be set before the pager asks for pages, since
 * getItem returns whatever a field holds, null included. The page listener also calls these same
 * fields directly to play and stop videos.
 */
package it.velbenor.lab.citybusnapoli.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class TutorialPagerAdapter extends FragmentPagerAdapter {
    public TutorialActivity.TutorialSectionFragment sectionFive;
    public TutorialActivity.TutorialSectionFragment sectionFour;
    public TutorialActivity.TutorialSectionFragment sectionOne;
    public TutorialActivity.TutorialSectionFragment sectionSeven;
    public TutorialActivity.TutorialSectionFragment sectionSix;
    public TutorialActivity.TutorialSectionFragment sectionThree;
    public TutorialActivity.TutorialSectionFragment sectionTwo;

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 0 to 6, falls back to section one.
        TutorialActivity.TutorialSectionFragment fragment = this.sectionOne;
        switch (position) {
            case 0:
                break;
            case 1:
                fragment = this.sectionTwo;
                break;
            case 2:
                fragment = this.sectionThree;
                break;
            case 3:
                fragment = this.sectionFour;
                break;
            case 4:
                fragment = this.sectionFive;
                break;
            case 5:
                fragment = this.sectionSix;
                break;
            case 6:
                fragment = this.sectionSeven;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count of seven matches the seven fields, and the positions 0 to 6 handled by getItem
        // and by the page listener.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has the same title.
        return "TUTORIAL";
    }

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }


}
