/*
 * Handles LoginActivity's buttons by action: 0 asks to reset a forgotten password, 1 switches to
 * sign-up, and any other value signs in with email and password. The reset and sign-in paths both
 * clear old field errors and validate the email first, stopping at the first failing field with an
 * error on it. Sign-in then checks the password, shows a progress dialog kept on the activity and
 * starts Firebase email sign-in, whose completion goes to a Dispatcher with code 27. The reset
 * path only shows a confirmation dialog whose OK button is handled by PalinaDialogClickListener.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.core.Dispatcher;
import app.bus.ui.PalinaDialogClickListener;
import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // Errors are cleared first so a message from an earlier attempt doesn't linger
                // after the field has been corrected.
                activity.emailInput.setError(null);
                activity.passwordInput.setError(null);
                if (activity.emailInput.getText().toString().trim().equals("")) {
                    activity.emailInput.setError(activity.getString(R.string.loginInsertEmail));
                    activity.emailInput.requestFocus();
                } else if (!activity.emailInput.getText().toString().contains("@") || !activity.emailInput.getText().toString().contains(".")) {
                    activity.emailInput.setError(activity.getString(R.string.loginInsertValidEmail));
                    activity.emailInput.requestFocus();
                } else {
                    String email = activity.emailInput.getText().toString();
                    String title = activity.getString(R.string.signupPasswordTitle);
                    String message = activity.getString(R.string.signupPasswordForgot, email);
                    // The OK button hands off to this listener with action 1, this listener and
                    // the typed email; nothing more happens until the user confirms.
                    PalinaDialogClickListener resetListener = new PalinaDialogClickListener(1, this, email);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    if (title != null) {
                        builder.setTitle(title);
                    }
                    if (message != null) {
                        // Messages with bold markup are rendered as HTML
                        if (message.contains("<b>")) {
                            builder.setMessage(Html.fromHtml(message));
                        } else {
                            builder.setMessage(message);
                        }
                    }
                    builder.setCancelable(true);
                    builder.setPositiveButton(android.R.string.ok, resetListener);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // getButton only returns the buttons once the dialog has been shown, so the
                    // text colors are applied after show().
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.dialog_button_text));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.dialog_button_text));
                }
                break;
            case 1: {
                Intent intent = new Intent(activity, SignupActivity.class);
                activity.startActivity(intent);
                // LoginActivity is finished, so pressing back from sign-up doesn't return to the
                // login screen.
                activity.finish();
                break;
            }
            default:
                activity.emailInput.setError(null);
                activity.passwordInput.setError(null);
                if (activity.emailInput.getText().toString().trim().equals("")) {
                    activity.emailInput.setError(activity.getString(R.string.loginInsertEmail));
                    activity.emailInput.requestFocus();
                } else if (!activity.emailInput.getText().toString().contains("@") || !activity.emailInput.getText().toString().contains(".")) {
                    activity.emailInput.setError(activity.getString(R.string.loginInsertValidEmail));
                    activity.emailInput.requestFocus();
                } else {
                    // Whitespace-only input counts as empty. The length check below uses the
                    // untrimmed text, so " abcd " (6 characters) passes.
                    if (activity.passwordInput.getText().toString().trim().equals("")) {
                        activity.passwordInput.setError(activity.getString(R.string.loginInsertPassword));
                        activity.passwordInput.requestFocus();
                    } else if (activity.passwordInput.getText().toString().length() < 6) {
                        activity.passwordInput.setError(activity.getString(R.string.loginPasswordSmall, 6));
                    } else {
                        String email = activity.emailInput.getText().toString();
                        String password = activity.passwordInput.getText().toString();

                        // The dialog is stored on the activity rather than in a local variable, so
                        // it stays reachable after onClick returns.
                        activity.progressDialog = DialogUtils.createProgressDialog(activity, activity.getString(R.string.login_progressbar));
                        activity.progressDialog.show();

                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        // These throw IllegalArgumentException on an empty string; the checks
                        // above already rule that out for both fields before the sign-in call that
                        // follows.
                        Preconditions.checkNotEmpty(email);
                        Preconditions.checkNotEmpty(password);
                        ((Task) auth.signInWithEmailAndPassword(email, password)).addOnCompleteListener(activity, new Dispatcher(this, 27));
                    }
                }
                break;
        }
    }
}
