package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a feature flag of Google's measurement library (play-services-measurement, not in
 * the build): whether the background timestamp is logged. Off.
 */
public final class zzqf {
    private zzqf() {
    }

    public static boolean zza() {
        return false;
    }
}
