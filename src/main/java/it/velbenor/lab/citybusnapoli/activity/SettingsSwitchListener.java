/*
 * Reacts to the settings switches according to kind: 0 is traffic, 1 is news notifications, 2 is
 * bubble style, and any other value is the measurement system. Each kind stores 1 when checked and
 * 0 when unchecked under its preference key through AppUtils.putPrefValue. Kind 0 and the default
 * also set the activity's restartNeeded flag. The notification switch first checks
 * POST_NOTIFICATIONS and then subscribes to or unsubscribes from Firebase Messaging topics.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import app.bus.ui.ChoiceClickListener;
import app.util2.AppUtils;

import java.util.Arrays;
import java.util.List;

public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsSwitchListener(SettingsActivity ctx, int kind) {
        this.kind = kind;
        this.activity = ctx;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Sets restartNeeded on the activity before the new value is stored.
                activity.restartNeeded = true;
                if (isChecked) {
                    AppUtils.putPrefValue(activity, 1, activity.getString(R.string.pref_traffic));
                    return;
                } else {
                    AppUtils.putPrefValue(activity, 0, activity.getString(R.string.pref_traffic));
                    return;
                }
            case 1:
                // Query permissions
                final int permissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
                if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                    // The listener is detached around setChecked(false) so that reverting the
                    // switch does not call this method again.
                    activity.notificationSwitch.setOnCheckedChangeListener(null);
                    activity.notificationSwitch.setChecked(false);
                    activity.notificationSwitch.setOnCheckedChangeListener(this);
                    final int permissionStatus2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
                    if (permissionStatus2 == PackageManager.PERMISSION_DENIED) {
                        // A confirm dialog asks for the permission, and its positive action is
                        // ChoiceClickListener kind 4.
                        DialogUtils.showConfirmDialog(
                                activity, null, activity.getString(R.string.notification_permission_title),
                                activity.getString(R.string.notification_permission_message),
                                activity.getString(android.R.string.yes),
                                new ChoiceClickListener(activity, 4));
                    }
                } else {
                    // Topic names come from the notification_topics array and are lower-cased, so
                    // an entry "Napoli" becomes the topic "napoli". "viabilita" is handled
                    // alongside them in both directions.
                    List<String> communeNames = Arrays.asList(activity.getResources().getStringArray(R.array.notification_topics));
                    if (isChecked) {
                        // subscribeToTopic returns a Task that is not awaited, so the preference
                        // and toast reflect the request, not its outcome.
                        FirebaseMessaging.getInstance().subscribeToTopic("viabilita");
                        for (String comune : communeNames) {
                            FirebaseMessaging.getInstance().subscribeToTopic(comune.toLowerCase());
                        }
                        AppUtils.putPrefValue(activity, 1, activity.getString(R.string.pref_news_notifications));
                        Toast.makeText(activity, R.string.toast_notifications_on, Toast.LENGTH_LONG).show();
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("viabilita");
                        for (String comune : communeNames) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(comune.toLowerCase());
                        }
                        AppUtils.putPrefValue(activity, 0, activity.getString(R.string.pref_news_notifications));
                        Toast.makeText(activity, R.string.toast_notifications_off, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            // Only the preference changes here. restartNeeded is left untouched.
            case 2:
                if (isChecked) {
                    AppUtils.putPrefValue(activity, 1, activity.getString(R.string.pref_bubble_style));
                    return;
                } else {
                    AppUtils.putPrefValue(activity, 0, activity.getString(R.string.pref_bubble_style));
                    return;
                }
            default:
                activity.restartNeeded = true;
                if (isChecked) {
                    AppUtils.putPrefValue(activity, 1, activity.getString(R.string.pref_measure_system));
                    return;
                } else {
                    AppUtils.putPrefValue(activity, 0, activity.getString(R.string.pref_measure_system));
                    return;
                }
        }
    }
}
