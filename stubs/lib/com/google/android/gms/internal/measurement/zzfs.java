// Stand-in for play-services-measurement's internal event protos (zzfs): an event (zze) with its
// timestamp and parameters (zzg), built with builders and serialized to bytes.
package com.google.android.gms.internal.measurement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class zzfs {
    /** A parameter: a name and its value. */
    public static final class zzg {
        final String name;
        final Object value;

        zzg(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public static Builder zze() {
            return new Builder();
        }

        public static final class Builder {
            String name;
            Object value;

            public Builder zza(String name) {
                this.name = name;
                return this;
            }

            public Builder zzb(Object value) {
                this.value = value;
                return this;
            }

            public zzg zzah() {
                return new zzg(name, value);
            }
        }
    }

    /** An event: its timestamp and its parameters. */
    public static final class zze {
        final long timestamp;
        final List<zzg> params;

        zze(long timestamp, List<zzg> params) {
            this.timestamp = timestamp;
            this.params = params;
        }

        public static Builder zze() {
            return new Builder();
        }

        /** The event as bytes: the timestamp, then each parameter's name and value as text. */
        public byte[] zzbx() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeLong(timestamp);
                out.writeInt(params.size());
                for (zzg param : params) {
                    out.writeUTF(String.valueOf(param.name));
                    out.writeUTF(String.valueOf(param.value));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public static final class Builder {
            long timestamp;
            final List<zzg> params = new ArrayList<>();

            public Builder zza(Long timestamp) {
                this.timestamp = timestamp == null ? 0L : timestamp;
                return this;
            }

            public Builder zza(zzg.Builder param) {
                params.add(param.zzah());
                return this;
            }

            public Object zzah() {
                return new zze(timestamp, new ArrayList<>(params));
            }
        }
    }
}
