/*
 * Handles clicks from MainActivity's dialogs, chosen by action: 0 opens the app's store page, 1
 * composes a beta-tester email, and any other value stores a consent preference. A failure to find
 * an app for a launch is caught instead of propagating out of the click.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.R;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                Intent appMarketIntent = new Intent(Intent.ACTION_VIEW);
                appMarketIntent.setData(Uri.parse("market://details?id=com.example.cityapp"));

                try {
                    activity.startActivity(appMarketIntent);
                } catch (ActivityNotFoundException ex) {
                    // No app store is installed: the dialog just closes.
                }
                break;
            case 1:
                MainActivity context = activity;
                // The dialog is cancelled before any launch, so it closes whether or not an email
                // app opens.
                dialog.cancel();

                Intent emailIntent = new Intent();
                // The Gmail compose screen is targeted directly by package and class; any failure,
                // including Gmail not being installed, falls back to the mailto chooser below.
                emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"beta@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[GiraNapoli Android Beta Tester]");

                try {
                    context.startActivity(emailIntent);
                } catch (Exception ex) {
                    Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO);
                    // An empty mailto: URI limits ACTION_SENDTO to email apps; the recipient and
                    // subject travel as extras.
                    mailtoIntent.setData(Uri.parse("mailto:"));
                    mailtoIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"beta@mail.example"});
                    mailtoIntent.putExtra(Intent.EXTRA_SUBJECT, "[GiraNapoli Android Beta Tester]");
                    try {
                        context.startActivity(Intent.createChooser(mailtoIntent, context.getString(R.string.openemail)));
                    } catch (ActivityNotFoundException ex1) {
                        // Shown only when no app can handle mailto either.
                        Toast.makeText(context, "Non ci sono app per email installate", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            default:
                MainActivity mainActivity = activity;
                String key = mainActivity.getString(R.string.shared_pref_consent_value);
                // Half of the configured skip value is stored, using integer division: a resource
                // value of 10 stores 5, and 7 stores 3.
                int value = mainActivity.getResources().getInteger(R.integer.collect_skip_value) / 2;

                // Stored under the key MainActivity reads to decide whether the collect dialog shows.
                AppUtils.putPrefValue(mainActivity, value, key);

                break;
        }
    }
}
