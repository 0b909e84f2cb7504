/*
 * Handles taps on settings rows according to kind. Kind 0 opens SupportActivity, 1 composes a
 * feedback email, and 2 opens the app's store page. Kinds 3 and 4 show the language and map-type
 * choice dialogs, 5 opens CreditsActivity, and any other value calls ChoiceCmp.forceDisplayUI.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.inmobi.cmp.ChoiceCmp;

import intents.IntentHelper;
import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import app.bus.ui.ChoiceClickListener;

public final class SettingsItemClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsItemClickListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                settingsActivity.startActivity(new Intent(settingsActivity, SupportActivity.class));
                return;
            case 1:
                // Fallback used when the package lookup fails, so the subject still carries a
                // number.
                int versionCode = 183;
                try {
                    versionCode = settingsActivity.getPackageManager().getPackageInfo(settingsActivity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The subject has the form "[<app name> v.<versionCode> Android] <subject>". For
                // example, versionCode 200 gives "[<app name> v.200 Android] " followed by the
                // subject text.
                IntentHelper.sendEmail(settingsActivity, new String[]{settingsActivity.getString(R.string.feedback_email_address)}, "[" + (settingsActivity.getString(R.string.app_name) + " v." + versionCode + " Android") + "] " + settingsActivity.getString(R.string.feedback_email_subject));
                return;
            case 2:
                String packageName = settingsActivity.getPackageName();
                try {
                    // The market: scheme needs an installed store app. Without one, startActivity
                    // throws ActivityNotFoundException and the https page is opened instead.
                    Uri marketUri = Uri.parse("market://details?id=" + packageName);
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                    return;
                } catch (ActivityNotFoundException unused) {
                    Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", webUri));
                    return;
                }
            case 3:
                // ChoiceClickListener receives this listener, and its kind 5 handles the language
                // choice. Kind 6 below handles the map type.
                DialogUtils.showListDialog(settingsActivity, settingsActivity.getString(R.string.settings_language_title), R.array.settings_language_names, new ChoiceClickListener(this, 5));
                return;
            case 4:
                DialogUtils.showListDialog(settingsActivity, settingsActivity.getString(R.string.settings_map_type_title), R.array.settings_map_type_names, new ChoiceClickListener(this, 6));
                return;
            case 5:
                settingsActivity.startActivity(new Intent(settingsActivity, CreditsActivity.class));
                return;
            default:
                // The default branch covers every kind above 5 and any negative kind.
                ChoiceCmp.forceDisplayUI(settingsActivity);
                return;
        }
    }
}
