/*
 * Handles the tutorial dialog buttons: code 0 ends the tutorial, and any other code asks for the
 * notification permission.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import it.velbenor.lab.citybusnapoli.R;

import app.util2.AppUtils;

public final class TutorialDialogListener implements DialogInterface.OnClickListener {
    public final int actionType;
    public final TutorialActivity tutorialActivity;

    public TutorialDialogListener(TutorialActivity tutorialActivity, int actionType) {
        this.actionType = actionType;
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch(actionType) {
            case 0:
                // Saving the flag before finish() records the tutorial as seen even if the
                // activity is then destroyed.
                AppUtils.putPrefValue(tutorialActivity,true,tutorialActivity.getString(R.string.PREF_TUTORIAL_30075));
                tutorialActivity.finish();
                break;
            default:
                // The answer reaches the activity's onRequestPermissionsResult with request code
                // 321.
                ActivityCompat.requestPermissions(this.tutorialActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 321);
                break;
        }
    }


}
