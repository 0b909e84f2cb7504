package com.google.android.gms.internal.firebase_auth_api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the sign-in SDK's Handler (Firebase Auth is not served): a plain Handler on the
 * given looper, used by app.core.Dispatcher's token refresher.
 */
public class zzg extends Handler {
    public zzg(Looper looper) {
        super(looper);
    }
}
