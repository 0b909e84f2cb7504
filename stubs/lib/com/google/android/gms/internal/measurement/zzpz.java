// Stand-in for a feature switch of play-services-measurement (not served): whether trigger URIs are on.
package com.google.android.gms.internal.measurement;

public final class zzpz {
    private zzpz() {
    }

    public static boolean zza() {
        return true;
    }
}
