/*
 * A three-argument wrapper with no fields or methods of its own.
 */
package app.core;

import android.os.Bundle;

/** An extension of the sign-in options: its version, type and values. */
public final class BundleHolder {
    public BundleHolder(int version, int type, Bundle bundle) {
    }
}
