/*
 * Joins two unrelated callbacks in one type. onMapLoaded casts the target to a MapFragment, and
 * onComplete casts it to a PalinaDialogClickListener, so the target must match the callback it is
 * registered for. The kind argument is not stored; what runs depends only on which callback fires.
 */
package listeners;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bus.ui.ChoiceClickListener;
import app.bus.ui.MapFragment;
import app.bus.ui.PalinaDialogClickListener;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.LoginClickListener;

/**
 * Map-loaded and task-completion listener, one callback for each caller. Kind 1: the map screen's
 * map has finished loading, so the screen is ready and the camera fit kept until then runs (a
 * search mode recorded until then opens the search panel). Kind
 * 21: the password-reset e-mail request of the login screen has completed; a dialog tells the
 * outcome and its button closes the login screen.
 */
public final class CardSelectionListener implements GoogleMap.OnMapLoadedCallback, OnCompleteListener {
    public final Object target;

    public CardSelectionListener(Object target, int kind) {
        this.target = target;
    }

    @Override
    public void onMapLoaded() {
        MapFragment fragment = (MapFragment) this.target;
        // ready is set before the deferred camera update runs.
        fragment.ready = true;
        // The camera update is applied once and then cleared, so a later load does not replay it.
        if (fragment.pendingCameraUpdate != null) {
            fragment.googleMap.animateCamera(fragment.pendingCameraUpdate);
            fragment.pendingCameraUpdate = null;
        }
        // Only indicationsMode 1 opens the search panel; other values leave the map as it is.
        if (fragment.indicationsMode == 1) {
            fragment.openSearchPanel();
        }
    }

    @Override
    public void onComplete(Task task) {
        // The login screen is reached through the dialog listener's owner, and its activity hosts
        // the dialog.
        LoginClickListener login = (LoginClickListener) ((PalinaDialogClickListener) this.target).owner;
        // On failure the dialog shows the exception's message, or an empty message when there is
        // no exception.
        new AlertDialog.Builder(login.activity)
                .setMessage(task.isSuccessful() ? login.activity.getString(R.string.password_reset_sent) : String.valueOf(task.getException() != null ? task.getException().getMessage() : ""))
                .setPositiveButton(android.R.string.ok, new ChoiceClickListener(this, 2))
                .show();
    }
}
