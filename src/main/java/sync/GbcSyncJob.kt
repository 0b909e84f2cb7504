/*
 * A suspend function object: construction reads the consent state once, and every invocation
 * overwrites lastState with a fresh read, ignoring the scope.
 */
package sync

import google.GoogleConsent
import kotlinx.coroutines.CoroutineScope

/** Keeps the Google Basic Consent state after a change; kind 2 follows a "reject all". */
class GbcSyncJob(private val kind: Int, private val continuation: Any?, private val flags: Int) :
    suspend (CoroutineScope) -> Unit {
    var lastState = GoogleConsent.consentState()

    override suspend fun invoke(scope: CoroutineScope) {
        lastState = GoogleConsent.consentState()
    }
}
