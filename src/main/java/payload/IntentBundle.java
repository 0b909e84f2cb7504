/*
 * The constructor takes the whole answer in one call. It pairs the services status and its
 * recovery PendingIntent with the HTTP status, headers and body.
 */
package payload;

import android.app.PendingIntent;
import android.os.Bundle;

/** The answer to a proxy request: status, the intent to resolve it, HTTP code, headers and body. */
public final class IntentBundle {
    public IntentBundle(int version, int googlePlayServicesStatusCode, PendingIntent recoveryAction, int statusCode,
                        Bundle headers, byte[] body) {
    }
}
