/*
 * On any editor action in the alias field, closes the dialog, saves the typed alias for the
 * favourite stop and reopens the line dialog, just like the dialog's OK button.
 */
package app.bus.ui;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.dao.Palina;

public final class PalinaEditListener implements TextView.OnEditorActionListener {
    public final MapFragment fragment;
    public final AlertDialog dialog;
    public final Palina palina;
    public final EditText editText;

    public PalinaEditListener(MapFragment fragment, AlertDialog dialog, Palina palina, EditText editText) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.palina = palina;
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.dialog.dismiss();
        // The new Palina keeps the stop id; blank text after trimming falls back to the stored
        // name, so "  " restores it and " Casa " saves "Casa".
        Palina renamed = new Palina(this.palina.getId(), this.editText.getText().toString().trim().equals("") ? TransitDao.findPalina(this.fragment.getActivity(), this.palina).getNome() : this.editText.getText().toString().trim());
        TransitDao.updatePreferita(this.fragment.getActivity(), renamed);
        this.fragment.showLineDialog();
        // Returning false leaves the event unconsumed.
        return false;
    }
}
