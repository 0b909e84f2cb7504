// Stand-in for the initialization parameters of play-services-measurement (not served): only the
// fields the app's code reads.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class zzdq {
    /** The origin of the start call. */
    public final String zze;
    /** The consent values handed in at start, or null. */
    public final Bundle zzg;

    public zzdq(String zze, Bundle zzg) {
        this.zze = zze;
        this.zzg = zzg;
    }
}
