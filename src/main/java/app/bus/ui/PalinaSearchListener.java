/*
 * Runs a stop search when the user submits the code field. Without network it shows a toast and
 * leaves the dialog open for another try. With network it closes the dialog and looks the stop up
 * by its trimmed code.
 */
package app.bus.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.events.EventPersister;
import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.R;

public final class PalinaSearchListener implements TextView.OnEditorActionListener {
    public final MapFragment fragment;
    public final AlertDialog dialog;
    public final EditText editText;

    public PalinaSearchListener(MapFragment fragment, AlertDialog dialog, EditText editText) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!EventPersister.INSTANCE.isNetworkConnected(this.fragment.getActivity())) {
            Toast.makeText(this.fragment.getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            this.dialog.dismiss();
            // Same lookup and display as PalinaDialogClickListener mode 0: no match gives a long
            // toast, while a match persists panel mode 3, adds a preview marker and moves the
            // camera.
            Palina palina = TransitDao.getPalinaByCodice(this.fragment.getActivity(), this.editText.getText().toString().trim());
            if (palina == null) {
                Toast.makeText(this.fragment.getActivity(), R.string.stop_not_found, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.stop_found) + this.editText.getText().toString().trim(), Toast.LENGTH_SHORT).show();
                this.fragment.routePanel.persistMode(3, palina.toString(), true);
                this.fragment.addStopPreviewMarker(palina, true);
                this.fragment.moveCameraToStop(palina);
            }
        }

        // Returns false, so the editor action is not consumed.
        return false;
    }
}
