// Stand-in for an internal Play services API interface that app.parcel.ApiSupportBase
// implements; the served libraries hold no such public type. It declares no member.
package com.google.android.gms.common.api;

public interface e {
}
