// Stand-in for play-services-basement's connection info (zzk), whose fields the served class keeps
// private: the extras, the features and the telemetry configuration of a service connection.
package com.google.android.gms.common.internal;

import android.os.Bundle;

import com.google.android.gms.common.Feature;

public class ConnectionInfo {
    public Bundle extras;
    public Feature[] features;
    public int c;
    public ConnectionTelemetryConfiguration telemetryConfiguration;
}
