/*
 * Handles a checked change on one of the stop panel's switches. Each change acts on the stop read
 * back from preferences at that moment, not on a value kept in the listener.
 */
package app.route.ui;

import android.widget.CompoundButton;

import app.repo.TransitDao;
import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Toggles of the stop panel, for the stop last selected on the map (pref 0x7f1301d4): mode 0
 * adds it to or removes it from the favourite stops, mode 1 makes it the home stop (pref
 * 0x7f1301ca) or clears that.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final RoutePanel panel;
    public final int mode;

    public ToggleCheckedListener(RoutePanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The stop is looked up on every change. With no stop stored, the change is ignored, and
        // the switch keeps the state the user gave it.
        Palina stop = (Palina) AppUtils.getPrefObject(this.panel.activity, this.panel.activity.getString(R.string.pref_last_stop), Palina.class);
        if (stop == null) {
            return;
        }
        // Mode 0 writes to the favourites store by stop id. Every other mode writes the home-stop
        // preference instead.
        if (this.mode == 0) {
            if (isChecked) {
                TransitDao.addPreferita(this.panel.activity, stop.getId());
            } else {
                TransitDao.deletePreferita(this.panel.activity, stop.getId());
            }
            return;
        }
        // Unchecking stores an empty string under the home-stop key rather than removing the key.
        // Checking stores the stop's toString().
        AppUtils.putPrefValue(this.panel.activity, isChecked ? stop.toString() : "", this.panel.activity.getString(R.string.pref_home_stop));
    }
}
