/*
 * Refers to an activity without keeping it alive. ref.get() returns null once the activity has
 * been collected.
 */
package app.viewlog;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A weak hold on an activity whose views TaskRunnable kind 18 logs.
 */
public class ActivityRef {
    public final WeakReference<Activity> ref;

    public ActivityRef(Activity activity) {
        this.ref = new WeakReference<>(activity);
    }
}
