/*
 * When run, stores source and referrer joined as "source:referrer" in a shared volatile field that
 * any thread can read. A null referrer leaves the previous value in place.
 */
package referral

import android.net.Uri
import app.lifecycle.ActivityTracker

/** The referrer of a deep link that opened an activity: its source and referrer parameter. */
class ReferrerRunnable(
    val tracker: ActivityTracker,
    val firstOpen: Boolean,
    val data: Uri,
    val source: String,
    val referrer: String?
) : Runnable {
    override fun run() {
        if (referrer != null) lastReferrer = "$source:$referrer"
    }

    companion object {
        @Volatile
        var lastReferrer: String? = null
    }
}
