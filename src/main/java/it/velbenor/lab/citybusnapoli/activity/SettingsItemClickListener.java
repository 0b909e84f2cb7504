package it.velbenor.lab.citybusnapoli.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.inmobi.cmp.ChoiceCmp;

import intents.IntentHelper;
import it.lumilab.utils.DialogUtils;
import app.bus.ui.ChoiceClickListener;

/**
 * Click handler for the settings rows. Kinds 0 to 5 are handled below, and any other kind reopens
 * the consent screen.
 */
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
                // This value is used in the email subject if the package lookup fails.
                int versionCode = 183;
                try {
                    versionCode = settingsActivity.getPackageManager().getPackageInfo(settingsActivity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                }
                // The subject reads "[<app name> v.<versionCode> Android] <subject text>", with
                // "v.183" when the fallback is used.
                IntentHelper.sendEmail(settingsActivity, new String[]{settingsActivity.getString(2131952062)}, "[" + (settingsActivity.getString(2131951661) + " v." + versionCode + " Android") + "] " + settingsActivity.getString(2131951675));
                return;
            case 2:
                String packageName = settingsActivity.getPackageName();
                try {
                    // The market scheme is tried first. When no app handles it,
                    // ActivityNotFoundException falls through to the store's web page.
                    Uri parse = Uri.parse("market://details?id=" + packageName);
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", parse));
                    return;
                } catch (ActivityNotFoundException unused) {
                    Uri parse2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", parse2));
                    return;
                }
            case 3:
                // The list dialogs get this listener wrapped with choice kinds 5 and 6.
                DialogUtils.showListDialog(settingsActivity, settingsActivity.getString(2131952195), 2130903048, new ChoiceClickListener(this, 5));
                return;
            case 4:
                DialogUtils.showListDialog(settingsActivity, settingsActivity.getString(2131952196), 2130903050, new ChoiceClickListener(this, 6));
                return;
            case 5:
                settingsActivity.startActivity(new Intent(settingsActivity, CreditsActivity.class));
                return;
            default:
                ChoiceCmp.forceDisplayUI(settingsActivity);
                return;
        }
    }
}
