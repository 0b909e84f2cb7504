/*
 * Builds the login form, with email and password fields, a signup link, a login button and a
 * signup button. It hands each clickable view a LoginClickListener holding this activity and a
 * number code. The inputs and the dialog field are public, so that listener can read them from the
 * activity it receives.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Login screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * This activity never assigns the dialog, so it stays null until other code sets it.
     */
    public ProgressDialog progressDialog;
    public EditText emailInput;
    public EditText passwordInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fields are filled only after setContentView, so a listener that reads them earlier
        // gets null.
        emailInput = findViewById(R.id.email_field);
        passwordInput = findViewById(R.id.password_field);

        TextView signupLink = findViewById(R.id.signupLink);
        assert signupLink != null;
        // The listener codes are 0 for the link (password reset), 1 for the signup button and 2
        // for the login button. LoginClickListener acts on these numbers.
        signupLink.setOnClickListener(new LoginClickListener(this, 0));

        Button loginButton = findViewById(R.id.login_button);
        assert loginButton != null;
        loginButton.setOnClickListener(new LoginClickListener(this, 2));

        Button signupButton = findViewById(R.id.signup_button);
        assert signupButton != null;
        signupButton.setOnClickListener(new LoginClickListener(this, 1));

    }
}
