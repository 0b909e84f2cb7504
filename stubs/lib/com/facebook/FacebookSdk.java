// Stand-in for the Facebook SDK's holder of the application context (FacebookSdk), which no
// registry serves: applicationContext is the context the SDK was initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static Context applicationContext;

    private FacebookSdk() {
    }
}
