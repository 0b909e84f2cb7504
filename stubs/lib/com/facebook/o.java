// Stand-in for the Facebook SDK's holder of the application context (FacebookSdk), which no
// registry serves: h_2 is the context the SDK was initialized with.
package com.facebook;

import android.content.Context;

public final class o {
    public static Context h_2;

    private o() {
    }
}
