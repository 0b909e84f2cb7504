/*
 * Opens LoginActivity for action 0 and SignupActivity for any other action, both with
 * startActivityForResult and the same request code 123. LoginSignupActivity's result handler
 * therefore receives both flows under one code and cannot tell them apart by code.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.Intent;
import android.view.View;

public final class LoginSignupClickListener implements View.OnClickListener {
    public final int action;
    public final LoginSignupActivity activity;

    public LoginSignupClickListener(LoginSignupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(loginIntent, 123);

                break;
            default:
                Intent signupIntent = new Intent(activity, SignupActivity.class);
                activity.startActivityForResult(signupIntent, 123);

                break;
        }
    }
}
