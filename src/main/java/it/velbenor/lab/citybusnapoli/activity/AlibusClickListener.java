package it.velbenor.lab.citybusnapoli.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Action 0 opens tickets for a signed-in user and the login/sign-up chooser otherwise. Any other action sends the
 * "ALIB" search to MainActivity.
 */
public final class AlibusClickListener implements View.OnClickListener {
    public final int action;
    public final AlibusActivity activity;

    public AlibusClickListener(AlibusActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // A null current user means nobody is signed in, so the login/sign-up chooser opens
                // instead of tickets.
                if (user != null) {
                    Intent intentTicket = new Intent(activity, TicketsTabActivity.class);
                    activity.startActivity(intentTicket);
                } else {
                    Intent intentTicket = new Intent(activity, LoginSignupActivity.class);
                    activity.startActivity(intentTicket);
                }
                break;
            }
            default:
                Intent searchIntent = new Intent(activity, MainActivity.class);
                searchIntent.setAction(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, "ALIB");
                // CLEAR_TOP brings back an existing MainActivity and drops the activities above it
                // instead of stacking a new copy.
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivity(searchIntent);
                activity.overridePendingTransition(R.anim.fade_transition_animation, R.anim.fade_transition_animation_out);
                break;
        }
    }
}
