/*
 * Dialog button listener with two modes: mode 0 looks up a stop by the typed code and shows it on
 * the map, and any other mode sends a password-reset e-mail. The types of owner and payload change
 * with mode.
 */
package app.bus.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.FirebaseAuth;

import app.repo.TransitDao;
import listeners.CardSelectionListener;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.R;

public final class PalinaDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * MapFragment in mode 0; ChoiceClickListener mode 2 reads it through the completion listener's
     * target as a LoginClickListener.
     */
    public final Object owner;
    /**
     * EditText in mode 0, e-mail String otherwise.
     */
    public final Object payload;

    public PalinaDialogClickListener(int mode, Object owner, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                MapFragment fragment = (MapFragment) this.owner;
                EditText editText = (EditText) this.payload;
                // The code is trimmed, so " 1234 " and "1234" find the same stop; no match gives a
                // long toast and nothing more.
                Palina palina = TransitDao.getPalinaByCodice(fragment.getActivity(), editText.getText().toString().trim());
                if (palina == null) {
                    Toast.makeText(fragment.getActivity(), R.string.stop_not_found, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.stop_found) + editText.getText().toString().trim(), Toast.LENGTH_SHORT).show();
                    // A found stop is persisted as panel mode 3, gets a preview marker, and the
                    // camera moves to it.
                    fragment.routePanel.persistMode(3, palina.toString(), true);
                    fragment.addStopPreviewMarker(palina, true);
                    fragment.moveCameraToStop(palina);
                }

                return;
            default:
                // Sends the password-reset e-mail through FirebaseAuth.
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                String email = (String) this.payload;
                // An empty address throws here before any request is sent.
                Preconditions.checkNotEmpty(email);
                // Completion goes to CardSelectionListener mode 21, with this listener as its
                // target.
                firebaseAuth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(new CardSelectionListener(this, 21));
        }
    }
}
