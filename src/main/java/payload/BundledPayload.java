package payload;

import android.os.Bundle;

/** A request sent through the proxy API: version, URL, method, timeout, body and headers. */
public final class BundledPayload {
    public final int version;
    public final String url;
    public final int method;
    public final long timeoutMillis;
    public final byte[] body;
    public final Bundle headers;

    public BundledPayload(int version, String url, int method, long timeoutMillis, byte[] body, Bundle headers) {
        this.version = version;
        this.url = url;
        this.method = method;
        this.timeoutMillis = timeoutMillis;
        this.body = body;
        this.headers = headers;
    }
}
