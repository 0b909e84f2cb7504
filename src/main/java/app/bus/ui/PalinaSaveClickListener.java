/*
 * OK button of the alias dialog: saves the trimmed alias, or the stored name if the alias is
 * blank, under the same stop id, then closes the dialog and reopens the line dialog.
 */
package app.bus.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.dao.Palina;

public final class PalinaSaveClickListener implements DialogInterface.OnClickListener {
    public final MapFragment fragment;
    public final Palina palina;
    public final EditText editText;

    public PalinaSaveClickListener(MapFragment fragment, Palina palina, EditText editText) {
        this.fragment = fragment;
        this.palina = palina;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // findPalina is called only when the trimmed text is blank.
        Palina renamed = new Palina(this.palina.getId(), this.editText.getText().toString().trim().equals("") ? TransitDao.findPalina(this.fragment.getActivity(), this.palina).getNome() : this.editText.getText().toString().trim());
        TransitDao.updatePreferita(this.fragment.getActivity(), renamed);
        dialog.dismiss();
        this.fragment.showLineDialog();
    }
}
