/*
 * Handles page changes in the tutorial pager. Each change stops the videos of sections two to
 * seven, then starts the video of the selected page. It also sets the previous and next buttons
 * for the page: the first page hides previous, the last page (6) hides next, and pages 1 to 5 show
 * both.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

public final class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
    public final TutorialActivity tutorialActivity;
    public final ImageButton previousButton;
    public final ImageButton nextButton;

    public TutorialPageChangeListener(TutorialActivity tutorialActivity, ImageButton previousButton, ImageButton nextButton) {
        this.tutorialActivity = tutorialActivity;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        TutorialActivity activity = tutorialActivity;
        // Every video is stopped first, so when the user swipes away, only the newly selected page
        // plays. Section one has no video call here.
        activity.pagerAdapter.sectionTwo.stopVideo();
        activity.pagerAdapter.sectionThree.stopVideo();
        activity.pagerAdapter.sectionFour.stopVideo();
        activity.pagerAdapter.sectionFive.stopVideo();
        activity.pagerAdapter.sectionSix.stopVideo();
        activity.pagerAdapter.sectionSeven.stopVideo();

        ImageButton next = nextButton;
        ImageButton prev = previousButton;
        switch (position) {
            case 0:
                // INVISIBLE keeps the button's space in the layout, so the other button does not
                // move.
                prev.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
                break;
            case 1:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                activity.pagerAdapter.sectionTwo.playVideo();
                break;
            case 2:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                activity.pagerAdapter.sectionThree.playVideo();
                break;
            case 3:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                activity.pagerAdapter.sectionFour.playVideo();
                break;
            case 4:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                activity.pagerAdapter.sectionFive.playVideo();
                break;
            case 5:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                activity.pagerAdapter.sectionSix.playVideo();
                break;
            // Position 6 is the last of the adapter's seven pages, so there is no next page.
            case 6:
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.INVISIBLE);
                activity.pagerAdapter.sectionSeven.playVideo();
                break;
        }
    }

}
