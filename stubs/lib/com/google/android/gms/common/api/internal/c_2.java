package com.google.android.gms.common.api.internal;

import android.app.Application;

/**
 * Stand-in for Play services' background detector as app.core.Dispatcher calls it: b() starts it
 * for the application, e is the instance, a() adds a listener. No process state is watched here,
 * so no listener is ever told of a change.
 */
public final class c_2 {
    public static final c_2 e = new c_2();

    public static void b(Application application) {
    }

    public void a(Object listener) {
    }
}
