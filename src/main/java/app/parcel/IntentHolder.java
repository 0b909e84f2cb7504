/*
 * Wraps the one confirmation PendingIntent handed to its constructor.
 */
package app.parcel;

import android.app.PendingIntent;

/** The result of a save request for a linked account: the intent that asks the user to confirm. */
public final class IntentHolder {
    public IntentHolder(PendingIntent intent) {
    }
}
