package com.google.android.gms.common.api.internal;

import app.result.IntentResult;

/**
 * Stand-in for an internal connection step of Google Play services' API manager
 * (play-services-base keeps it internal): o receives the connection outcome.
 */
public class ConnectionStep {
    /** Receives a connection outcome. */
    public interface ResultListener {
        void c(IntentResult result);
    }

    public final ResultListener o;

    public ConnectionStep(ResultListener o) {
        this.o = o;
    }
}
