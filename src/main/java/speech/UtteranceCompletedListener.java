/*
 * Compares each finished utterance id with the decimal hash of the message this listener was built
 * for. On a match it finishes the activity through runOnUiThread, because the engine reports
 * completion off the main thread.
 */
package speech;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

/**
 * Closes the widget activity once the utterance of text, the last message it queued, has been
 * spoken. The utterance id is the text's hash, as the activities set it.
 */
@SuppressWarnings("deprecation")
public final class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
    public final Activity activity;
    public final String text;

    public UtteranceCompletedListener(Activity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (String.valueOf(this.text.hashCode()).equals(utteranceId)) {
            this.activity.runOnUiThread(this.activity::finish);
        }
    }
}
