/*
 * Sends default event parameters once. Without a bound remote service it logs an error and drops
 * the bundle; with one it hands over the bundle and app metadata.
 */
package X1

import android.os.Bundle
import u1.AppMetadata
import u1.MeasurementServiceClient

/** Hands the default event parameters [bundle] of app [app] to the service of [service]. */
class DefaultEventParamsTask(private val service: MeasurementServiceClient, private val app: AppMetadata, private val bundle: Bundle?, private val kind: Int) : Runnable {
    override fun run() {
        val remote = service.remoteService
        if (remote == null) {
            service.zzj().error.write("Failed to send default event parameters to service")
            return
        }
        remote.setDefaultEventParameters(bundle, app)
        // Activity is recorded only after a successful hand-off, never on the error path.
        service.recordActivity()
    }
}
