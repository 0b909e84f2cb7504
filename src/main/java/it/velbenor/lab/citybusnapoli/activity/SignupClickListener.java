/*
 * Handles the two buttons on the signup screen according to kind. Kind 0 switches to LoginActivity
 * and finishes this screen. Any other value validates the form and starts account creation with
 * Firebase Authentication. Validation stops at the first failing field and sets that field's
 * error. A valid form shows a progress dialog and hands it, with the name, to the completion
 * listener.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.common.internal.Preconditions;
import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;

public final class SignupClickListener implements View.OnClickListener {

    public final int kind;

    public final SignupActivity activity;

    public SignupClickListener(SignupActivity signupActivity, int kind) {
        this.kind = kind;
        this.activity = signupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final SignupActivity signupActivity = this.activity;
        switch (this.kind) {
            case 0:
                signupActivity.startActivity(new Intent(signupActivity, LoginActivity.class));
                signupActivity.finish();
                return;
            default:
                // Old errors are cleared first so that only the current failure is shown.
                signupActivity.emailInput.setError(null);
                signupActivity.passwordInput.setError(null);

                if (signupActivity.emailInput.getText().toString().trim().equals("")) {
                    signupActivity.emailInput.setError(signupActivity.getString(R.string.signup_insert_email));
                    signupActivity.emailInput.requestFocus();
                } else if (!signupActivity.emailInput.getText().toString().contains("@") || !signupActivity.emailInput.getText().toString().contains(".")) {
                    signupActivity.emailInput.setError(signupActivity.getString(R.string.signup_insert_valid_email));
                    signupActivity.emailInput.requestFocus();
                } else if (signupActivity.passwordInput.getText().toString().trim().equals("")) {
                    signupActivity.passwordInput.setError(signupActivity.getString(R.string.loginInsertPassword));
                    signupActivity.passwordInput.requestFocus();
                } else if (signupActivity.passwordInput.getText().toString().length() < 6) {
                    // The minimum of 6 is passed as the message's format argument.
                    signupActivity.passwordInput.setError(signupActivity.getString(R.string.signup_password_small, 6));
                } else {
                    // The name is read without any validation and may be empty.
                    final String name = signupActivity.nameInput.getText().toString();
                    // The email and password are taken untrimmed, so surrounding spaces are sent
                    // as typed.
                    final String email = signupActivity.emailInput.getText().toString();
                    final String password = signupActivity.passwordInput.getText().toString();
                    // The dialog is shown before the asynchronous request and is handed, with the
                    // name, to the completion listener.
                    final Dialog progressDialog = DialogUtils.createProgressDialog(signupActivity, signupActivity.getString(R.string.progress_wait));
                    progressDialog.show();
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    // These checks throw on an empty string, which the validation above already
                    // rules out for both values.
                    Preconditions.checkNotEmpty(email);
                    Preconditions.checkNotEmpty(password);
                    // Passing the activity scopes the listener to it, so the listener is removed
                    // when the activity stops.
                    firebaseAuth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(signupActivity, new com.facebook.SignupCompleteListener(false, this, progressDialog, name));
                }

                return;
        }
    }
}
