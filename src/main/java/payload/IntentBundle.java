package payload;

import android.app.PendingIntent;
import android.os.Bundle;

/** The answer to a proxy request: status, the intent to resolve it, HTTP code, headers and body. */
public final class IntentBundle {
    public final int version;
    public final int googlePlayServicesStatusCode;
    public final PendingIntent recoveryAction;
    public final int statusCode;
    public final Bundle headers;
    public final byte[] body;

    public IntentBundle(int version, int googlePlayServicesStatusCode, PendingIntent recoveryAction, int statusCode,
                        Bundle headers, byte[] body) {
        this.version = version;
        this.googlePlayServicesStatusCode = googlePlayServicesStatusCode;
        this.recoveryAction = recoveryAction;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
