/*
 * Static check used before recording a view's text. It rejects any view that is not VISIBLE and
 * any edit box whose input type is a password variation.
 */
package app.viewfilter;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Tells which views must never be logged: hidden views and password fields.
 */
public final class ViewFilter {
    private ViewFilter() {
    }

    public static boolean shouldSkip(View view) {
        // INVISIBLE and GONE both count as hidden. Only the view's own flag is read, not its
        // parents'.
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof EditText) {
            // Masking keeps only the variation bits. For example, TYPE_CLASS_TEXT with
            // TYPE_TEXT_VARIATION_PASSWORD yields the password variation and is skipped, while a
            // plain number field yields 0 and is kept.
            int variation = ((EditText) view).getInputType() & InputType.TYPE_MASK_VARIATION;
            return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                    || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        return false;
    }
}
