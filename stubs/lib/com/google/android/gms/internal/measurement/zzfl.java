// Stand-in for play-services-measurement's internal config proto holder (zzfl): the EES config
// of a package (zzd), whose zza() is the number of its rules.
package com.google.android.gms.internal.measurement;

public final class zzfl {
    public static final class zzd {
        private final int rules;

        public zzd(int rules) {
            this.rules = rules;
        }

        public int zza() {
            return rules;
        }
    }
}
