/*
 * Static helpers that flatten a view hierarchy into one list and read the text a view shows.
 */
package app.viewlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a view tree.
 */
public final class ViewTreeWalker {
    private ViewTreeWalker() {
    }

    /** The view and all its descendants, parents before children. */
    public static List<View> collectViews(View root) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        // The list doubles as a breadth-first queue. Children are appended while the index moves
        // forward, and the loop ends once no new views are added. A root with children A and B,
        // where A has child C, gives root, A, B, C.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int child = 0; child < group.getChildCount(); child++) {
                    views.add(group.getChildAt(child));
                }
            }
        }
        return views;
    }

    /** The text a view shows, "" for a view without text. */
    public static String getText(View view) {
        // Buttons, edit boxes and other TextView subclasses count as views with text. Any other
        // view, or a null text, gives an empty string.
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            return ((TextView) view).getText().toString();
        }
        return "";
    }
}
