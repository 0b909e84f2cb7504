/*
 * Plain holders for analytics events and their context. An event carries its name, a Bundle-backed
 * parameter wrapper, an origin and a timestamp. App metadata, user attributes, consent types and
 * screen views describe where the event was recorded. The fetch and job callbacks are the two
 * hooks that other code calls back into.
 */
package measurement

import android.os.Bundle

/** The parameters of an analytics event. */
class EventParams(val bundle: Bundle) {
    /**
     * Returns a new Bundle built from the held one, so a caller can add or remove keys without
     * touching these parameters.
     */
    fun copyBundle(): Bundle = Bundle(bundle)

    override fun toString(): String = bundle.toString()
}

/** An analytics event: name, parameters, origin and time. */
class AnalyticsEvent(val name: String, val params: EventParams, val origin: String, val timestamp: Long) {
    override fun toString(): String = "origin=$origin,name=$name,params=$params"
}

/** The app an event or property belongs to. */
class AppMetadata(val packageName: String?, val appId: String?)

/** A user attribute (user property) with its value. */
class UserAttribute(val name: String, private val value: Any?) {
    fun value(): Any? = value
}

/** A user property that applies once its condition is met. */
class ConditionalUserProperty(val attribute: UserAttribute)

/** The consent types measurement checks. */
enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE }

/** A screen view: its id, name and the name of the screen it came from. */
class ScreenEventParams(val id: Long, val name: String?, val referrerName: String?)

/** Receives the result of a network fetch. */
interface FetchCallback {
    fun onFetched(status: Int, error: java.io.IOException?, payload: ByteArray?, headers: Map<String, List<String>>?)
}

/** A service whose upload jobs report when they are finished. */
interface JobCallback {
    fun jobFinished(params: android.app.job.JobParameters)
}
