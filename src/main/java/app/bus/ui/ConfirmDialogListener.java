/*
 * Handles two confirm buttons of the map screen: mode 0 switches the panel to favourite stops and
 * draws them with a star icon, and any other mode closes the dialog and reopens the line dialog.
 */
package app.bus.ui;

import android.content.DialogInterface;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MapFragment fragment;

    public ConfirmDialogListener(MapFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                // Favourites are read twice: once stored as text under panel mode 1, once drawn on
                // the map.
                this.fragment.routePanel.persistMode(1, TransitDao.getPalinePreferite(this.fragment.getActivity()).toString(), true);
                this.fragment.showStopsOnMap(TransitDao.getPalinePreferite(this.fragment.getActivity()), R.drawable.ic_star_map, null);
                break;
            default:
                dialog.dismiss();
                this.fragment.showLineDialog();
        }

    }
}
