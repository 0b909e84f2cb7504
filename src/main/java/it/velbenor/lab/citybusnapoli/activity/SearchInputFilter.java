package it.velbenor.lab.citybusnapoli.activity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Blocks typing any of the characters ~ # ^ | $ % & * ! ' ".
 */
public final class SearchInputFilter implements InputFilter {

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        // Returning null keeps the edit and returning "" drops it, whole when any of its characters
        // is blocked. A deletion has an empty source, which holds none, so it is kept.
        if (charSequence == null || !charSequence.subSequence(start, end).toString().matches("(?s).*[~#^|$%&*!'\"].*")) {
            return null;
        }
        return "";
    }
}
