// Stand-in for the install-referrer service interface of play-services-measurement (not served):
// only the call the app's code makes.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public interface zzby {
    /** Asks the referrer service for the install referrer of the package named in the bundle. */
    Bundle zza(Bundle request);
}
