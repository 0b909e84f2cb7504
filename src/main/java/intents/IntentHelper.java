/*
 * Each public method builds an implicit intent and passes it to one start helper. That helper sets
 * the task flag when needed and turns a missing handler into false.
 */
package intents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links, the dialer and the mail app. Each method returns false when no app can handle
 * the request.
 */
public final class IntentHelper {
    private IntentHelper() {
    }

    public static boolean openUrl(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean dialNumber(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        return start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static boolean sendEmail(Context context, String[] addresses, String subject) {
        // The bare mailto: URI limits the choice to mail apps; recipients and subject travel as
        // extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs a new task, or the platform
        // throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
