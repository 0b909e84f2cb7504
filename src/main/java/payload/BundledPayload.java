/*
 * The constructor takes the whole request in one call; the class declares no other members.
 */
package payload;

import android.os.Bundle;

/** A request sent through the proxy API: version, URL, method, timeout, body and headers. */
public final class BundledPayload {
    public BundledPayload(int version, String url, int method, long timeoutMillis, byte[] body, Bundle headers) {
    }
}
