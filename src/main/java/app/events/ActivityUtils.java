/*
 * Static helpers on Activity; the private constructor means the class is never instantiated.
 * getRootView goes from the window's decor view up to its root.
 */
package app.events;

import android.app.Activity;
import android.view.View;

/**
 * Helpers on activities.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** The root of the activity's content, or null without an activity or window. */
    public static View getRootView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView().getRootView();
    }
}
