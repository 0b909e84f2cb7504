package app.core;

import android.os.Bundle;

/** An extension of the sign-in options: its version, type and values. */
public final class BundleHolder {
    public final int version;
    public final int type;
    public final Bundle bundle;

    public BundleHolder(int version, int type, Bundle bundle) {
        this.version = version;
        this.type = type;
        this.bundle = bundle;
    }
}
