// Stand-in for play-services-basement's GetServiceRequest with the fields and constructor the
// parcel creator (common.api.ApiParcelCreator) uses, which the served class keeps package-private: the request
// a client sends to bind a Play services API.
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

public class ServiceRequest {
    public static final Scope[] o = new Scope[0];
    public static final Feature[] p = new Feature[0];

    public final int a;
    public final int b;
    public final int c;
    public String d;
    public IBinder e;
    public Scope[] f;
    public Bundle g;
    public Account h;
    public Feature[] i;
    public Feature[] j;
    public final boolean k;
    public final int l;
    public boolean m;
    public final String n;

    public ServiceRequest(int version, int serviceId, int clientVersion, String packageName, IBinder accountAccessor,
               Scope[] scopes, Bundle extraArgs, Account account, Feature[] defaultFeatures,
               Feature[] apiFeatures, boolean supportsConnectionInfo, int requestId,
               boolean requestingTelemetryConfiguration, String attributionTag) {
        this.a = version;
        this.b = serviceId;
        this.c = clientVersion;
        this.d = packageName;
        this.e = accountAccessor;
        this.f = scopes == null ? o : scopes;
        this.g = extraArgs == null ? new Bundle() : extraArgs;
        this.h = account;
        this.i = defaultFeatures == null ? p : defaultFeatures;
        this.j = apiFeatures == null ? p : apiFeatures;
        this.k = supportsConnectionInfo;
        this.l = requestId;
        this.m = requestingTelemetryConfiguration;
        this.n = attributionTag;
    }
}
