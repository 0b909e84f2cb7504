/*
 * Turns a tap on a support option into one outbound action, picked by the integer code fixed at
 * construction. The actions are opening a web page, dialing a number or composing an email, each
 * target read from the owning activity's string resources, plus starting the tutorial screen and
 * opening this app's store listing. The intent work is done by the IntentHelper calls. Any code
 * that no case lists opens a default support URL.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import intents.IntentHelper;

import it.velbenor.lab.citybusnapoli.R;

public final class SupportOptionClickListener implements View.OnClickListener
{
    /**
     * Set once by the caller. Values 0 to 20 pick a specific case, and any other value, negative
     * ones included, goes to the default branch.
     */
    public final int action;
    /**
     * Serves both as the Context for getString lookups and as the component that starts every
     * intent.
     */
    public final SupportActivity activity;

    public SupportOptionClickListener(final SupportActivity activity, final int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Local copy so every case reads the same reference without re-reading the field.
        final SupportActivity activity = this.activity;

        switch (this.action)
        {
            case (0):
                IntentHelper.openUrl(activity, activity.getString(R.string.info_url));

                break;

            case (1):
                IntentHelper.dialNumber(activity, activity.getString(R.string.enti_rimborsi_aree_di_traffico_limitato));

                break;

            case (2):
                IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.custom_email_1)}, "Richiesta informazioni");

                break;

            case (3):
                IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.custom_email_2)}, "Reclamo");

                break;

            case (4):
                IntentHelper.openUrl(activity, activity.getString(R.string.portale_area_riservata_url));

                break;

            case (5):
                IntentHelper.openUrl(activity, activity.getString(R.string.enti_tornelli_url));

                break;

            case (6):
                IntentHelper.dialNumber(activity, activity.getString(R.string.enti_agevolazioni_sosta_veicoli_disabili));

                break;

            case (7):
                IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.metropolitana_email)}, "Richiesta informazioni");

                break;

            case (8):
                IntentHelper.openUrl(activity, activity.getString(R.string.metropolitana_url));

                break;

            case (9):
                IntentHelper.dialNumber(activity, activity.getString(R.string.enti_comune_di_napoli));

                break;

            case (10):
                // Unlike the other cases, this uses an explicit intent to a screen inside the app
                // rather than a helper that hands off to another app.
                activity.startActivity(new Intent(activity, TutorialActivity.class));

                break;

            case (11):
                IntentHelper.openUrl(activity, activity.getString(R.string.help_url));

                break;

            case (12):
                IntentHelper.openUrl(activity, activity.getString(R.string.anm_url));

                break;

            case (13):
                IntentHelper.openUrl(activity, activity.getString(R.string.partenze_dalle_stazioni_url));

                break;

            case (14):
                // Only this case checks sendEmail's boolean result. When the helper returns false,
                // a long toast with the alert_gmail_not_found message is shown instead.
                if (!IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.custom_email_support)}, "[GiraNapoli v.183 Android]"))
                    Toast.makeText(activity, R.string.alert_gmail_not_found, Toast.LENGTH_LONG).show();

                break;

            case (15):
                // Opens the store page, falling back to the web page when no store app is installed
                final String packageName = activity.getPackageName();
                try
                {
                    // The market scheme needs an installed app that can handle it. If none can,
                    // startActivity throws ActivityNotFoundException, which the catch turns into
                    // the web fallback.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
                catch (ActivityNotFoundException e)
                {
                    // Builds the same listing as an https URL with the same package name, so it
                    // can be opened by any browser.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

                break;

            case (16):
                IntentHelper.openUrl(activity, activity.getString(R.string.cstp_url));

                break;

            case (17):
                IntentHelper.openUrl(activity, activity.getString(R.string.trentinord_a_r_l_url));

                break;

            case (18):
                IntentHelper.dialNumber(activity, activity.getString(R.string.enti_rimborsi_aree_di_traffico_limitato_polo_fiera_della_fisica));

                break;

            case (19):
                IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.abbonamenti_email_2)}, "Richiesta informazioni");

                break;

            case (20):
                IntentHelper.sendEmail(activity, new String[]{activity.getString(R.string.abbonamenti_email_1)}, "Reclamo");

                break;

            // Reached by every unlisted code, so a bad action value still leads somewhere rather
            // than doing nothing.
            default:
                IntentHelper.openUrl(activity, activity.getString(R.string.support_default_url));

                break;
        }
    }

}
