/*
 * Makes the tutorial section's skip button visible once its video has played to the end.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.media.MediaPlayer;
import android.view.View;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final TutorialActivity.TutorialSectionFragment section;

    public MediaCompletionListener(TutorialActivity.TutorialSectionFragment section) {
        this.section = section;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.section.skipButton.setVisibility(View.VISIBLE);
    }
}
