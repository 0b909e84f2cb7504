package com.google.android.gms.common.api.internal;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' background detector as app.core.Dispatcher calls it: b() starts it
 * for the application, e is the instance, a() adds a listener.
 */
public final class c_2 {
    public static final c_2 e = new c_2();

    private final List<Object> listeners = new ArrayList<>();
    private boolean initialized;

    public static void b(Application application) {
        synchronized (e) {
            e.initialized = true;
        }
    }

    public void a(Object listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }
}
