/*
 * An immutable holder: each of its six values is set once in the constructor and read from public
 * final fields. The context arrives as a raw IBinder rather than as an object.
 */
package service;

import android.os.IBinder;

/** A request to check a package: its name, its flags and the binder of its context. */
public final class BinderHolder {
    public final String packageName;
    public final boolean allowTestKeys;
    public final boolean ignoreTestKeysOverride;
    public final IBinder context;
    public final boolean isChimeraPackage;
    public final boolean includeHashesInErrorMessage;

    public BinderHolder(String packageName, boolean allowTestKeys, boolean ignoreTestKeysOverride, IBinder context,
                        boolean isChimeraPackage, boolean includeHashesInErrorMessage) {
        this.packageName = packageName;
        this.allowTestKeys = allowTestKeys;
        this.ignoreTestKeysOverride = ignoreTestKeysOverride;
        this.context = context;
        this.isChimeraPackage = isChimeraPackage;
        this.includeHashesInErrorMessage = includeHashesInErrorMessage;
    }
}
