/*
 * Static evaluator that maps a source to a result.
 */
package app.viewtask;

import android.view.View;

/**
 * Evaluates a source for TaskRunnable kind 21: a view gives its visibility to the user.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static Object evaluate(Object source) {
        if (source instanceof View) {
            // isShown() is true only when the view is attached and it and every ancestor are
            // VISIBLE. Any non-view source is returned unchanged.
            return ((View) source).isShown();
        }
        return source;
    }
}
