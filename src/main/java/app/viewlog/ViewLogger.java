/*
 * Writes one debug line per call: the screen name, a colon, then the view's text, or nothing for a
 * view without text.
 */
package app.viewlog;

import android.util.Log;
import android.view.View;

/**
 * Logs a view's text with the screen it belongs to.
 */
public final class ViewLogger {
    private ViewLogger() {
    }

    public static void log(View view, View rootView, String screenName) {
        Log.d("ViewLogger", screenName + ": " + ViewTreeWalker.getText(view));
    }
}
