/*
 * Groups pending app events under their access key, one event per key.
 */
package batch

import app.events.AccessKey
import app.events.AppEvent

/** App events waiting to be sent, by app and access token. */
class EventBatch {
    private val byKey = HashMap<AccessKey, AppEvent>()

    val keys: Set<AccessKey> get() = byKey.keys

    /**
     * Reading a missing key creates and stores an empty event, so get never returns null and every
     * key read once appears in keys.
     */
    operator fun get(key: AccessKey): AppEvent = byKey.getOrPut(key) { AppEvent(ArrayList()) }
}
