/*
 * Opens one of the credits screen's links when a card is tapped, choosing the URL string resource
 * by the kind fixed at construction. Every URL goes through IntentHelper.openUrl, with the
 * activity as context.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import intents.IntentHelper;
import it.velbenor.lab.citybusnapoli.R;

/**
 * Cards of the credits screen: 0 opens the artist's page, 1 the credits, 2 the about page and any
 * other code the privacy policy.
 */
public final class CreditsClickListener implements View.OnClickListener {
    public final int kind;
    public final CreditsActivity activity;

    public CreditsClickListener(CreditsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                IntentHelper.openUrl(activity, activity.getString(R.string.credits_artist_url));
                return;
            case 1:
                IntentHelper.openUrl(activity, activity.getString(R.string.credits_url));
                return;
            case 2:
                IntentHelper.openUrl(activity, activity.getString(R.string.credits_about_url));
                return;
            // Any kind other than 0 to 2, negative ones included, lands here, so every tap opens
            // some page.
            default:
                IntentHelper.openUrl(activity, activity.getString(R.string.credits_privacy_url));
        }
    }
}
