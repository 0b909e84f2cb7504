// Stand-in for the lifecycle state of play-services-basement's lifecycle fragment
// (LifecycleFragmentImpl, zzb), whose fields the served library keeps private: b is
// how far the host has come (0 none, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed), c
// its saved state.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public class LifecycleState {
    public int b;
    public Bundle c;
}
