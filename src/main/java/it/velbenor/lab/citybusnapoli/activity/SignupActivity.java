package it.velbenor.lab.citybusnapoli.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Sign-up form. The input fields are public, so SignupClickListener, which receives this activity,
 * can reach them.
 */
public class SignupActivity extends AppCompatActivity {

    public EditText nameInput;

    public EditText emailInput;

    public EditText passwordInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating del layout
        setContentView(R.layout.activity_signup);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Riferimento ai campi del form
        nameInput = findViewById(R.id.fullname_input);
        emailInput = findViewById(R.id.email_input);
        passwordInput = findViewById(R.id.password_input);

        // Bottoni per la registrazione
        Button signupButton = findViewById(R.id.signup_button);
        // Both buttons share one listener class: code 1 for the form button and 0 for the second
        // button, which goes to login.
        signupButton.setOnClickListener(new SignupClickListener(this, 1));

        Button googleSignupButton = findViewById(R.id.signup_google_button);
        googleSignupButton
                .setOnClickListener(new SignupClickListener(this, 0));
    }
}
