/*
 * Keeps one LiveData per action and kind pair, created on first request, so every caller asking
 * for the same pair observes the same instance.
 */
package results

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** LiveData of the consent screens' results, one per action and kind. */
object ResultCallback {
    private val results = HashMap<Pair<Int, Int>, MutableLiveData<Any>>()

    @JvmStatic
    fun obtainLiveData(action: Int, kind: Int): LiveData<Any> = results.getOrPut(action to kind) { MutableLiveData() }
}
