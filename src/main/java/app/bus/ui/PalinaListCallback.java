/*
 * Receives a loaded list of stops: mode 0 shows them all as favourites on the map, and any other
 * mode opens an alias dialog for the first stop.
 */
package app.bus.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Palina;

import java.util.ArrayList;

public final class PalinaListCallback {
    public final int mode;
    public final MapFragment fragment;
    public final AlertDialog dialog;

    public PalinaListCallback(MapFragment fragment, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * Raw list of Palina; the alias mode needs it to be non-empty.
     */
    public final void onPalinasLoaded(ArrayList palinas) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                // Same steps as ConfirmDialogListener mode 0, applied to the given list.
                this.fragment.routePanel.persistMode(1, palinas.toString(), true);
                this.fragment.showStopsOnMap(palinas, R.drawable.ic_star_map, null);
                break;
            default:
                this.dialog.dismiss();
                Palina palina = (Palina) palinas.get(0);
                LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
                AlertDialog aliasDialog = new AlertDialog.Builder(this.fragment.getActivity(), R.style.AppCompatAlertDialogStyle).create();
                View dialogLayout = inflater.inflate(R.layout.dialog_palina_alias, null);
                EditText alias = dialogLayout.findViewById(R.id.palina_alias_edittext);
                // The text starts as the current name with the cursor at its end; the hint shows
                // the stored name, which a blank alias falls back to.
                alias.setText("" + palina.getNome());
                alias.setHint("" + TransitDao.findPalina(this.fragment.getActivity(), palina).getNome());
                alias.setSelection(alias.getText().length());
                // Enter in the field and the OK button both save by the same rule; Close reopens
                // the line dialog through ConfirmDialogListener mode 1.
                alias.setOnEditorActionListener(new PalinaEditListener(this.fragment, aliasDialog, palina, alias));
                aliasDialog.setTitle(this.fragment.getString(R.string.alias_title));
                // The message ends with the stop code in bold through HTML.
                aliasDialog.setMessage(Html.fromHtml(this.fragment.getString(R.string.alias_message) + "<b>" + palina.getCodice() + "</b>"));
                aliasDialog.setView(dialogLayout);
                aliasDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new PalinaSaveClickListener(this.fragment, palina, alias));
                aliasDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.fragment.getString(R.string.close), new ConfirmDialogListener(this.fragment, 1));
                // The keyboard opens with the dialog.
                aliasDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                aliasDialog.show();
        }

    }
}
