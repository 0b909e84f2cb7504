package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import it.lumilab.utils.DialogUtils;
import app.bus.ui.ChoiceClickListener;
import app.util2.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * One listener serves four settings switches, and each writes 1 or 0 under its own preference key.
 * Kind 0 and the default kind also flag that a restart is needed; kind 2 does not.
 */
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
                activity.restartNeeded = true;
                if (isChecked) {
                    String str1 = activity.getString(2131952038);
                    AppUtils.putPrefValue(activity, 1, str1);
                    return;
                } else {
                    String str2 = activity.getString(2131952038);
                    AppUtils.putPrefValue(activity, 0, str2);
                    return;
                }
            case 1:
                final SettingsActivity settings = this.activity;
                // Query permissions
                final int permissionStatus = ContextCompat.checkSelfPermission(settings, Manifest.permission.POST_NOTIFICATIONS);
                if (permissionStatus == PackageManager.PERMISSION_DENIED) {
                    // The listener is detached while the switch is forced off, otherwise
                    // setChecked would call back into this method. It is reattached right after.
                    settings.notificationSwitch.setOnCheckedChangeListener(null);
                    settings.notificationSwitch.setChecked(false);
                    settings.notificationSwitch.setOnCheckedChangeListener(SettingsSwitchListener.this);
                    final int permissionStatus2 = ContextCompat.checkSelfPermission(settings, Manifest.permission.POST_NOTIFICATIONS);
                    if (permissionStatus2 == PackageManager.PERMISSION_DENIED) {
                        // While notification permission is denied, subscriptions are left
                        // untouched and a confirm dialog is offered instead.
                        DialogUtils.showConfirmDialog(
                                settings, null, settings.getString(2131952200),
                                settings.getString(2131951790),
                                settings.getString(android.R.string.yes),
                                new ChoiceClickListener(settings, 4));
                    }
                } else {
                    final int LAST_NEWS_NOTIFICATION_DEFAULT_RESULT = SettingsActivity.DEFAULT_RESULT;
                    List<String> COMMUNE_NAMES = Arrays.asList(settings.getResources().getStringArray(2130903052));
                    if (isChecked) {
                        // Subscribes to the "viabilita" topic plus one topic per commune name,
                        // lowercased. Unsubscribing walks the same array, so turning the switch
                        // off removes every topic that was added.
                        FirebaseMessaging.getInstance().subscribeToTopic("viabilita");
                        for (String comune : COMMUNE_NAMES) {
                            FirebaseMessaging.getInstance().subscribeToTopic(comune.toLowerCase());
                        }
                        // The preference and toast are written immediately. The subscription tasks
                        // are not awaited, so the stored value can change before the topics do.
                        final String str = settings.getString(2131952037);
                        AppUtils.putPrefValue(settings, 1, str);
                        Toast.makeText(settings, 2131952126, Toast.LENGTH_LONG).show();
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("viabilita");
                        for (String comune : COMMUNE_NAMES) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(comune.toLowerCase());
                        }
                        final String str2 = settings.getString(2131952037);
                        AppUtils.putPrefValue(settings, 0, str2);
                        Toast.makeText(settings, 2131952125, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case 2:
                if (isChecked) {
                    final String str3 = activity.getString(2131952034);
                    AppUtils.putPrefValue(activity, 1, str3);
                    return;
                } else {
                    final String str4 = activity.getString(2131952034);
                    AppUtils.putPrefValue(activity, 0, str4);
                    return;
                }
            default:
                activity.restartNeeded = true;
                if (isChecked) {
                    final String str5 = activity.getString(2131952033);
                    AppUtils.putPrefValue(activity, 1, str5);
                    return;
                } else {
                    final String str6 = activity.getString(2131952033);
                    AppUtils.putPrefValue(activity, 0, str6);
                    return;
                }
        }
    }
}
