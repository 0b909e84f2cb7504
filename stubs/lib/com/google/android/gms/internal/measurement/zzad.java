// Stand-in for play-services-measurement's internal EES event (zzad), which no served artifact
// holds under this name: an event name, its timestamp and its parameters.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

public final class zzad {
    private final String name;
    private final long timestamp;
    private final Map<String, Object> params;

    public zzad(String name, long timestamp, Map<String, Object> params) {
        this.name = name;
        this.timestamp = timestamp;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public String zzb() {
        return name;
    }

    public long zza() {
        return timestamp;
    }

    public Map<String, Object> zzc() {
        return params;
    }
}
