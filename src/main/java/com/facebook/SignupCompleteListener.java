/*
 * Handles the result of an e-mail account-creation task. The owner is cast back to the click
 * listener to reach its activity. The progress dialog is closed first, whatever the outcome. Only
 * a successful task goes on to a second, chained profile update, whose completion is handled by a
 * Dispatcher built from this listener.
 */
package com.facebook;

import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import app.core.Dispatcher;
import app.util.Utils;
import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.activity.SignupClickListener;

/**
 * Completion of the e-mail sign-up started by SignupClickListener. It closes the progress
 * dialog; on success it sets the third form field as the new
 * user's display name, and the Dispatcher that completes that update opens the tickets screen; on
 * failure it shows the sign-in error.
 */
public final class SignupCompleteListener implements OnCompleteListener<AuthResult> {
    public final boolean a;
    /** The SignupClickListener that started the sign-up; Dispatcher reads it back. */
    public final Object owner;
    public final Dialog progressDialog;
    public final String displayName;

    public SignupCompleteListener(boolean a, Object owner, Dialog progressDialog, String displayName) {
        this.a = a;
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.displayName = displayName;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // owner has to be a SignupClickListener. The cast runs before anything else, so any other
        // type throws ClassCastException before the dialog is closed.
        SignupClickListener listener = (SignupClickListener) owner;
        // The null check lets a caller pass no dialog, and isShowing skips a dialog that is no
        // longer on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            // Only the display name of the newly created user is changed. The update listener is
            // registered against the owner's activity, so the Dispatcher is scoped to that
            // activity's lifecycle.
            UserProfileChangeRequest request = new UserProfileChangeRequest.Builder().setDisplayName(displayName).build();
            ((Task) user.updateProfile(request)).addOnCompleteListener(listener.activity, new Dispatcher(this, 28));
        } else {
            // The message shown to the user is built from the whole failed task, and the dialog
            // opens on the owner's activity.
            Log.e("SignupActivity", "createUserWithEmailAndPassword:failure", task.getException());
            DialogUtils.showDialog(listener.activity, null, Utils.getErrorMessage(listener.activity, task), null, true);
        }
    }
}
