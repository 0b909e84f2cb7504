// Stand-in for the dynamite entry point of play-services-measurement (not served): it holds the
// measurement hub whose consent manager MultiTaskRunnable 15 reaches.
package com.google.android.gms.measurement.internal

import u1.MeasurementHub

class AppMeasurementDynamiteService {
    /** The measurement hub, set once the service starts. */
    lateinit var hub: MeasurementHub
}
