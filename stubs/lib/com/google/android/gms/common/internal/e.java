package com.google.android.gms.common.internal;

/**
 * Stand-in for a Play services basement interface that app.core.Dispatcher implements (its real
 * name is not in the served basement); it declares no members.
 */
public interface e {
}
