/*
 * Runs one of several unrelated background jobs, chosen by the integer kind given at construction,
 * reading its inputs from the untyped fields first, second and target and casting them to whatever
 * that kind expects. Kind 11 opens a connection on a worker thread and hands the status, headers,
 * body or error back through postResult to the fetcher's scheduler. Kind 0 sends a report and then
 * sleeps for a capped backoff delay, kinds 1 and 2 replay lifecycle callbacks, and kinds 3 to 5
 * build JSON payment requests. Kinds 6 to 10 and 12 to 14 store, dispatch or fetch measurement
 * data, and every other kind finishes a job. The fields must hold the right types before run() is
 * called, because a mismatch only surfaces as ClassCastException at the cast in that kind's
 * branch.
 */
package app.analytics

import android.app.job.JobParameters
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.google.android.gms.common.api.internal.LifecycleState
import com.google.android.gms.common.api.internal.SupportLifecycleState
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzad
import com.google.android.gms.internal.measurement.zzb
import com.google.android.gms.internal.measurement.zzc
import com.google.android.gms.internal.measurement.zzcq
import com.google.android.gms.internal.measurement.zzdi
import com.google.android.gms.internal.measurement.zzfl
import com.google.android.gms.internal.measurement.zzfs
import com.google.android.gms.tasks.TaskCompletionSource
import app.util3.AppUtils
import app.barcode.BarcodeWriter
import job.JobWrapper
import org.json.JSONObject
import app.payment.CardDeleteCallback
import app.payment.PaymentResultHandler
import app.payment2.BuyNowMethod
import app.payment2.InitiateType
import callbacks.JsonCallback
import report.ReportPayload
import measurement.AnalyticsEvent
import measurement.AppMetadata
import measurement.ConditionalUserProperty
import measurement.ConsentType
import measurement.EventConverter
import measurement.EventNames
import measurement.EventParams
import measurement.FetchCallback
import measurement.FetchResultTask
import measurement.JobCallback
import measurement.MeasurementLog
import measurement.MeasurementManager
import measurement.MeasurementRuntime
import measurement.MeasurementService
import measurement.NetworkFetcher
import measurement.ServiceConnector
import measurement.UserAttribute
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

// Runnable whose work is chosen by [kind]; [first], [second] and [target] hold its inputs.
class AnalyticsTask(val kind: Int) : Runnable {
    /**
     * Each kind casts these differently, for example a URL in kind 11, a ReportPayload in kind 0
     * and an AppMetadata in kinds 13 and 14, so the same field carries unrelated types across
     * kinds.
     */
    var first: Any? = null
    var second: Any? = null
    /**
     * Holds the object the work acts on or reports to, such as the fetcher, report sender,
     * lifecycle state, measurement service or connector, depending on kind.
     */
    var target: Any? = null

    /**
     * Takes second before first, while the next constructor takes target first and kind last, so
     * callers must match argument order to the overload they pick.
     */
    constructor(kind: Int, second: String?, first: Any?, target: Any?) : this(kind) {
        this.first = first
        this.second = second
        this.target = target
    }

    constructor(target: Any?, first: Any?, second: Any?, kind: Int) : this(kind) {
        this.target = target
        this.first = first
        this.second = second
    }

    /**
     * Always builds a kind 11 fetch. appId is only checked and is not kept; first holds
     * the URL and second the callback.
     */
    constructor(
        fetcher: NetworkFetcher?,
        appId: String?,
        url: URL?,
        callback: FetchCallback?
    ) : this(11) {
        target = fetcher
        // Throws IllegalArgumentException for a null or empty appId, so construction fails and no
        // fetch task is returned.
        Preconditions.checkNotEmpty(appId)
        first = url
        second = callback
    }

    /**
     * Wraps the outcome of a kind 11 fetch in a FetchResultTask that also points back at this
     * task. It is then posted to the fetcher's scheduler instead of being handled on the current
     * thread.
     */
    fun postResult(responseCode: Int, error: IOException?, body: ByteArray?, headers: Map<String, List<String>>?) {
        val scheduler = (target as NetworkFetcher).scheduler()
        val result = FetchResultTask(0)
        result.task = this
        result.status = responseCode
        result.error = error
        result.payload = body
        result.headers = headers
        // Posting is the only way a fetch reports back, which is why every exit path of kind 11
        // calls postResult.
        scheduler.post(result)
    }

    override fun run() {
        when (kind) {
            11 -> {
                val scheduler = ((target as NetworkFetcher).runtime as MeasurementRuntime).scheduler
                // The scheduler must be ready and the current thread must be its worker thread
                // before any network work starts.
                MeasurementRuntime.ensureReady(scheduler)
                scheduler.checkOnWorkerThread()
                // If a failure happens before getResponseCode() or getHeaderFields() succeed,
                // postResult reports 0 and null headers.
                var responseCode = 0
                var connection: HttpURLConnection? = null
                var headers: Map<String, List<String>>? = null
                try {
                    val url = first as URL
                    val urlConnection = zzcq.zza().zza(url, "client-measurement")
                    // Any non-HTTP connection is turned into an IOException, so it follows the
                    // same error path as a network failure.
                    if (urlConnection !is HttpURLConnection) {
                        throw IOException("Failed to obtain HTTP connection")
                    }
                    val httpConnection = urlConnection
                    httpConnection.setDefaultUseCaches(false)
                    // The connect timeout is 60 s and the read timeout 61 s, so a fetch may block
                    // this thread for roughly two minutes at worst.
                    httpConnection.setConnectTimeout(60000)
                    httpConnection.setReadTimeout(61000)
                    // Redirects are not followed, so a 3xx status and its headers reach the
                    // callback unchanged.
                    httpConnection.setInstanceFollowRedirects(false)
                    httpConnection.setDoInput(true)
                    // Assigned only after setup succeeds, so a failure during setup leaves nothing
                    // to disconnect in the catch blocks.
                    connection = httpConnection
                    responseCode = httpConnection.getResponseCode()
                    headers = httpConnection.getHeaderFields()
                    val body = NetworkFetcher.readBody(httpConnection)
                    httpConnection.disconnect()
                    postResult(responseCode, null, body, headers)
                } catch (e: IOException) {
                    connection?.disconnect()
                    postResult(responseCode, e, null, headers)
                } catch (e: Throwable) {
                    connection?.disconnect()
                    postResult(responseCode, null, null, headers)
                    throw e
                }
            }
            0 -> {
                val reportSender = target as ReportSender
                // first carries the payload and second the completion source that sendReport is
                // given for it.
                val reportPayload = this.first as ReportPayload
                reportSender.sendReport(reportPayload, this.second as TaskCompletionSource<ReportPayload>)
                // The counter is reset to 0 once the report has been handed to sendReport.
                reportSender.counter.value.set(0)

                // Example: a ratePerMinute of 10 gives 6000 ms, and with base 2 and a backoff
                // exponent of 3 the delay is 8 × 6000 = 48000 ms, logged as "48.00 s".
                val interval = 60000.0 / reportSender.ratePerMinute
                val backoffExponent = reportSender.backoffExponent()
                // The delay never exceeds 3600000 ms, one hour, however large the exponent grows.
                val delay = Math.min(3600000.0, Math.pow(reportSender.base, backoffExponent.toDouble()) * interval)

                val logMessage = "Delay for: ${String.format(Locale.US, "%.2f", delay / 1000.0)} s for report: ${reportPayload.reportId}"
                // The message is always built but written only when this tag allows debug output.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", logMessage, null)
                }
                try {
                    // Blocks this thread for the whole delay; an interrupt ends the wait early and
                    // the branch then returns normally.
                    Thread.sleep(delay.toLong())
                } catch (e: InterruptedException) {
                }
            }
            1 -> {
                val fragmentLifecycle = target as LifecycleState
                val lifecycleCallback = this.first as LifecycleCallback
                // Callbacks are replayed in order up to the level held in b: for b = 3, onCreate,
                // onStart and onResume run, and onStop and onDestroy do not.
                if (fragmentLifecycle.b > 0) {
                    val bundle = fragmentLifecycle.c
                    // The saved bundle is looked up under the key in second; when c is null,
                    // onCreate receives null.
                    lifecycleCallback.onCreate(if (bundle != null) bundle.getBundle(this.second as String) else null)
                }
                if (fragmentLifecycle.b >= 2) lifecycleCallback.onStart()
                if (fragmentLifecycle.b >= 3) lifecycleCallback.onResume()
                if (fragmentLifecycle.b >= 4) lifecycleCallback.onStop()
                if (fragmentLifecycle.b >= 5) lifecycleCallback.onDestroy()
            }
            2 -> {
                // Same replay as kind 1, driven by SupportLifecycleState instead of LifecycleState.
                val activityLifecycle = target as SupportLifecycleState
                val lifecycleCallback = this.first as LifecycleCallback
                if (activityLifecycle.b > 0) {
                    val bundle = activityLifecycle.c
                    lifecycleCallback.onCreate(if (bundle != null) bundle.getBundle(this.second as String) else null)
                }
                if (activityLifecycle.b >= 2) lifecycleCallback.onStart()
                if (activityLifecycle.b >= 3) lifecycleCallback.onResume()
                if (activityLifecycle.b >= 4) lifecycleCallback.onStop()
                if (activityLifecycle.b >= 5) lifecycleCallback.onDestroy()
            }
            3 -> {
                // The regex collapses any "//" not preceded by ":", so a base URL ending in "/"
                // joined to "/wizard" gives one slash while the scheme's "://" is kept.
                val url = "${AppUtils.baseUrl}/wizard/v1/payments/buynow".replace(Regex("(?<!:)//"), "/")
                val headers = HashMap<String, String>()
                // kinds 3, 4 and 5 send the same three headers, and each reads the licence key
                // from AppUtils.userAgent.
                headers["Content-type"] = "application/json"
                headers["x-license-type"] = "ANDROID"
                // The licence key (userAgent!!) throws NullPointerException when none is set, before any
                // request is made.
                headers["x-license-key"] = AppUtils.userAgent!!
                val body = JSONObject()
                body.put("paymentId", AppUtils.paymentId)
                // The enum is placed into the JSON body as an object, next to the shared paymentId
                // from AppUtils.
                body.put("buynowMethod", first as BuyNowMethod)
                body.put("shopUserMobilePhone", second as String)
                // target must be a PaymentResultHandler; the numeric arguments are passed to
                // sendRequest unchanged.
                BarcodeWriter.sendRequest(3, url, 2, headers, body.toString(), target as PaymentResultHandler)
            }
            4 -> {
                // first and second become raw path segments; if first is empty, "card//x" is
                // collapsed to "card/x" by the regex.
                val url = "${AppUtils.baseUrl}/wizard/v1/payments/card/${first as String}/${second as String}"
                    .replace(Regex("(?<!:)//"), "/")
                val headers = HashMap<String, String>()
                headers["Content-type"] = "application/json"
                headers["x-license-type"] = "ANDROID"
                headers["x-license-key"] = AppUtils.userAgent!!
                // Unlike kinds 3 and 5, this request is sent with an empty body and a
                // CardDeleteCallback as its receiver.
                BarcodeWriter.sendRequest(7, url, 4, headers, "", target as CardDeleteCallback)
            }
            5 -> {
                val url = "${AppUtils.baseUrl}/wizard/v1/payments/mybank".replace(Regex("(?<!:)//"), "/")
                Log.e("url", url)
                val headers = HashMap<String, String>()
                headers["Content-type"] = "application/json"
                headers["x-license-type"] = "ANDROID"
                headers["x-license-key"] = AppUtils.userAgent!!
                Log.e("header", headers.keys.toString())
                val body = JSONObject()
                body.put("paymentId", AppUtils.paymentId)
                val type = first as InitiateType
                body.put("type", type)
                // The logged body is written before validationServiceID is added, so that field
                // never appears in this log line.
                Log.e("Body", body.toString())
                // validationServiceID is added only for the initiate type; for any other type
                // second is not read.
                if (type == InitiateType.initiate) {
                    body.put("validationServiceID", second as String)
                }
                BarcodeWriter.sendRequest(6, url, 2, headers, body.toString(), target as JsonCallback)
            }
            6 -> {
                // first is the MeasurementService whose store performs the write; the store must
                // be initialized and used on its worker thread.
                val store = (first as MeasurementService).manager.store
                MeasurementManager.ensureInitialized(store)
                store.checkOnWorkerThread()
                store.checkInitialized()
                val appId = second as String
                Preconditions.checkNotEmpty(appId)
                Preconditions.checkNotEmpty("dep")
                TextUtils.isEmpty("")
                val parameters = target as Bundle?
                val runtime = store.runtime as MeasurementRuntime
                val eventParams: EventParams
                // A null or empty bundle skips validation, and an empty parameter set is still
                // serialized and stored for the app.
                if (parameters != null && !parameters.isEmpty()) {
                    // A copy is validated, so entries removed or rewritten below do not alter the
                    // caller's bundle.
                    val bundle = Bundle(parameters)
                    val iterator = bundle.keySet().iterator()
                    while (iterator.hasNext()) {
                        val name = iterator.next()
                        if (name == null) {
                            val log = runtime.log
                            MeasurementRuntime.ensureReady(log)
                            log.error.write("Param name can't be null")
                            // Removing through the iterator drops the entry from the copy during
                            // iteration, so it is never stored.
                            iterator.remove()
                            continue
                        }
                        val utils = runtime.utils
                        MeasurementRuntime.ensureSet(utils)
                        // A null result means the value could not be accepted; that parameter is
                        // logged as a warning and dropped.
                        val value = utils.coerceParamValue(bundle.get(name), name)
                        if (value == null) {
                            val log = runtime.log
                            MeasurementRuntime.ensureReady(log)
                            val paramName = runtime.nameFormatter.paramName(name)
                            log.warning.writeValue("Param value can't be null", paramName)
                            iterator.remove()
                            continue
                        }
                        val bundleUtils = runtime.utils
                        MeasurementRuntime.ensureSet(bundleUtils)
                        // The accepted value is written back under the same name, replacing the
                        // original entry in the copy.
                        bundleUtils.putIntoBundle(value, name, bundle)
                    }
                    eventParams = EventParams(bundle)
                } else {
                    eventParams = EventParams(Bundle())
                }
                val converter = store.converter()
                val eventBuilder = zzfs.zze.zze().zza(0L)
                val paramsBundle = eventParams.bundle
                // Every key left at this point has a non-null value, which the checkNotNull below
                // relies on.
                for (key in paramsBundle.keySet()) {
                    val paramBuilder = zzfs.zzg.zze().zza(key)
                    val value = paramsBundle.get(key)
                    Preconditions.checkNotNull(value)
                    converter.setParamValue(paramBuilder, value)
                    eventBuilder.zza(paramBuilder)
                }
                // The built event is serialized to bytes; their size is logged and they fill the
                // parameters column.
                val data = (eventBuilder.zzah() as zzfs.zze).zzbx()
                val log = store.logger()
                val displayedAppId = runtime.nameFormatter.displayName(appId)
                log.verbose.writeValues("Saving default event parameters, appId, data size", displayedAppId, data.size)
                val values = ContentValues()
                // The row is keyed by app_id and holds the serialized bytes, so with the replace
                // policy a later call for the same app overwrites the earlier row.
                values.put("app_id", appId)
                values.put("parameters", data)
                try {
                    // A clashing row is replaced. A -1 result or a SQLiteException is only logged.
                    if (store.database().insertWithOnConflict("default_event_params", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                        store.logger().error.writeValue(
                            "Failed to insert default event parameters (got -1). appId",
                            MeasurementLog.wrapAppId(appId)
                        )
                    }
                } catch (e: SQLiteException) {
                    val errorLog = store.logger()
                    val wrappedAppId = MeasurementLog.wrapAppId(appId)
                    errorLog.error.writeValues("Error storing default event parameters. appId", wrappedAppId, e)
                }
            }
            7 -> {
                val service = target as MeasurementService
                // The manager is prepared before any property change is made.
                service.manager.prepare()
                val property = first as ConditionalUserProperty
                val value = property.attribute.value()
                val metadata = second as AppMetadata
                // A null attribute value clears the conditional property; any other value sets it.
                if (value == null) {
                    service.manager.clearConditionalProperty(property, metadata)
                } else {
                    service.manager.setConditionalProperty(property, metadata)
                }
            }
            8 -> {
                val service = target as MeasurementService
                service.manager.prepare()
                // second is passed to logEvent as a String together with the event.
                service.manager.logEvent(first as AnalyticsEvent, second as String)
            }
            9 -> {
                val service = target as MeasurementService
                var event = first as AnalyticsEvent
                // Only events named "_cmp" are checked for the referrer sources below.
                val isCampaign = "_cmp" == event.name
                val manager = service.manager
                if (isCampaign) {
                    val params = event.params
                    if (params != null) {
                        val bundle = params.bundle
                        if (bundle.size() != 0) {
                            val source = bundle.getString("_cis")
                            // Campaign events from the install referrer are renamed so they are not counted twice
                            if ("referrer broadcast" == source || "referrer API" == source) {
                                val log = manager.logger()
                                val description = event.toString()
                                log.debug.writeValue("Event has been filtered ", description)
                                // Only the name changes to "_cmpx"; params, origin and timestamp
                                // are carried over to the new event.
                                event = AnalyticsEvent("_cmpx", event.params, event.origin, event.timestamp)
                            }
                        }
                    }
                }
                val eventName = event.name
                val configStore = manager.configStore
                val converter = manager.converter
                MeasurementManager.ensureInitialized(configStore)
                val metadata = second as AppMetadata
                val packageName = metadata.packageName
                // An empty package name skips the lookup and the event is dispatched unchanged at
                // the end of the branch.
                if (!TextUtils.isEmpty(packageName)) {
                    val config = configStore.eesConfigs[packageName] as zzfl.zzd?
                    if (config != null && config.zza() != 0) {
                        val verbose = manager.logger().verbose
                        val configuredPackage = metadata.packageName
                        verbose.writeValue("EES config found for", configuredPackage)
                        val loadedStore = manager.configStore
                        MeasurementManager.ensureInitialized(loadedStore)
                        var eesRuntime: zzb? = null
                        if (!TextUtils.isEmpty(configuredPackage)) {
                            eesRuntime = loadedStore.eesRuntimes[configuredPackage] as zzb?
                        }
                        // With a config but no loaded runtime, the event is dispatched as is and
                        // run() returns.
                        if (eesRuntime == null) {
                            manager.logger().verbose.writeValue("EES not loaded for", configuredPackage)
                            service.dispatchEvent(event, metadata)
                            return
                        }
                        // Stays false when the runtime throws zzc, so a failing runtime leads to
                        // the unchanged dispatch below.
                        var applied = false
                        try {
                            MeasurementManager.ensureInitialized(converter)
                            val paramMap = EventConverter.toParamMap(event.params.copyBundle(), true)
                            val mappedName = EventNames.lookup(eventName, EventNames.sourceNames, EventNames.targetNames)
                            // The looked-up name is used when EventNames.lookup finds one;
                            // otherwise the original event name is used.
                            val name = mappedName ?: eventName
                            applied = eesRuntime.zza(zzad(name, event.timestamp, paramMap))
                        } catch (e: zzc) {
                            val log = manager.logger()
                            log.error.writeValues("EES error. appId, eventName", metadata.appId, eventName)
                        }
                        if (!applied) {
                            manager.logger().verbose.writeValue("EES was not applied to event", eventName)
                            service.dispatchEvent(event, metadata)
                            return
                        }
                        // When zzd() is true, the event converted from eesRuntime.zza().zzb() is
                        // dispatched instead of the original, as the log line records.
                        if (eesRuntime.zzd()) {
                            manager.logger().verbose.writeValue("EES edited event", eventName)
                            MeasurementManager.ensureInitialized(converter)
                            service.dispatchEvent(EventConverter.fromEesEvent(eesRuntime.zza().zzb()), metadata)
                        } else {
                            service.dispatchEvent(event, metadata)
                        }
                        // When zzc() is true, each event in eesRuntime.zza().zzc() is converted
                        // and dispatched after the main one, in list order.
                        if (eesRuntime.zzc()) {
                            for (created in eesRuntime.zza().zzc()) {
                                val log = manager.logger()
                                val createdName = created.zzb()
                                log.verbose.writeValue("EES logging created event", createdName)
                                MeasurementManager.ensureInitialized(converter)
                                service.dispatchEvent(EventConverter.fromEesEvent(created), metadata)
                            }
                        }
                        // Returning here keeps the event from being dispatched a second time by
                        // the fallback after this block.
                        return
                    }
                }
                service.dispatchEvent(event, metadata)
            }
            10 -> {
                val service = target as MeasurementService
                service.manager.prepare()
                val attribute = first as UserAttribute
                val value = attribute.value()
                val metadata = second as AppMetadata
                if (value == null) {
                    // Clearing needs only the attribute name; setting passes the whole attribute.
                    service.manager.clearUserAttribute(attribute.name, metadata)
                } else {
                    service.manager.setUserAttribute(attribute, metadata)
                }
            }
            12 -> {
                // On a RemoteException, or when the service is missing, the reference keeps
                // whatever it held before.
                val result = first as AtomicReference<String?>
                // notify() in finally requires holding this monitor, which is why the whole body
                // runs inside synchronized on the same reference.
                synchronized(result) {
                    try {
                        val connector = target as ServiceConnector
                        if (connector.prefs().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            val service = connector.service
                            if (service == null) {
                                connector.logger().error.write("Failed to get app instance id")
                                // This return still runs the finally block, so the waiting thread
                                // is woken even when no service is bound.
                                return
                            }
                            val metadata = second as AppMetadata
                            // The id is stored in the reference first; identity and prefs are
                            // updated only when it is non-null.
                            result.set(service.getAppInstanceId(metadata))
                            val instanceId = result.get()
                            if (instanceId != null) {
                                connector.identity().setAppInstanceId(instanceId)
                                connector.prefs().instanceId.store(instanceId)
                            }
                            connector.recordActivity()
                        } else {
                            connector.logger().info
                                .write("Analytics storage consent denied; will not get app instance id")
                            // Without analytics storage consent, the id is cleared in identity, in
                            // prefs and in the shared reference.
                            connector.identity().setAppInstanceId(null)
                            connector.prefs().instanceId.store(null)
                            result.set(null)
                        }
                    } catch (e: RemoteException) {
                        (target as ServiceConnector).logger().error.writeValue("Failed to get app instance id", e)
                    } finally {
                        // Wakes the thread waiting for the id
                        (result as Object).notify()
                    }
                }
            }
            13 -> {
                val metadata = first as AppMetadata
                val receiver = second as zzdi
                val connector = target as ServiceConnector
                // Stays null on denied consent, a missing service or a RemoteException, and that
                // null is what the receiver gets.
                var instanceId: String? = null
                try {
                    if (connector.prefs().consentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        val service = connector.service
                        if (service == null) {
                            connector.logger().error.write("Failed to get app instance id")
                        } else {
                            instanceId = service.getAppInstanceId(metadata)
                            if (instanceId != null) {
                                connector.identity().setAppInstanceId(instanceId)
                                connector.prefs().instanceId.store(instanceId)
                            }
                            connector.recordActivity()
                        }
                    } else {
                        connector.logger().info
                            .write("Analytics storage consent denied; will not get app instance id")
                        connector.identity().setAppInstanceId(null)
                        connector.prefs().instanceId.store(null)
                    }
                } catch (e: RemoteException) {
                    connector.logger().error.writeValue("Failed to get app instance id", e)
                } finally {
                    // The receiver always gets an answer, null when no id could be read
                    connector.tools().deliverString(instanceId, receiver)
                }
            }
            14 -> {
                val metadata = first as AppMetadata
                val connector = target as ServiceConnector
                val service = connector.service
                // Without a bound service the parameters are not sent; the failure is only logged,
                // with no retry.
                if (service == null) {
                    connector.logger().error.write("Failed to send default event parameters to service")
                } else {
                    try {
                        // second may be null and is passed to the service as is, together with the
                        // metadata from first.
                        service.setDefaultEventParameters(second as Bundle?, metadata)
                    } catch (e: RemoteException) {
                        connector.logger().error.writeValue("Failed to send default event parameters to service", e)
                    }
                }
            }
            else -> {
                // Reached for every kind not listed above. It logs through the MeasurementLog in
                // second and then reports the job in target as finished through the wrapper's
                // service.
                val jobWrapper = first as JobWrapper
                (second as MeasurementLog).verbose.write("AppMeasurementJobService processed last upload request.")
                (jobWrapper.service as JobCallback).jobFinished(target as JobParameters)
            }
        }
    }
}
