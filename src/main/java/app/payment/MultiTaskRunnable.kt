/*
 * Runs one of many unrelated jobs on a single Runnable, chosen by the integer taskType, with two
 * untyped slots holding that job's inputs; each branch casts the slots to the types it needs. The
 * payment branches parse a checkout response into the selector activity's model and visible method
 * list, route the 3-D Secure web view result to the UI thread, and build JSON requests for the
 * payment, BIN check and verify endpoints. The other branches drive a measurement hub: component
 * start-up and consent defaults, consent and DMA writes, user property storage, trigger queueing,
 * session id lookup, screen reporting, reconnects and interceptor registration. A caller must
 * construct the instance with the code and slot contents that the chosen branch casts, or run()
 * fails with a ClassCastException. Branch 2 rewrites firstArg between iterations and may dispatch
 * the same instance again, and branch 6 can post the same instance again.
 */
package app.payment

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.velneto.payment.PaymentSelectorActivity
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzby
import com.google.android.gms.internal.measurement.zzdi
import com.google.android.gms.internal.measurement.zzdq
import com.google.android.gms.internal.measurement.zznx
import com.google.android.gms.internal.measurement.zzpz
import com.google.android.gms.internal.measurement.zzqk
import com.google.android.gms.internal.measurement.zzqx
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import app.util3.AppUtils
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import json.JsonFields
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import app.log.Logger
import model.Card
import model.ImplicitLabel
import model.CardInfo
import model.Product
import model.ValuePair
import app.barcode.BarcodeWriter
import org.json.JSONException
import org.json.JSONObject
import api.PayType
import app.payment2.BuyNowMethod
import checkout.JsInterface
import com.velneto.payment.R
import u1.StartParams
import u1.ConsentManager
import u1.MainThreadCheck
import u1.MeasurementUtils
import u1.ConsentPrefsListener
import u1.ScreenMeasurementService
import u1.ConsentRereadTask
import u1.LocalEventStore
import u1.AppIdentity
import u1.HubLog
import u1.ScreenInfo
import u1.SendConsentTask
import u1.MeasurementServiceClient
import u1.InstallReferrer
import u1.ServiceConnectionWatcher
import u1.StoreTriggersTask
import u1.MeasurementHub
import u1.UploaderHelper
import u1.TriggerUri
import u1.HubAccess
import u1.ConsentValue
import u1.ConsentType
import u1.StorageConsent
import u1.ResourcePackage
import u1.PropertyStore
import u1.EventInterceptor

/**
 * Runs one of several small tasks chosen by [taskType]; [firstArg] and [secondArg] hold
 * that task's inputs.
 */
class MultiTaskRunnable(val taskType: Int) : Runnable {
    /**
     * First input slot, read by every branch; branch 2 replaces it with each next task, so its
     * value after run() can differ from what the caller set.
     */
    var firstArg: Any? = null
    /**
     * Second input slot, usually the receiver or target of the job (an activity listener, a
     * dispatcher, a consent manager, a service client) depending on the branch.
     */
    var secondArg: Any? = null

    /**
     * Fills the slots in natural order: first goes to firstArg, second to secondArg.
     */
    constructor(taskType: Int, first: Any?, second: Any?) : this(taskType) {
        firstArg = first
        secondArg = second
    }

    /**
     * Parameter order is reversed compared with the three-argument constructor, so a caller passes
     * the secondArg value first and the firstArg value second; the Boolean is not stored.
     */
    constructor(second: Any?, first: Any?, taskType: Int, flag: Boolean) : this(taskType) {
        secondArg = second
        firstArg = first
    }

    /**
     * Fixes the code to 7; referrerService goes into firstArg and helper into secondArg, which is
     * the pair branch 7 casts.
     */
    constructor(helper: n.ReferrerQuery, referrerService: zzby, owner: n.ReferrerQuery) : this(7) {
        firstArg = referrerService
        secondArg = helper
    }

    /**
     * A taskType outside 0 to 18, such as -1 or 42, reaches the final else branch, which casts
     * secondArg to y.ValueCallback and firstArg to V.CallbackValue.
     */
    override fun run() {
        when(taskType) {
            // Parses the payment response and fills the selector screen.
            0 -> {
                // firstArg must be a PaymentCallback whose owner is a PaymentSelectorActivity; the
                // method list is emptied first so labels from an earlier response are replaced
                // rather than appended to.
                val listener = firstArg as PaymentCallback
                (listener.owner as PaymentSelectorActivity).paymentMethods.clear()
                // getJSONObject throws JSONException when "item" is absent; nothing in this branch
                // catches it, so it leaves run() and the selector is left with an empty method
                // list.
                val response = secondArg as JSONObject
                val item = response.getJSONObject("item")

                // The CardInfo is fully populated before it is attached to the activity at the
                // paymentData assignment, so the activity never holds a half-filled model from
                // this response.
                val paymentData = CardInfo()

                JsonFields.readString("transaction_type", item)
                JsonFields.readString("currency", item)
                JsonFields.readString("language", item)
                JsonFields.readString("state", item)
                JsonFields.readString("transaction_timeout", item)
                JsonFields.readString("brand", item)
                JsonFields.readString("tenant", item)
                JsonFields.readString("countryCode", item)
                JsonFields.readString("_id", item)
                // showSavedCard comes from the "tokenize" flag of the item, separate from the
                // tokenization flags read later from "settings".
                paymentData.showSavedCard = JsonFields.readFlag("tokenize", item)

                // One Product is added per element of "products", so a three-element array yields
                // a three-entry list; a missing array throws JSONException.
                paymentData.products = ArrayList()
                item.getJSONArray("products")
                val products = item.getJSONArray("products")
                val productCount = products.length()
                for (index in 0 until productCount) {
                    val productList = paymentData.products
                    val productJson = products.getJSONObject(index)
                    val product = Product()
                    JsonFields.readString("image", productJson)
                    JsonFields.readString("quantity", productJson)
                    JsonFields.readString("description", productJson)
                    JsonFields.readString("price", productJson)
                    productList.add(product)
                }
                // currencyId is filled from the "amount" key of the item.
                paymentData.currencyId = JsonFields.readString("amount", item)
                JsonFields.readString("redirect_successUrl", item)
                JsonFields.readString("redirect_failureUrl", item)
                JsonFields.readString("callback_url", item)
                // "payer" is optional; without it paymentData.cards keeps whatever CardInfo starts
                // with, and no card list is built.
                if (item.has("payer")) {
                    val payerJson = item.getJSONObject("payer")
                    // The pair holds the payment instrument token in first and the list of Card
                    // objects in second; first starts as "" until the token is read.
                    val payer = ValuePair()
                    payer.first = ""
                    payer.second = ArrayList<Any?>()
                    JsonFields.readString("_id", payerJson)
                    JsonFields.readString("merchant", payerJson)
                    JsonFields.readString("merid", payerJson)
                    payer.second = ArrayList<Any?>()
                    payerJson.getJSONArray("cards")
                    val cards = payerJson.getJSONArray("cards")
                    val cardCount = cards.length()
                    // One Card is appended per element of "cards", in array order; an element that
                    // is not a JSON object throws JSONException.
                    for (index in 0 until cardCount) {
                        @Suppress("UNCHECKED_CAST")
                        val cardList = payer.second as ArrayList<Any?>
                        val cardJson = cards.getJSONObject(index)
                        val card = Card()
                        JsonFields.readString("network", cardJson)
                        JsonFields.readString("status", cardJson)
                        JsonFields.readString("tsp", cardJson)
                        JsonFields.readString("card_id", cardJson)
                        JsonFields.readString("first_6", cardJson)
                        JsonFields.readString("last_4", cardJson)
                        JsonFields.readString("expires_at", cardJson)
                        JsonFields.readString("created_at", cardJson)
                        cardList.add(card)
                    }
                    // first is replaced by the payInstrToken value only after every card was read,
                    // so a failure in the card loop leaves the "" placeholder.
                    payer.first = JsonFields.readString("payInstrToken", payerJson)
                    JsonFields.readString("createdAt", payerJson)
                    JsonFields.readString("updatedAt", payerJson)
                    // "__v" is read only when present and not JSON null; a non-integer value is
                    // logged through printException and parsing continues instead of aborting the
                    // branch.
                    if (!payerJson.isNull("__v")) {
                        try {
                            payerJson.getInt("__v")
                        } catch (e: JSONException) {
                            Logger.printException(e)
                        }
                    }
                    paymentData.cards = payer
                }
                // Brands are copied as strings in array order; the same array is copied again into
                // activity.brands further down.
                paymentData.brands = ArrayList()
                item.getJSONArray("brands")
                val brands = item.getJSONArray("brands")
                val brandCount = brands.length()
                for (index in 0 until brandCount) {
                    paymentData.brands.add(brands.getString(index))
                }
                // Circuit codes are copied as raw strings here; the localized labels shown to the
                // user are built later from the same array.
                paymentData.circuits = ArrayList()
                item.getJSONArray("circuits")
                val circuitList = item.getJSONArray("circuits")
                val circuitCount = circuitList.length()
                for (index in 0 until circuitCount) {
                    paymentData.circuits.add(circuitList.getString(index))
                }
                // "settings" is required and throws JSONException when absent; first receives
                // isTokenizationActive and second isTokenizationImplicitActive.
                val settingsJson = item.getJSONObject("settings")
                val settings = ValuePair()
                JsonFields.readFlag("isShoppingCartActive", settingsJson)
                JsonFields.readFlag("isAddressesActive", settingsJson)
                settings.first = JsonFields.readFlag("isTokenizationActive", settingsJson)
                settings.second = JsonFields.readFlag("isTokenizationImplicitActive", settingsJson)
                paymentData.tokenizeOptions = settings
                // Only the IT, EN and FR keys are read; a label for any other language key is
                // ignored, and a missing language leaves that field at its ImplicitLabel default.
                if (item.has("implicit_label")) {
                    val labelJson = item.getJSONObject("implicit_label")
                    val label = ImplicitLabel()
                    if (labelJson.has("IT")) {
                        label.italian = labelOf(labelJson, "IT")
                    }
                    if (labelJson.has("EN")) {
                        label.english = labelOf(labelJson, "EN")
                    }
                    if (labelJson.has("FR")) {
                        label.french = labelOf(labelJson, "FR")
                    }
                    paymentData.implicitLabel = label
                }

                val activity = listener.owner as PaymentSelectorActivity
                activity.paymentData = paymentData

                // The locale comes from the item's "language" string; for example "it" gives
                // Locale("it"), and an empty string gives a locale with no language.
                val languageToSet = JsonFields.readString("language", item)
                val locale = Locale(languageToSet)
                val activityResources = activity.getResources()
                val config = activityResources.getConfiguration()
                // The configuration is copied so the locale change is made on a separate object
                // before updateConfiguration applies it.
                val newConfig: Configuration = Configuration(config)
                // setDefault changes the process-wide default locale, not only this activity;
                // updateConfiguration then makes getString calls on the base context resources use
                // the new language.
                Locale.setDefault(locale)
                newConfig.setLocale(locale)
                activity.getBaseContext().getResources()
                    .updateConfiguration(newConfig, activity.getBaseContext().getResources().getDisplayMetrics())

                // Circuits and brands are read again from the raw response rather than from
                // paymentData, so both views come from the same JSON.
                val circuits = response.getJSONObject("item").getJSONArray("circuits")
                val brandList = response.getJSONObject("item").getJSONArray("brands")
                val n = brandList.length()
                // Each brand string is appended to activity.brands in JSON order.
                for (i in 0 until n) {
                    activity.brands.add(brandList.getString(i))
                }

                // The method labels are resolved after the locale update, so R.string lookups
                // return text in the language from the response.
                val numberOfItems = circuits.length()
                for (i in 0 until numberOfItems) {
                    // Each known circuit code adds one label; an unrecognized code adds nothing,
                    // so ["CREDITCARD", "X", "ALIPAY"] produces two entries.
                    when (circuits.getString(i)) {
                        "CREDITCARD" -> activity.paymentMethods.add(activity.getResources().getString(R.string.creditcard))
                        "MYBANK" -> activity.paymentMethods.add(activity.getResources().getString(R.string.mybank))
                        "WECHAT" -> activity.paymentMethods.add(activity.getResources().getString(R.string.wechat))
                        "ALIPAY" -> activity.paymentMethods.add(activity.getResources().getString(R.string.alipay))
                        "BPAY" -> activity.paymentMethods.add(activity.getResources().getString(R.string.bpay))
                        "SATISPAY" -> activity.paymentMethods.add(activity.getResources().getString(R.string.satispay))
                        else -> {}
                    }
                }
                // The adapter is told about the change only after the list is complete; with no
                // adapter attached, the list is still filled and nothing is notified.
                activity.adapter?.notifyDataSetChanged()
            }
            // Handles the message posted by the 3-D Secure web view.
            1 -> {
                // The dialog is dismissed before the message is examined, so it closes whichever
                // result follows.
                val handler = firstArg as JsInterface
                handler.dialog?.dismiss()
                Logger.debug("Execute-3DSecure WebView Dismissed")
                // The cast is non-null, so a null message throws before either result task is
                // posted.
                val message = secondArg as String
                Logger.debug("POST MESSAGE", message)
                // Only an exact, case-sensitive match with the success literal selects result 0;
                // every other text selects 1. Both results are posted to the UI thread and are
                // dropped when activity is null.
                if (message == "velneto_SUCCESS_message") {
                    handler.activity?.runOnUiThread(ThreeDSecureResultTask(this, 0))
                }
                else {
                    handler.activity?.runOnUiThread(ThreeDSecureResultTask(this, 1))
                }
            }
            11 -> {
                val consentManager = firstArg as ConsentManager
                val identity = consentManager.hub.identity()
                val previousId = identity.p
                // A change is reported only when a previous id existed and differs. Going from
                // null to a value stores the new id without calling clearAppInstanceId(). For example, null to "a"
                // does not call it, while "a" to "b" does.
                var changed = 0
                // secondArg may be null, which is stored as the new id.
                val newId = secondArg as String?
                if (previousId != null) {
                    if (previousId != newId) {
                        changed = 1
                    }
                }
                // The field is overwritten even when nothing changed; going from "a" to null also
                // counts as a change and triggers clearAppInstanceId().
                identity.p = newId
                if (changed != 0) {
                    consentManager.hub.identity().clearAppInstanceId()
                }
            }
            // Runs queued tasks and hands control back to the dispatcher after every 16 of them.
            2 -> {
                // Counts tasks run during this call; it is never reset, so once it reaches 16
                // every later task in the same call is followed by the dispatch check.
                var count = 0
                while (true) {
                    // Catching Throwable means even an Error thrown by a task is reported and does
                    // not end the loop.
                    try {
                        (firstArg as Runnable).run()
                    }
                    catch (e: Throwable) {
                        // A failing task is reported through handleCoroutineException and does not stop the loop from
                        // taking the next task.
                        @OptIn(InternalCoroutinesApi::class) handleCoroutineException(EmptyCoroutineContext, e)
                    }
                    // secondArg must be a p4.LimitedDispatcher; its G() result decides whether
                    // another task runs.
                    val limited = secondArg as p4.LimitedDispatcher
                    // A null from G() ends run(); otherwise the value becomes firstArg so the next
                    // iteration, or a later dispatched run of this instance, runs it.
                    val next = limited.G()
                    if (next == null) return
                    firstArg = next
                    if (++count < 16) continue
                    // When isDispatchNeeded is true, this same instance is handed back to the
                    // dispatcher with the pending task already in firstArg and the current call
                    // returns; when false, the loop keeps going on this thread.
                    val dispatcher: CoroutineDispatcher = limited.a
                    if (dispatcher.isDispatchNeeded(limited)) {
                        dispatcher.dispatch(limited, this)
                        return
                    }
                }
            }
            3 -> {
                // The regex turns any "//" not preceded by ":" into "/", so a base ending in "/"
                // joined with "/wizard" gives "/wizard" while the "//" after the scheme colon
                // stays.
                val url = "${AppUtils.baseUrl}/wizard/v1/payments/apn".replace(Regex("(?<!:)//"), "/")

                val headers = HashMap<String?, String?>()
                headers.put("Content-type", "application/json")
                headers.put("x-license-type", "ANDROID")
                // A missing userAgent throws NullPointerException here, before any request is
                // sent.
                headers.put("x-license-key", AppUtils.userAgent ?: throw NullPointerException())

                var json: JSONObject
                json = JSONObject()
                json.put("OrderDesc", "wechatest1")
                json.put("AddrCountryCode", "IT")
                json.put("paymentId", AppUtils.paymentId)
                // Android's JSONObject.put removes the key for a null value, so a null PayType or
                // paymentId leaves that field out of the body rather than sending null.
                json.put("APN", firstArg as PayType?)
                val body = json.toString()
                // The result is delivered to the PaymentContext in secondArg; the numeric
                // arguments are 5 and 2 here, 2 and 2 for the BIN check, and 4 and 1 for verify.
                BarcodeWriter.sendRequest(5, url, 2, headers, body, secondArg as PaymentContext)
            }
            4 -> {
                val url = "${AppUtils.baseUrl}/wizard/v1/bin/check".replace(Regex("(?<!:)//"), "/")

                val headers = HashMap<String?, String?>()
                headers.put("Content-type", "application/json")
                headers.put("x-license-type", "ANDROID")
                // Unlike the payment and verify requests, a missing userAgent only omits the
                // license key header instead of throwing.
                AppUtils.userAgent?.let { headers.put("x-license-key", it) }

                var json: JSONObject
                json = JSONObject()
                // A null bin leaves the "bin" key out of the body, so the request is sent with an
                // empty JSON object.
                json.put("bin", firstArg as String?)
                val body = json.toString()
                // The response goes to the MaxLengthUpdater held in secondArg.
                BarcodeWriter.sendRequest(2, url, 2, headers, body, secondArg as MaxLengthUpdater)
            }
            5 -> {
                // Kotlin string concatenation renders a null paymentId or BuyNowMethod as the text
                // "null", so a missing value still yields a path ending in "/null".
                val url: String = (
                    AppUtils.baseUrl + "/wizard/v1/payments/verify/" + AppUtils.paymentId + "/" + (firstArg as BuyNowMethod?)).replace(
                    Regex("(?<!:)//"), "/"
                )

                val headers = HashMap<String?, String?>()
                headers.put("Content-type", "application/json")
                headers.put("x-license-type", "ANDROID")
                headers.put("x-license-key", AppUtils.userAgent ?: throw NullPointerException())

                // Accept-Language is fixed to "it" regardless of the locale applied in branch 0.
                headers.put("Accept-Language", "it")
                // The verify call sends an empty body string with the BuyNowCallback from
                // secondArg.
                BarcodeWriter.sendRequest(4, url, 1, headers, "", secondArg as BuyNowCallback)
            }
            // zzd() runs before the thread test on every execution of this branch, including one
            // started by the post below.
            6 -> {
                (firstArg as HubAccess).zzd()
                // When MainThreadCheck.isMainThread() is true, this same runnable is handed to zzl().post, and nothing else
                // happens in this branch.
                if (MainThreadCheck.isMainThread()) {
                    (firstArg as HubAccess).zzl().post(this)
                } else {
                    // pendingSince is read, then zeroed before run() is called, so run() sees the cleared value.
                    // When pendingSince was already zero, run() is skipped.
                    val wasPending = (secondArg as u1.DelayedTask).pendingSince != 0L
                    (secondArg as u1.DelayedTask).pendingSince = 0L
                    if (wasPending) {
                        (secondArg as u1.DelayedTask).run()
                    }
                }
            }
            7 -> {
                // secondArg must be the n.ReferrerQuery; its referrer field must be an
                // InstallReferrer whose hub provides the scheduler and log.
                val helper = secondArg as n.ReferrerQuery
                val referrer = helper.referrer as InstallReferrer
                val hub = referrer.hub
                val scheduler = hub.scheduler
                // The scheduler must exist and the call must be on its worker thread before the
                // referrer service is called.
                MeasurementHub.checkCreated(scheduler)
                scheduler.checkOnWorkerThread()
                val referrerService = firstArg as zzby
                val log = hub.log
                // The request bundle carries only the package name taken from the helper, which
                // may be null.
                val bundle = Bundle()
                val packageName = helper.packageName as String?
                bundle.putString("package_name", packageName)
                try {
                    // A null response and any Exception are both logged as errors; neither ends
                    // the branch early.
                    if (referrerService.zza(bundle) == null) {
                        MeasurementHub.checkCreated(log)
                        log.error.write("Install Referrer Service returned a null response")
                    }
                } catch (exception: Exception) {
                    MeasurementHub.checkCreated(log)
                    val message: String? = exception.message
                    log.error.writeValue("Exception occurred while retrieving the Install Referrer", message)
                }
                // The thread check is repeated after the service call.
                val scheduler2 = referrer.hub.scheduler
                MeasurementHub.checkCreated(scheduler2)
                scheduler2.checkOnWorkerThread()
                // The branch ends by throwing IllegalStateException on every path that gets past
                // the thread checks, so code 7 never returns normally from run().
                throw IllegalStateException("Unexpected call on client side")
            }
            // Initializes the measurement components and applies the default consent settings.
            8 -> {
                // secondArg must be the MeasurementHub and firstArg the StartParams; the branch
                // must run on the hub scheduler's worker thread.
                val hub = secondArg as MeasurementHub
                val scheduler = hub.scheduler
                MeasurementHub.checkCreated(scheduler)
                // scheduler.checkOnWorkerThread() is called before any component is built, and again before the
                // consent work below.
                scheduler.checkOnWorkerThread()
                // Storage is initialized before it is attached to the hub, so anything reading
                // hub.eventStorage afterwards sees a prepared instance.
                val storage = u1.EventStorage(hub)
                storage.initialize()
                hub.eventStorage = storage
                // moduleVersion from the start parameters is copied onto the new AppIdentity
                // before register() runs.
                val params = firstArg as StartParams
                val dynamiteVersion = params.moduleVersion
                val idInfo = AppIdentity(hub)
                idInfo.o = 0L
                idInfo.p = null
                idInfo.moduleVersion = dynamiteVersion
                idInfo.register()
                hub.appIdentity = idInfo
                // Each component calls register() before it is stored on the hub, the same order
                // used for the identity above.
                val localStore = LocalEventStore(hub)
                localStore.register()
                hub.localEventStore = localStore
                val service = MeasurementServiceClient(hub)
                service.register()
                hub.serviceClient = service
                val utils = hub.utils
                // Each component sets its initialized flag only at the end of its setup, so running this
                // task a second time throws here or at the matching checks further on.
                if (utils.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                utils.checkOnWorkerThread()
                // A nonzero first draw is used directly; a zero draw triggers exactly one more
                // draw before the value is stored in runId.
                val random: Random = SecureRandom()
                var nextLong = random.nextLong()
                if (nextLong == 0L) {
                    nextLong = random.nextLong()
                    if (nextLong == 0L) {
                        utils.zzj().warning.write("Utils falling back to Random for random id")
                    }
                }
                utils.runId.set(nextLong)
                // Each component increments readyComponents as it finishes; the total is compared
                // with expectedComponents after the identity is set up.
                utils.hub.readyComponents.incrementAndGet()
                utils.initialized = true
                val prefs = hub.prefs
                if (prefs.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                // MODE_PRIVATE keeps the preference file readable only by this app's user id.
                val sharedPreferences = prefs.hub.context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE)
                prefs.file = sharedPreferences
                // The stored flag is read before it is written, so openedBefore is false only on the first
                // run after the preferences were created.
                prefs.openedBefore = sharedPreferences.getBoolean("has_been_opened", false)
                if (!prefs.openedBefore) {
                    val edit = prefs.file.edit()
                    edit.putBoolean("has_been_opened", true)
                    edit.apply()
                }
                // The sample period is clamped to at least 0, so a configured -5 becomes 0 before
                // the health monitor is built.
                val max = Math.max(0L, u1.MeasurementSettings.monitoringSamplePeriod.get(null))
                prefs.healthMonitor = G.HealthMonitor(prefs, max)
                prefs.hub.readyComponents.incrementAndGet()
                prefs.initialized = true
                val identity = hub.appIdentity
                if (identity.initialized) {
                    throw IllegalStateException("Can't initialize twice")
                }
                val identityHub = identity.hub
                val context = identityHub.context
                val customPackage = identityHub.customResourcePackage
                val packageName = context.getPackageName()
                val appContext = identityHub.context
                val packageManager = appContext.getPackageManager()
                val emptyString = ""
                // These defaults survive into the identity whenever the PackageManager is missing
                // or a lookup fails, for example versionCode stays Int.MIN_VALUE.
                var installer: String? = "unknown"
                var versionName: String? = "Unknown"
                var versionCode = Int.MIN_VALUE
                if (packageManager == null) {
                    val logger = identity.zzj()
                    val appIdTag = HubLog.appIdForLog(packageName)
                    logger.error.writeValue("PackageManager is null, app identity information might be inaccurate. appId", appIdTag)
                    versionCode = Int.MIN_VALUE
                } else {
                    try {
                        // An unknown package makes this throw IllegalArgumentException; it is
                        // logged and installer keeps "unknown".
                        installer = packageManager.getInstallerPackageName(packageName)
                    } catch (e: IllegalArgumentException) {
                        val logger = identity.zzj()
                        val appIdTag = HubLog.appIdForLog(packageName)
                        logger.error.writeValue("Error retrieving app installer package name. appId", appIdTag)
                    }
                    // A null installer becomes "manual_install" and "com.android.vending" becomes
                    // the empty string; any other installer name is kept unchanged.
                    if (installer == null) {
                        installer = "manual_install"
                    } else if ("com.android.vending" == installer) {
                        installer = emptyString
                    }
                    var appName = "Unknown"
                    try {
                        // An empty application label becomes "Unknown"; versionName and
                        // versionCode are taken only when package info was returned.
                        val packageInfo: PackageInfo? = packageManager.getPackageInfo(appContext.getPackageName(), 0)
                        if (packageInfo != null) {
                            val applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo)
                            appName = if (!TextUtils.isEmpty(applicationLabel)) applicationLabel.toString() else "Unknown"
                            versionName = packageInfo.versionName
                            versionCode = packageInfo.versionCode
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        val logger = identity.zzj()
                        val appIdTag = HubLog.appIdForLog(packageName)
                        // After NameNotFoundException, versionCode is reset to Int.MIN_VALUE and
                        // appName, still "Unknown" unless set earlier, is logged with the id.
                        logger.error.writeValues("Error retrieving package info. appId, appName", appIdTag, appName)
                        versionCode = Int.MIN_VALUE
                    }
                }
                identity.packageName = packageName
                identity.installerPackage = installer
                identity.versionName = versionName
                identity.versionCode = versionCode
                // installTime is always written as 0 during this setup.
                identity.installTime = 0L
                val adMobAppId = identityHub.adMobAppId
                // The adMob app id from the hub is used only when it is non-empty and hub.origin is
                // exactly "am".
                val useAdMobAppId = !TextUtils.isEmpty(adMobAppId) && "am" == identityHub.origin
                // Only state 0 enables collection; 1 to 8 each log their reason, and any other
                // value logs a generic message plus an internal error.
                val state = identityHub.collectionState()
                when (state) {
                    0 -> identity.zzj().verbose.write("App measurement collection enabled")
                    1 -> identity.zzj().info.write("App measurement deactivated via the manifest")
                    2 -> identity.zzj().verbose.write("App measurement deactivated via the init parameters")
                    3 -> identity.zzj().info.write("App measurement disabled by setAnalyticsCollectionEnabled(false)")
                    4 -> identity.zzj().info.write("App measurement disabled via the manifest")
                    5 -> identity.zzj().verbose.write("App measurement disabled via the init parameters")
                    6 -> identity.zzj().internalWarning.write("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics")
                    7 -> identity.zzj().info.write("App measurement disabled via the global data collection setting")
                    8 -> identity.zzj().info.write("App measurement disabled due to denied storage consent")
                    else -> {
                        identity.zzj().info.write("App measurement disabled")
                        identity.zzj().internalError.write("Invalid scion state in identity")
                    }
                }
                val enabled = state == 0

                // Both ids are reset to "" on each pass, so a value from an earlier setup cannot
                // leak through; adMobAppId from the hub is applied only when the check above
                // passed.
                identity.gmpAppId = emptyString
                identity.adMobAppId = emptyString
                if (useAdMobAppId) {
                    identity.adMobAppId = adMobAppId
                }
                try {
                    val resources = appContext.getResources()
                    // The resource is looked up in customResourcePackage when that is non-empty,
                    // else in ResourcePackage.of(appContext); getIdentifier returns 0 when no such
                    // resource exists.
                    val identifier = resources.getIdentifier(
                        "google_app_id", "string",
                        if (!TextUtils.isEmpty(customPackage)) customPackage else ResourcePackage.of(appContext)
                    )
                    val googleAppId: String? = if (identifier != 0) {
                        try {
                            resources.getString(identifier)
                        } catch (e: Resources.NotFoundException) {
                            null
                        }
                    } else {
                        null
                    }
                    // A missing or empty google_app_id leaves gmpAppId as "".
                    identity.gmpAppId = if (!TextUtils.isEmpty(googleAppId)) googleAppId else emptyString
                    // When google_app_id exists, adMobAppId is replaced by the admob_app_id resource. That
                    // can be null, and it discards the value set from the hub above.
                    if (!TextUtils.isEmpty(googleAppId)) {
                        val resources2 = appContext.getResources()
                        val identifier2 = resources2.getIdentifier(
                            "admob_app_id", "string",
                            if (TextUtils.isEmpty(customPackage)) ResourcePackage.of(appContext) else customPackage
                        )
                        val adMobId: String? = if (identifier2 != 0) {
                            try {
                                resources2.getString(identifier2)
                            } catch (e: Resources.NotFoundException) {
                                null
                            }
                        } else {
                            null
                        }
                        identity.adMobAppId = adMobId
                    }
                    // The enabled log shows gmpAppId, or adMobAppId when gmpAppId is empty.
                    if (enabled) {
                        identity.zzj().verbose.writeValues(
                            "App measurement enabled for app package, google app id", identity.packageName, if (TextUtils.isEmpty(identity.gmpAppId)) identity.adMobAppId else identity.gmpAppId
                        )
                    }
                } catch (e: IllegalStateException) {
                    // Only IllegalStateException is caught around the id lookups; any other
                    // exception leaves run() before the identity is marked initialized.
                    val logger = identity.zzj()
                    val appIdTag = HubLog.appIdForLog(packageName)
                    logger.error.writeValues("Fetching Google App Id failed with exception. appId", appIdTag, e)
                }
                // safelistedEvents starts as null and stays null unless the safelist passes the checks below.
                identity.safelistedEvents = null
                val config = identityHub.flags
                // The key literal is checked for emptiness; the metadata lookup below uses the
                // same key.
                Preconditions.checkNotEmpty("analytics.safelisted_events")
                val metadata: BaseBundle? = config.metaData()
                // A null metadata bundle logs an error and yields no resource id; a bundle without
                // the key yields no id without logging.
                val safelistResId: Int? = if (metadata == null) {
                    config.zzj().error.write("Failed to load metadata: Metadata bundle is null")
                    null
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    metadata.getInt("analytics.safelisted_events")
                } else {
                    null
                }
                // A resource id that does not resolve logs an error and gives no safelist, so
                // safelistedEvents stays null.
                val safelist: List<String>? = if (safelistResId != null) {
                    try {
                        val stringArray: Array<String>? = config.hub.context.getResources().getStringArray(safelistResId)
                        if (stringArray != null) {
                            Arrays.asList(*stringArray)
                        } else {
                            null
                        }
                    } catch (e: Resources.NotFoundException) {
                        config.zzj().error.writeValue("Failed to load string array from metadata: resource not found", e)
                        null
                    }
                } else {
                    null
                }
                // The safelist is kept only when it is non-empty and every event name is valid.
                run safelistCheck@{
                    // For example ["a", ""] stops at "" when isValidName rejects it, leaving
                    // safelistedEvents null, while an absent safelist reaches the assignment with
                    // null.
                    if (safelist != null) {
                        if (safelist.isEmpty()) {
                            identity.zzj().internalWarning.write("Safelisted event list is empty. Ignoring")
                            return@safelistCheck
                        }
                        for (event in safelist) {
                            if (!identity.utils().isValidName("safelisted event", event)) {
                                return@safelistCheck
                            }
                        }
                    }
                    identity.safelistedEvents = safelist
                }
                if (packageManager != null) {
                    // Without a PackageManager, instantApp is always 0.
                    identity.instantApp = if (com.google.android.gms.common.wrappers.InstantApps.isInstantApp(appContext)) 1 else 0
                } else {
                    identity.instantApp = 0
                }
                // The identity counts itself ready only after instantApp is set, and then marks
                // itself initialized.
                identityHub.readyComponents.incrementAndGet()
                identity.initialized = true
                val log = hub.log
                MeasurementHub.checkCreated(log)
                // The version constant is only written to the info log.
                val version = 88000L
                val infoLog = log.info
                infoLog.writeValue("App measurement initialized, version", version)
                MeasurementHub.checkCreated(log)
                infoLog.write("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE")
                // The app id printed in the debug hint is the one from the AppIdentity built at
                // the start of this branch.
                val appId = idInfo.appId()
                val noAdMobAppId = TextUtils.isEmpty(hub.adMobAppId)
                val flags = hub.flags
                // The debug-mode hint is printed only when hub.adMobAppId is empty.
                if (noAdMobAppId) {
                    // isDebugApp decides which of two hints is printed: how to turn faster debug
                    // logging off, or how to turn it on for this appId.
                    if (utils.isDebugApp(appId, flags.debugApp)) {
                        MeasurementHub.checkCreated(log)
                        infoLog.write(
                            "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none."
                        )
                    } else {
                        MeasurementHub.checkCreated(log)
                        infoLog.write("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app $appId")
                    }
                }
                MeasurementHub.checkCreated(log)
                log.debug.write("Debug-level message logging enabled")
                val expectedComponents = hub.expectedComponents
                val atomicInteger: AtomicInteger = hub.readyComponents
                // A count mismatch is only logged. Setup continues, and started is still set to true.
                if (expectedComponents != atomicInteger.get()) {
                    MeasurementHub.checkCreated(log)
                    val expected = hub.expectedComponents
                    val initialized = atomicInteger.get()
                    log.error.writeValues("Not all components initialized", expected, initialized)
                }
                hub.started = true

                // The init parameters may be null; every later branch that reads them also
                // requires their zzg field to be non-null.
                val dynamiteParams: zzdq? = params.initParams
                val scheduler2 = hub.scheduler
                MeasurementHub.checkCreated(scheduler2)
                scheduler2.checkOnWorkerThread()

                // The receiver is registered only when zzpz.zza() is true, the triggers flag is on
                // and triggerUriSupport() returns 1; it is exported so the TRIGGERS_AVAILABLE
                // broadcast can reach it.
                if (zzpz.zza() && flags.isEnabled(null, u1.MeasurementSettings.triggersEnabled)) {
                    MeasurementHub.checkInitialized(utils)
                    utils.checkOnWorkerThread()
                    if (utils.triggerUriSupport() == 1L) {
                        utils.checkOnWorkerThread()
                        val intentFilter = IntentFilter()
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")
                        val utilsHub = utils.hub
                        val receiver = n0.TriggersAvailableReceiver(6, utilsHub, false)
                        utilsHub.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
                        utils.zzj().debug.write("Registered app receiver")
                    }
                }

                MeasurementHub.checkInitialized(prefs)
                // The stored consent is read before any default is chosen; it becomes the fallback
                // when no new consent is picked below.
                val storedConsent = prefs.storageConsent()
                val consentV2 = zznx.zza()
                val analyticsStorage = ConsentType.ANALYTICS_STORAGE
                val uninitialized = ConsentValue.UNINITIALIZED
                val firstOpenTime = hub.startTime
                val consentManager = hub.consentManager
                val storedSource = storedConsent.source
                var consent: StorageConsent?
                if (consentV2 && flags.isEnabled(null, u1.MeasurementSettings.consentManifestDefaults)) {
                    val adStorage = flags.consentDefault("google_analytics_default_allow_ad_storage")
                    val analytics = flags.consentDefault("google_analytics_default_allow_analytics_storage")
                    // Consent precedence runs in this order. First, stored manifest defaults at
                    // source -10, provided prefs.canReplaceConsent accepts -10. Second, when googleAppId() is non-empty and
                    // the stored source is 0, 10, 30 or 40, a -10 consent is applied directly and
                    // nothing is carried forward. Third, when googleAppId() is empty, values from the init
                    // parameters at source 30.
                    if ((adStorage != uninitialized || analytics != uninitialized) && prefs.canReplaceConsent(-10)) {
                        val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
                        map[ConsentType.AD_STORAGE] = adStorage
                        map[analyticsStorage] = analytics
                        consent = StorageConsent(map, -10)
                    } else if (!TextUtils.isEmpty(hub.identity().googleAppId())
                        && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 30 || storedSource == 30 || storedSource == 40)) {
                        // In this case the -10 consent is applied at once with reset set to false,
                        // and consent stays null so the stored value is reused afterwards.
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.setConsent(StorageConsent(null, null, -10), firstOpenTime, false)
                        consent = null
                    } else if (TextUtils.isEmpty(hub.identity().googleAppId()) && dynamiteParams != null && dynamiteParams.zzg != null && prefs.canReplaceConsent(30)) {
                        val fromParams = StorageConsent.fromBundle(30, dynamiteParams.zzg)
                        // Consent from the init parameters is used only when isAnySet() accepts it.
                        consent = if (fromParams.isAnySet()) fromParams else null
                    } else {
                        consent = null
                    }
                } else {
                    // Without the v2 flag, manifest switches are read as nullable Booleans; for
                    // example ad storage true and analytics absent give StorageConsent(true, null,
                    // -10) when canReplaceConsent(-10) allows it.
                    val adStorage = flags.metaDataSwitch("google_analytics_default_allow_ad_storage")
                    val analytics = flags.metaDataSwitch("google_analytics_default_allow_analytics_storage")
                    if ((adStorage != null || analytics != null) && prefs.canReplaceConsent(-10)) {
                        consent = StorageConsent(adStorage, analytics, -10)
                    } else if (!TextUtils.isEmpty(hub.identity().googleAppId())
                        && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 30 || storedSource == 30 || storedSource == 40)) {
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.setConsent(StorageConsent(null, null, -10), firstOpenTime, false)
                        consent = null
                    } else if (TextUtils.isEmpty(hub.identity().googleAppId()) && dynamiteParams != null && dynamiteParams.zzg != null && prefs.canReplaceConsent(30)) {
                        val fromParams = StorageConsent.fromBundle(30, dynamiteParams.zzg)
                        consent = if (fromParams.isAnySet()) fromParams else null
                    } else {
                        consent = null
                    }
                }
                // A new consent is applied first. Otherwise the stored one is reused, so setCurrentConsent()
                // always receives a value.
                if (consent != null) {
                    // The reset argument for setConsent comes from the consentResetOnChange flag.
                    MeasurementHub.checkInitializedComponent(consentManager)
                    consentManager.setConsent(consent, firstOpenTime, flags.isEnabled(null, u1.MeasurementSettings.consentResetOnChange))
                } else {
                    consent = storedConsent
                }
                MeasurementHub.checkInitializedComponent(consentManager)
                consentManager.setCurrentConsent(consent)
                prefs.checkOnWorkerThread()
                // The stored DMA source decides whether a -10 or 30 default may replace it; a
                // missing "dma_consent_settings" string is parsed from null.
                val dmaSource = u1.DmaConsent.parse(prefs.sharedPreferences().getString("dma_consent_settings", null)).source
                run dmaDefaults@{
                    // When a manifest default for ad user data is applied, the block exits and
                    // none of the app-id based cases below run.
                    if (zznx.zza() && flags.isEnabled(null, u1.MeasurementSettings.consentManifestDefaults)) {
                        val adUserData = flags.consentDefault("google_analytics_default_allow_ad_user_data")
                        if (adUserData != uninitialized && StorageConsent.canReplace(-10, dmaSource)) {
                            MeasurementHub.checkInitializedComponent(consentManager)
                            val map = EnumMap<ConsentType, ConsentValue>(ConsentType::class.java)
                            map[ConsentType.AD_USER_DATA] = adUserData
                            consentManager.setDmaConsent(u1.DmaConsent(map, -10, null, null), flags.isEnabled(null, u1.MeasurementSettings.consentResetOnChange))
                            return@dmaDefaults
                        }
                    } else {
                        val adUserData = flags.metaDataSwitch("google_analytics_default_allow_ad_user_data")
                        if (adUserData != null && StorageConsent.canReplace(-10, dmaSource)) {
                            MeasurementHub.checkInitializedComponent(consentManager)
                            consentManager.setDmaConsent(u1.DmaConsent(adUserData, -10, null, null), flags.isEnabled(null, u1.MeasurementSettings.consentResetOnChange))
                            return@dmaDefaults
                        }
                    }
                    // With a non-empty googleAppId and a stored DMA source of 0 or 30, a DMA
                    // consent with all values null is applied at -10.
                    if (!TextUtils.isEmpty(hub.identity().googleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.setDmaConsent(u1.DmaConsent(null as Boolean?, -10, null as Boolean?, null as String?), flags.isEnabled(null, u1.MeasurementSettings.consentResetOnChange))
                    } else {
                        // With an empty googleAppId, DMA consent from the init parameters is
                        // applied only when canReplace allows source 30 and at least one value is
                        // not UNINITIALIZED.
                        if (TextUtils.isEmpty(hub.identity().googleAppId()) && dynamiteParams != null && dynamiteParams.zzg != null && StorageConsent.canReplace(30, dmaSource)) {
                            val dmaConsent = u1.DmaConsent.fromBundle(30, dynamiteParams.zzg)
                            if (dmaConsent.consents.values.any { it != uninitialized }) {
                                MeasurementHub.checkInitializedComponent(consentManager)
                                consentManager.setDmaConsent(dmaConsent, flags.isEnabled(null, u1.MeasurementSettings.consentResetOnChange))
                            }
                        }
                        // allow_personalized_ads is set as a user property only when nothing is
                        // stored yet, so a stored value is not replaced by the init parameters.
                        if (TextUtils.isEmpty(hub.identity().googleAppId()) && dynamiteParams != null && dynamiteParams.zzg != null && prefs.allowPersonalizedAds.get() == null) {
                            val allowPersonalizedAds = u1.DmaConsent.adPersonalization(dynamiteParams.zzg)
                            if (allowPersonalizedAds != null) {
                                MeasurementHub.checkInitializedComponent(consentManager)
                                consentManager.setUserProperty(dynamiteParams.zze, "allow_personalized_ads", allowPersonalizedAds.toString(), false)
                            }
                        }
                    }
                }
                // TCF support is on when the metadata switch is absent or true and off only when
                // it is explicitly false.
                if (zzqx.zza() && flags.isEnabled(null, u1.MeasurementSettings.tcfEnabled)) {
                    val tcfEnabled: Boolean? = flags.metaDataSwitch("google_analytics_tcf_data_enabled")
                    if (tcfEnabled == null || tcfEnabled) {
                        MeasurementHub.checkCreated(log)
                        log.debug.write("TCF client enabled.")
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.checkOnWorkerThread()
                        consentManager.zzj().debug.write("Register tcfPrefChangeListener.")
                        // The listener and reread task are created only once; later passes reuse
                        // the same listener object when registering.
                        if (consentManager.prefsListener == null) {
                            val managerHub: MeasurementHub = consentManager.hub
                            consentManager.rereadTask = ConsentRereadTask(consentManager, managerHub, 1)
                            consentManager.prefsListener = ConsentPrefsListener().apply { this.manager = consentManager }
                        }
                        // The listener is registered on the default shared preferences, and
                        // rereadTcf() runs right away instead of waiting for a change.
                        consentManager.prefs().defaultSharedPreferences().registerOnSharedPreferenceChangeListener(consentManager.prefsListener)
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.rereadTcf()
                    }
                }
                // The first open time is stored only when none is stored; on later starts the
                // earlier value is kept, for example a stored 1000 stays 1000.
                val firstOpen = prefs.firstOpenTime
                if (firstOpen.get() == 0L) {
                    MeasurementHub.checkCreated(log)
                    log.verbose.writeValue("Persisting first open", firstOpenTime)
                    firstOpen.set(firstOpenTime)
                }
                MeasurementHub.checkInitializedComponent(consentManager)
                val referrer = consentManager.installReferrer
                // The deep-link referrer is cleared only when one exists and collection is off.
                if (referrer.hasDeepLinkReferrer() && referrer.isCollectionOff()) {
                    val referrerPrefs = referrer.hub.prefs
                    MeasurementHub.checkInitialized(referrerPrefs)
                    referrerPrefs.deepLinkReferrer.set(null)
                }
                run collection@{
                    // When hub.canUpload() is false, this block only logs why uploading cannot happen and
                    // starts nothing.
                    if (!hub.canUpload()) {
                        if (hub.isEnabled()) {
                            MeasurementHub.checkInitialized(utils)
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                MeasurementHub.checkCreated(log)
                                log.error.write("App is missing INTERNET permission")
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementHub.checkCreated(log)
                                log.error.write("App is missing ACCESS_NETWORK_STATE permission")
                            }
                            val hubContext = hub.context
                            if (!com.google.android.gms.common.wrappers.Wrappers.packageManager(hubContext).isCallerInstantApp() && !flags.isPackageSide()) {
                                if (!MeasurementUtils.isReceiverEnabled(hubContext)) {
                                    MeasurementHub.checkCreated(log)
                                    log.error.write("AppMeasurementReceiver not registered/enabled")
                                }
                                if (!MeasurementUtils.isServiceEnabled(hubContext)) {
                                    MeasurementHub.checkCreated(log)
                                    log.error.write("AppMeasurementService not registered/enabled")
                                }
                            }
                            MeasurementHub.checkCreated(log)
                            log.error.write("Uploading is not possible. App measurement disabled")
                        }
                    } else {
                        val empty = TextUtils.isEmpty(hub.identity().googleAppId())
                        val appInstanceId = prefs.appInstanceId
                        run appIds@{
                            // With an empty googleAppId and an empty adMobAppId, the id comparison
                            // and the stored id updates are skipped.
                            if (empty) {
                                val ids = hub.identity()
                                ids.checkInitialized()
                                if (TextUtils.isEmpty(ids.adMobAppId)) {
                                    return@appIds
                                }
                            }
                            hub.checkOnWorkerThread()
                            val gmpAppId = hub.identity().googleAppId()
                            prefs.checkOnWorkerThread()
                            val storedGmpAppId = prefs.sharedPreferences().getString("gmp_app_id", null)
                            val ids = hub.identity()
                            ids.checkInitialized()
                            val currentAdMobAppId = ids.adMobAppId
                            prefs.checkOnWorkerThread()
                            // When the ids differ from those stored, the preference file is
                            // cleared, with measurement_enabled read beforehand and written back;
                            // an absent measurement_enabled stays absent.
                            if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, currentAdMobAppId, prefs.sharedPreferences().getString("admob_app_id", null))) {
                                MeasurementHub.checkCreated(log)
                                log.info.write("Rechecking which service to use due to a GMP App Id change")
                                prefs.checkOnWorkerThread()
                                prefs.checkOnWorkerThread()
                                val measurementEnabled: Boolean? = if (prefs.sharedPreferences().contains("measurement_enabled")) {
                                    prefs.sharedPreferences().getBoolean("measurement_enabled", true)
                                } else {
                                    null
                                }
                                val clearEdit = prefs.sharedPreferences().edit()
                                clearEdit.clear()
                                clearEdit.apply()
                                if (measurementEnabled != null) {
                                    prefs.checkOnWorkerThread()
                                    val enabledEdit = prefs.sharedPreferences().edit()
                                    enabledEdit.putBoolean("measurement_enabled", measurementEnabled)
                                    enabledEdit.apply()
                                }
                                // After an id change the local store is deleted, the service
                                // reconnects, the first open time is reset to this start's time
                                // and the stored app instance id is cleared.
                                hub.localStore().deleteStore()
                                hub.serviceClient.clearService()
                                hub.serviceClient.reconnect()
                                firstOpen.set(firstOpenTime)
                                appInstanceId.set(null)
                            }
                            // The current ids are written back on every pass through this block,
                            // so the next start compares against them.
                            val newGmpAppId = hub.identity().googleAppId()
                            prefs.checkOnWorkerThread()
                            val gmpAppIdEdit = prefs.sharedPreferences().edit()
                            gmpAppIdEdit.putString("gmp_app_id", newGmpAppId)
                            gmpAppIdEdit.apply()
                            val newIds = hub.identity()
                            newIds.checkInitialized()
                            val newAdMobAppId = newIds.adMobAppId
                            prefs.checkOnWorkerThread()
                            val adMobAppIdEdit = prefs.sharedPreferences().edit()
                            adMobAppIdEdit.putString("admob_app_id", newAdMobAppId)
                            adMobAppIdEdit.apply()
                        }
                        // The stored app instance id is cleared before it is handed to the consent
                        // manager whenever analytics storage is not allowed.
                        if (!prefs.storageConsent().allows(analyticsStorage)) {
                            appInstanceId.set(null)
                        }
                        MeasurementHub.checkInitializedComponent(consentManager)
                        consentManager.setAppInstanceId(appInstanceId.get())
                        MeasurementHub.checkInitialized(utils)
                        var hasRemoteConfig = false
                        // Whether the remote config class can be loaded decides presence;
                        // ClassNotFoundException means it is absent.
                        try {
                            utils.hub.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
                            hasRemoteConfig = true
                        } catch (e: ClassNotFoundException) {
                        }
                        if (!hasRemoteConfig) {
                            val rollouts = prefs.featureRollouts
                            if (!TextUtils.isEmpty(rollouts.get())) {
                                MeasurementHub.checkCreated(log)
                                log.warning.write("Remote config removed with active feature rollouts")
                                rollouts.set(null)
                            }
                        }
                        if (TextUtils.isEmpty(hub.identity().googleAppId())) {
                            val lastIds = hub.identity()
                            lastIds.checkInitialized()
                            if (TextUtils.isEmpty(lastIds.adMobAppId)) {
                                // With no app id at all, collection setup stops here. The trigger
                                // thread check and the final initializedPref.set(true) still run.
                                return@collection
                            }
                        }
                        val collectionEnabled = hub.isEnabled()
                        val storedPreferences = prefs.file
                        // deferred_analytics_collection is written only when not yet stored and
                        // the deactivated switch is not true; its value is the inverse of
                        // isEnabled(), so enabled collection stores false.
                        if (storedPreferences == null || !storedPreferences.contains("deferred_analytics_collection")) {
                            val deactivated = flags.metaDataSwitch("firebase_analytics_collection_deactivated")
                            if (!(deactivated != null && deactivated)) {
                                prefs.setDeferredCollection(!collectionEnabled)
                            }
                        }
                        // Collection starts only when the hub reports it enabled; the session
                        // timer below starts in either case.
                        if (collectionEnabled) {
                            MeasurementHub.checkInitializedComponent(consentManager)
                            consentManager.startCollection()
                        }
                        // The session timer starts before the app instance id request and the
                        // default event parameters task.
                        val uploadController = hub.uploadController
                        MeasurementHub.checkInitializedComponent(uploadController)
                        uploadController.sessionTimer.start()
                        hub.service().getAppInstanceId(AtomicReference())
                        val measurementService = hub.service()
                        val bundle: Bundle? = prefs.defaultEventParams.get()
                        measurementService.checkOnWorkerThread()
                        measurementService.checkInitialized()
                        val appInfo = measurementService.appMetadata(false)
                        // Stored default event parameters, possibly null, are sent to the service
                        // together with the app metadata.
                        measurementService.runTask(X1.DefaultEventParamsTask(measurementService, appInfo, bundle, 14))
                    }
                }
                if (zzpz.zza() && flags.isEnabled(null, u1.MeasurementSettings.triggersEnabled)) {
                    MeasurementHub.checkInitialized(utils)
                    utils.checkOnWorkerThread()
                    // The trigger thread starts only when triggerUriSupport() returns 1, the same condition used
                    // earlier to register the receiver.
                    if (utils.triggerUriSupport() == 1L) {
                        MeasurementHub.checkInitializedComponent(consentManager)
                        val task = StoreTriggersTask(0)
                        task.manager = consentManager
                        Thread(task).start()
                    }
                }
                // initializedPref is set on every path that reaches this point, including the
                // early exit from the collection block.
                prefs.initializedPref.set(true)
            }
            9 -> {
                // The store's thread check runs before the property value is read.
                val worker = secondArg as UploaderHelper
                worker.store.checkThread()
                val property = firstArg as u1.UserProperty
                // The value is read once; the remove or set decision uses that snapshot.
                val value = property.value.get()
                val uploader = worker.store
                // A null value goes to removeProperty() and a non-null value goes to setProperty(). Neither call is made
                // when no app info exists for the id.
                if (value == null) {
                    val propertyAppId = property.appId
                    // checkNotEmpty throws for an empty app id before the metadata lookup.
                    Preconditions.checkNotEmpty(propertyAppId)
                    val appInfo = uploader.appMetadata(propertyAppId)
                    if (appInfo != null) {
                        uploader.removeProperty(property, appInfo)
                    }
                } else {
                    val propertyAppId = property.appId
                    Preconditions.checkNotEmpty(propertyAppId)
                    val appInfo = uploader.appMetadata(propertyAppId)
                    if (appInfo != null) {
                        uploader.setProperty(property, appInfo)
                    }
                }
            }
            10 -> {
                val consentManager = firstArg as ConsentManager
                consentManager.checkOnWorkerThread()
                // Below API 30 the triggers are dropped and storeTriggers() is not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Stored times are keyed by trigger source; for example with source 3 stored
                    // at 100, a source 3 trigger at 100 is skipped and one at 101 is queued.
                    val storedTimes: SparseArray<*> = consentManager.prefs().storedTriggerTimes()
                    @Suppress("UNCHECKED_CAST")
                    val triggerUris = secondArg as List<TriggerUri>
                    // secondArg must be a list of TriggerUri; an empty list queues nothing.
                    for (triggerUri in triggerUris) {
                        // Skip triggers that are already stored with the same or a newer time.
                        if (storedTimes.contains(triggerUri.source) && (storedTimes.get(triggerUri.source) as Long) >= triggerUri.timestamp) {
                            continue
                        }
                        consentManager.queuedTriggers().add(triggerUri)
                    }
                    // storeTriggers() runs once after all new triggers have been queued, even when none were
                    // added.
                    consentManager.storeTriggers()
                }
            }
            12 -> {
                val consentManager = secondArg as ConsentManager
                val component = consentManager.asComponent()
                var sessionId: Long? = null
                // A session id is looked up only when zzqk.zza() is true, the sessionIdEnabled
                // flag is on and analytics storage is allowed; every other case leaves it null.
                if (zzqk.zza()) {
                    val componentHub = component.hub
                    if (componentHub.flags.isEnabled(null, u1.MeasurementSettings.sessionIdEnabled)) {
                        if (!component.prefs().storageConsent().allows(ConsentType.ANALYTICS_STORAGE)) {
                            component.zzj().internalWarning.write("Analytics storage consent denied; will not get session id")
                            sessionId = null
                        } else {
                            // The timeout check uses the current wall-clock time from
                            // System.currentTimeMillis().
                            val componentPrefs = component.prefs()
                            // No session id is returned when isSessionTimedOut(now) is true or the stored id is 0.
                            // For example, a stored value of 0 yields null.
                            sessionId = if (componentPrefs.isSessionTimedOut(System.currentTimeMillis()) || component.prefs().sessionId.get() == 0L) null else component.prefs().sessionId.get()
                        }
                    } else {
                        component.zzj().internalWarning.write("getSessionId has been disabled.")
                        sessionId = null
                    }
                } else {
                    component.zzj().internalWarning.write("getSessionId has been disabled.")
                    sessionId = null
                }
                val managerHub = consentManager.hub
                val callback = firstArg as zzdi
                // A found id is returned through utils.returnLong; otherwise null is delivered
                // straight to the callback.
                if (sessionId != null) {
                    val utils = managerHub.utils
                    MeasurementHub.checkInitialized(utils)
                    utils.returnLong(callback, sessionId)
                } else {
                    try {
                        // A RemoteException while delivering null is logged and not rethrown.
                        callback.zza(null)
                    } catch (e: RemoteException) {
                        val log = managerHub.log
                        MeasurementHub.checkCreated(log)
                        log.error.writeValue("getSessionId failed with exception", e)
                    }
                }
            }
            13 -> {
                val consentManager = secondArg as ConsentManager
                // firstArg may be null and is passed as is; the second argument is always true.
                consentManager.setMeasurementEnabled(firstArg as Boolean?, true)
            }
            14 -> {
                val consentManager = secondArg as ConsentManager
                val prefs = consentManager.prefs()
                prefs.checkOnWorkerThread()
                prefs.checkOnWorkerThread()
                // The stored DMA consent is parsed from preferences so its source can be compared
                // with the proposed one.
                val stored = u1.DmaConsent.parse(prefs.sharedPreferences().getString("dma_consent_settings", null))
                val proposed = firstArg as u1.DmaConsent
                val storedSource = stored.source
                val proposedSource = proposed.source
                // When canReplace rejects the proposed source, nothing is stored, and only the proposed
                // source is logged.
                if (StorageConsent.canReplace(proposedSource, storedSource)) {
                    // The proposed consent is stored in its serialized form before any sending
                    // decision is made.
                    val edit = prefs.sharedPreferences().edit()
                    edit.putString("dma_consent_settings", proposed.serialized)
                    edit.apply()
                    val managerHub = consentManager.hub
                    if (managerHub.flags.isEnabled(null, u1.MeasurementSettings.dmaConsentServiceSend)) {
                        val measurementService = managerHub.service()
                        measurementService.checkOnWorkerThread()
                        measurementService.checkInitialized()
                        // When the dmaConsentServiceSend flag is on and the service either is not connected or reports at
                        // least 241200 from playServicesVersion(), a SendConsentTask task is queued and sendConsent(false) is skipped.
                        if (!measurementService.isConnected() || measurementService.utils().playServicesVersion() >= 241200) {
                            val measurementService2 = managerHub.service()
                            measurementService2.checkOnWorkerThread()
                            measurementService2.checkInitialized()
                            val task = SendConsentTask(1)
                            task.client = measurementService2
                            measurementService2.runTask(task)
                            return
                        }
                    }
                    // sendConsent(false) runs when dmaConsentServiceSend is off, or when the
                    // service is connected and playServicesVersion() is below 241200; for example
                    // connected with 241199 reaches this call.
                    managerHub.service().sendConsent(false)
                } else {
                    val logger = consentManager.zzj()
                    logger.info.writeValue("Lower precedence consent source ignored, proposed source", proposedSource)
                }
            }
            15 -> {
                val consentManager = (secondArg as AppMeasurementDynamiteService).hub.consentManager
                MeasurementHub.checkInitializedComponent(consentManager)
                // firstArg may be null.
                val interceptor = firstArg as V4.LoggingEventInterceptor?
                consentManager.checkOnWorkerThread()
                consentManager.checkInitialized()
                val current: EventInterceptor? = consentManager.eventInterceptor
                // An interceptor may be set when none is present or re-set to the same instance;
                // any other value, including null while one is set, makes checkState throw.
                if (interceptor !== current) {
                    Preconditions.checkState(current == null, "EventInterceptor already set.")
                }
                // The assignment happens only after the state check passed.
                consentManager.eventInterceptor = interceptor
            }
            16 -> {
                val measurementService = secondArg as MeasurementServiceClient
                val remoteService: ScreenMeasurementService? = measurementService.remoteService
                // Without a remote service, an error is logged and no screen is sent.
                if (remoteService == null) {
                    measurementService.zzj().error.write("Failed to send current screen to service")
                } else {
                    try {
                        val screen = firstArg as ScreenInfo?
                        if (screen == null) {
                            // A null screen sends id 0 and null name and class, still with the
                            // package name.
                            remoteService.sendCurrentScreen(0L, null, null, measurementService.hub.context.getPackageName())
                        } else {
                            remoteService.sendCurrentScreen(screen.id, screen.name, screen.className, measurementService.hub.context.getPackageName())
                        }
                        // recordActivity() runs only after the call returned without a RemoteException.
                        measurementService.recordActivity()
                    } catch (e: RemoteException) {
                        measurementService.zzj().error.writeValue("Failed to send current screen to the service", e)
                    }
                }
            }
            17 -> {
                // secondArg must be a ServiceConnectionWatcher; its client is the service to
                // reset.
                val measurementService = (secondArg as ServiceConnectionWatcher).client
                measurementService.checkOnWorkerThread()
                // This only acts while connected. remoteService is cleared before reconnect() runs, so reconnect() sees the
                // disconnected state.
                if (measurementService.remoteService != null) {
                    measurementService.remoteService = null
                    // firstArg is the disconnected ComponentName and may be null; it is only
                    // logged.
                    measurementService.zzj().verbose.writeValue("Disconnected from device MeasurementService", firstArg as ComponentName?)
                    measurementService.checkOnWorkerThread()
                    measurementService.reconnect()
                }
            }
            18 -> {
                // The store's thread check and the worker-thread check both run before the pending
                // list is touched.
                val uploader = firstArg as PropertyStore
                uploader.checkThread()
                uploader.zzl().checkOnWorkerThread()
                // The pending list is created lazily the first time a task arrives.
                if (uploader.pendingTasks == null) {
                    uploader.pendingTasks = ArrayList()
                }
                val pending = uploader.pendingTasks
                val task = secondArg as Runnable?
                pending.add(task)
                // The task is appended, even when null, and runPendingTasks() runs right after.
                uploader.runPendingTasks()
            }
            else -> {
                // secondArg must be y.ValueCallback; firstArg is cast to V.CallbackValue and may
                // be null.
                val target = secondArg as y.ValueCallback
                target.c(firstArg as V.CallbackValue?)
            }
        }
    }

    /**
     * Returns the string for key from json, or "" when the key is missing or its value reads back
     * as the text "null".
     */
    private fun labelOf(json: JSONObject, key: String): String {
        var string: String
        try {
            string = json.getString(key)
            // Android's JSONObject.getString renders a JSON null as the text "null", so a null
            // label and a literal "null" string both become "".
            if (string == "null") {
                string = ""
            }
        } catch (e: JSONException) {
            string = ""
        }
        return string
    }
}
