package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for an internal connection holder of Google Play services' API manager
 * (play-services-base keeps it internal): the client of one API. g() asks the
 * client to connect again when it is not connected.
 */
public class ClientConnection {
    public final Api.Client b;
    public final com.google.android.gms.common.internal.BaseGmsClient.ConnectionProgressReportCallbacks callbacks;

    public ClientConnection(Api.Client client, com.google.android.gms.common.internal.BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        this.b = client;
        this.callbacks = callbacks;
    }

    public void g() {
        if (!this.b.isConnected() && !this.b.isConnecting()) {
            this.b.connect(this.callbacks);
        }
    }
}
