/*
 * An immutable holder of four values set once in the constructor. The certificate is passed as an
 * IBinder, not as bytes.
 */
package service;

import android.os.IBinder;

/** A request to check the calling package's certificate, held by a binder. */
public final class BinderSession {
    public final String callingPackage;
    public final IBinder certificate;
    public final boolean allowTestKeys;
    public final boolean ignoreTestKeysOverride;

    public BinderSession(String callingPackage, IBinder certificate, boolean allowTestKeys, boolean ignoreTestKeysOverride) {
        this.callingPackage = callingPackage;
        this.certificate = certificate;
        this.allowTestKeys = allowTestKeys;
        this.ignoreTestKeysOverride = ignoreTestKeysOverride;
    }
}
