/*
 * Gives a choice between login and signup, each button passing a number code to
 * LoginSignupClickListener. A user who is already signed in is sent straight to the tickets screen
 * instead.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import it.velbenor.lab.citybusnapoli.R;

import com.google.firebase.auth.FirebaseUser;


/**
 * The login/signup page.
 */
public class LoginSignupActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_signup_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button signupBtn = findViewById(R.id.signup_button);
        Button loginBtn = findViewById(R.id.login_button);

        assert signupBtn != null;
        // The listener codes are 0 for login and 1 for signup.
        signupBtn.setOnClickListener(new LoginSignupClickListener(this, 1));
        assert loginBtn != null;
        loginBtn.setOnClickListener(new LoginSignupClickListener(this, 0));

    }

    @Override
    public final void onStart() {
        // The check runs in onStart, so it repeats each time the screen comes back into view, for
        // example after a login finished on another screen.
        super.onStart();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            startActivity(new Intent(this, TicketsTabActivity.class));
            // finish() removes this screen from the back stack, so Back from the tickets screen
            // does not return here.
            finish();
        }
    }
}
