// Stand-in for a feature switch of play-services-measurement (not served): whether TCF consent is on.
package com.google.android.gms.internal.measurement;

public final class zzqx {
    private zzqx() {
    }

    public static boolean zza() {
        return true;
    }
}
