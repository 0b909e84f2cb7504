// Stand-in for play-services-measurement's internal URL connection factory (zzcq): opens the
// connection of a URL; the traffic tag is only meaningful to the platform's traffic stats.
package com.google.android.gms.internal.measurement;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class zzcq {
    private static final zzcq INSTANCE = new zzcq();

    public static zzcq zza() {
        return INSTANCE;
    }

    public URLConnection zza(URL url, String tag) throws IOException {
        return url.openConnection();
    }
}
