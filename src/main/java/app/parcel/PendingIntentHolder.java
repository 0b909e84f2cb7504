/*
 * Takes the confirmation PendingIntent as its only constructor argument.
 */
package app.parcel;

import android.app.PendingIntent;

/** The result of a save request: the intent that asks the user to confirm. */
public final class PendingIntentHolder {
    public PendingIntentHolder(PendingIntent intent) {
    }
}
