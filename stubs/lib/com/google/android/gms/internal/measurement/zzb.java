// Stand-in for play-services-measurement's internal EES runtime (zzb). No rules engine is rebuilt:
// an evaluated event is kept as the current one, it is not edited and no event is created.
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.List;

public final class zzb {
    /** The state of one evaluation: the event evaluated and the events it created. */
    public static final class Context {
        zzad current;
        final List<zzad> created = new ArrayList<>();

        public zzad zzb() {
            return current;
        }

        public List<zzad> zzc() {
            return created;
        }
    }

    private final Context context = new Context();
    private boolean edited;

    /** Evaluates the event; returns whether the runtime applied to it. */
    public boolean zza(zzad event) throws zzc {
        if (event == null) {
            throw new zzc("No event");
        }
        context.current = event;
        context.created.clear();
        edited = false;
        return true;
    }

    public Context zza() {
        return context;
    }

    /** Whether the last evaluated event was edited. */
    public boolean zzd() {
        return edited;
    }

    /** Whether the last evaluation created events. */
    public boolean zzc() {
        return !context.created.isEmpty();
    }
}
