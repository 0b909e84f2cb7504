/*
 * One click handler class serves all the map screen's panel buttons, each instance tied to the
 * mode it was created with. onClick dispatches on that mode, working on the panel's fields and the
 * map fragment. The branches that open something from the floating menu close the menu first.
 * Every mode not matched by a case, 9 included, takes the stop-code dialog branch.
 */
package app.route.ui;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.bus.ui.DialogCloseListener;
import app.bus.ui.MapFragment;
import app.bus.ui.PalinaDialogClickListener;
import app.bus.ui.PalinaSearchListener;
import app.util2.AppUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.dao.Palina;

/**
 * Click actions of the map screen's panel, picked by mode. 0 asks for directions, 1 and 2 put my
 * position as origin or destination, 3 swaps origin and destination, 4 closes the panels, 5 shows
 * or hides the saved line's details under the toolbar, 6 centres the map on the selected stop,
 * 7 opens the favourite stops, 8 the line search and 9 the stop-code search.
 */
public final class ViewActionListener implements View.OnClickListener {
    public final RoutePanel panel;
    /**
     * Fixed at construction. Values above 8, or below 0, all reach the default branch.
     */
    public final int mode;

    public ViewActionListener(RoutePanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        MapFragment fragment = this.panel.mapFragment;
        switch (this.mode) {
            case 0:
                // Directions are requested only when both boxes hold text. Otherwise the click
                // does nothing and shows no message.
                if (!this.panel.getOriginText().isEmpty() && !this.panel.getDestinationText().isEmpty()) {
                    fragment.requestDirections();
                }
                return;
            case 1:
            case 2: {
                // Mode 1 maps to endpoint index 0, the origin, and mode 2 to index 1, the
                // destination.
                int index = this.mode - 1;
                LatLng position = fragment.getCurrentLocation();
                // Without a known location nothing changes, neither the marker nor the text.
                if (position != null) {
                    // The marker is placed first. The box then gets the label text that
                    // InputFocusListener recognises and clears on focus.
                    fragment.setRouteEndpointMarker(index, position);
                    (index == 0 ? this.panel.originInput : this.panel.destinationInput).setText(this.panel.activity.getString(index == 0 ? R.string.label_origin_marker : R.string.label_destination_marker));
                }
                return;
            }
            case 3: {
                // The origin text is saved before it is overwritten, so the two boxes can trade
                // values.
                String origin = this.panel.originInput.getText().toString();
                this.panel.originInput.setText(this.panel.destinationInput.getText().toString());
                this.panel.destinationInput.setText(origin);
                // The markers follow their texts: the one of the old origin becomes the destination.
                Marker originMarker = (Marker) fragment.routeEndpointMarkers.get(0);
                Marker destinationMarker = (Marker) fragment.routeEndpointMarkers.get(1);
                // Both positions are captured before either marker is removed and recreated. For
                // example, origin at A and destination at B end as origin at B and destination at
                // A.
                LatLng originPosition = originMarker != null ? originMarker.getPosition() : null;
                LatLng destinationPosition = destinationMarker != null ? destinationMarker.getPosition() : null;
                fragment.removeRouteMarker(0);
                fragment.removeRouteMarker(1);
                // If only one side had a marker, only the other side gets one after the swap. For
                // example, an origin-only marker becomes a destination marker.
                if (destinationPosition != null) {
                    fragment.setRouteEndpointMarker(0, destinationPosition);
                }
                if (originPosition != null) {
                    fragment.setRouteEndpointMarker(1, originPosition);
                }
                return;
            }
            case 4:
                this.panel.hideCards();
                // Cards are hidden, then both endpoint markers are cleared, and persistMode runs
                // last with mode 0.
                fragment.clearRouteMarkers();
                this.panel.persistMode(0, null, true);
                return;
            case 5: {
                View details = this.panel.activity.contentLayout;
                // Toggles on each click. VISIBLE becomes GONE, and any other state, INVISIBLE
                // included, becomes VISIBLE.
                details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
            case 6: {
                // Reads the same stored stop as the stop panel's switches. With none stored, the
                // camera does not move.
                Palina stop = (Palina) AppUtils.getPrefObject(this.panel.activity, this.panel.activity.getString(R.string.pref_last_stop), Palina.class);
                if (stop != null) {
                    fragment.moveCameraToStop(stop);
                }
                return;
            }
            case 7:
                // The menu is closed before the line dialog is shown.
                this.panel.menu.close(true);
                fragment.showLineDialog();
                return;
            case 8:
                this.panel.menu.close(true);
                this.panel.activity.startActivity(new Intent(this.panel.activity, SearchActivity.class));
                return;
            default: {
                this.panel.menu.close(true);
                EditText code = new EditText(this.panel.activity);
                // The field takes digits only and stays on one line.
                code.setInputType(InputType.TYPE_CLASS_NUMBER);
                code.setSingleLine(true);
                AlertDialog dialog = new AlertDialog.Builder(this.panel.activity, R.style.AppCompatAlertDialogStyle).create();
                dialog.setTitle(this.panel.activity.getString(R.string.stop_code_title));
                dialog.setView(code);
                // The keyboard's action key and the OK button both act on the same code field. The
                // negative button gets DialogCloseListener with 1.
                code.setOnEditorActionListener(new PalinaSearchListener(fragment, dialog, code));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new PalinaDialogClickListener(0, fragment, code));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.panel.activity.getString(R.string.close), new DialogCloseListener(1));
                // The field is set as the dialog's view before show(), so it appears in the dialog
                // when it opens.
                dialog.show();
            }
        }
    }
}
