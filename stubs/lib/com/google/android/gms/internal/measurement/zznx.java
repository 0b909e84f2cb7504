// Stand-in for a feature switch of play-services-measurement (not served): whether consent defaults from the manifest are on.
package com.google.android.gms.internal.measurement;

public final class zznx {
    private zznx() {
    }

    public static boolean zza() {
        return true;
    }
}
