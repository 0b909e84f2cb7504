/*
 * Keeps one LiveData per action code, created on first use under a lock so that concurrent callers
 * share it. emit uses postValue, so observers on the main thread may see only the last of several
 * rapid values.
 */
package events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Consent events by action: 6 = consent given, 7 = consent refused. */
object CmpEvents {
    private val events = HashMap<Int, MutableLiveData<String?>>()

    private fun liveData(action: Int) = synchronized(events) { events.getOrPut(action) { MutableLiveData() } }

    @JvmStatic
    fun forAction(action: Int): LiveData<String?> = liveData(action)

    @JvmStatic
    fun emit(action: Int, value: String?) = liveData(action).postValue(value)
}
