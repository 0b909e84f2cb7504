/*
 * Replaces a tutorial video that fails to play with a still image chosen from the section number,
 * and reports the error as handled.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.velbenor.lab.citybusnapoli.R;


public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final TutorialActivity.TutorialSectionFragment section;

    public MediaErrorListener(TutorialActivity.TutorialSectionFragment section) {
        this.section = section;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        View videoView = this.section.videoView;
        videoView.setVisibility(View.GONE);

        ImageView imageView = this.section.imageView;
        // A fragment with no "section_number" argument reads 0 and looks up "tutorial0".
        String fieldName = "tutorial"+this.section.getArguments().getInt("section_number");
        int drawableId;
        try {
            // The drawable is looked up by field name through reflection: section 3 reads
            // R.drawable.tutorial3. A missing field falls back to giraproject_transparent.
            drawableId = R.drawable.class.getField(fieldName).getInt(null);
        } catch (Exception exception) {
            Log.e("TutorialActivity", "Failure to get drawable id:"+fieldName, exception);
            drawableId = R.drawable.giraproject_transparent;
        }

        // giraproject_transparent is the fallback when reflection finds no field, so the image
        // view always gets a resource.
        imageView.setImageResource(drawableId);
        this.section.imageView.setVisibility(View.VISIBLE);
        // Returning true marks the error as handled. MediaPlayer then does not call the completion
        // listener, so this path does not reveal the skip button.
        return true;
    }


}
