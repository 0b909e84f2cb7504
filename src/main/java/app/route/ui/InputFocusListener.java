/*
 * Clears a placeholder endpoint when the user focuses the origin or destination box, so typing
 * starts from an empty field, and then offers the saved history. Only a focus gain does anything.
 * Comparing the text with the marker label tells a placeholder apart from text the user typed. The
 * panel supplies the activity for the label and the map fragment for the marker.
 */
package app.route.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Focus on the origin (index 0) or destination (index 1) field: a field that shows its "marker
 * position" label is emptied and its route marker removed, so the user types a place; the search
 * history drops down.
 */
public final class InputFocusListener implements View.OnFocusChangeListener {
    public final RoutePanel panel;
    public final TextInputLayout layout;
    /**
     * Any value other than 0 is handled as the destination: it picks the destination label and
     * marker slot 1.
     */
    public final int index;

    public InputFocusListener(RoutePanel panel, TextInputLayout layout, int index) {
        this.panel = panel;
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        AutoCompleteTextView input = (AutoCompleteTextView) view;
        String label = this.panel.activity.getString(this.index == 0 ? R.string.label_origin_marker : R.string.label_destination_marker);
        // Only an exact match with the label clears the box, so a typed address stays and its
        // marker is kept.
        if (input.getText().toString().equals(label)) {
            input.setText("");
            this.panel.mapFragment.removeRouteMarker(this.index);
        }
        // Any error shown earlier on the layout is cleared on every focus gain, whatever the text
        // is.
        this.layout.setError(null);
        // The drop-down opens only when there is an adapter with at least one entry, so an empty
        // history pops nothing up.
        if (input.getAdapter() != null && input.getAdapter().getCount() > 0) {
            input.showDropDown();
        }
    }
}
