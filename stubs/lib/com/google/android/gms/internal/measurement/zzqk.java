// Stand-in for a feature switch of play-services-measurement (not served): whether getSessionId is on.
package com.google.android.gms.internal.measurement;

public final class zzqk {
    private zzqk() {
    }

    public static boolean zza() {
        return true;
    }
}
