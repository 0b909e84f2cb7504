// Stand-in for the result-callback interface of play-services-measurement (not served): the one
// call the app's code makes, handing a result bundle to the caller.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzdi {
    /** Receives the result, or null when there is none. */
    void zza(Bundle result) throws RemoteException;
}
