// Stand-in for the lifecycle state of play-services-basement's support lifecycle fragment
// (SupportLifecycleFragmentImpl, zzd), whose fields the served library keeps private: the same
// state as LifecycleState (b how far the host has come, c its saved state).
package com.google.android.gms.common.api.internal;

public class SupportLifecycleState extends LifecycleState {
}
