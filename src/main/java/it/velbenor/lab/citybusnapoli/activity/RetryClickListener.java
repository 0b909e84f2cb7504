/*
 * Restarts playback of the tutorial section's video when tapped.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final TutorialActivity.TutorialSectionFragment section;

    public RetryClickListener(TutorialActivity.TutorialSectionFragment section) {
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        this.section.playVideo();
    }
}
