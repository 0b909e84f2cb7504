/*
 * Persists logged app events by app and access token. Because AccessKey is a data class, an equal
 * id and token find the same list, and a null token is a key of its own. add creates the list on
 * first use and appends to it, keeping duplicates and order. AppEvent.data returns the live list.
 */
package app.events

import java.io.InputStream
import java.io.ObjectInputStream
import java.io.Serializable

/** The app and access token that app events were logged for. */
data class AccessKey(val accessToken: String?, val applicationId: String) : Serializable

/** The app events of one session waiting to be sent; data are those to keep on disk. */
class AppEvent(val events: MutableList<Serializable>) {
    val data: List<Serializable> get() = events
}

/** The app events kept on disk between runs, by app and access token. */
class PersistedAppEvents : Serializable {
    var events: HashMap<AccessKey, MutableList<Serializable>> = HashMap()

    fun add(key: AccessKey, appEvents: List<Serializable>) {
        events.getOrPut(key) { ArrayList() }.addAll(appEvents)
    }
}

/** Reads the persisted events file. */
class EventObjectInputStream(input: InputStream) : ObjectInputStream(input)
