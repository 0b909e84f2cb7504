/*
 * Runs one of thirty small jobs, picked by the integer type given at construction and applied to
 * the object held in target. Jobs include cache trimming, deferred report saving, reference-queue
 * polling, timed waiting, toasts, dialogs, payment-screen refreshes, a payment status request,
 * view-text logging and a measurement backgrounding step. run() switches on type, casts target to
 * the type that branch expects, and calls into it. Several branches first check
 * ErrorHandler.disabledClasses and send any Throwable to ErrorHandler.handleThrowable, so a
 * failure is reported there rather than thrown to the executing thread.
 */
package task

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.bus.ui.DirectionsCallback
import app.bus.ui.MapFragment
import app.route.ui.RoutePanel
import app.barcode.BarcodeWriter
import app.core.Dispatcher
import app.payment.CardDeleteCallback
import app.payment.DialogRunnable
import app.payment.DropdownFocusListener
import app.payment.ExecuteCallback
import app.payment.MultiTaskRunnable
import app.payment.PaymentCallback
import app.payment.ServiceListCallback
import app.util2.PendingTask
import app.util3.AppUtils
import com.velneto.payment.PaymentActivity
import com.facebook.ShieldedTask
import com.google.android.gms.common.api.internal.ClientConnection
import com.google.android.gms.common.api.internal.ConnectionStep
import com.google.android.gms.internal.measurement.zzqf
import com.google.android.gms.tasks.TaskCompletionSource
import it.lumilab.utils.HorizontalListView
import it.velbenor.lab.citybusnapoli.fragment.NavigationDrawerFragment
import app.tracking.TrackingHost
import measurement.AnalyticsContext
import app.measurement.BackgroundTask
import app.measurement.FeatureFlags
import app.measurement.MeasurementService
import app.measurement.ServiceHost
import control.AdController
import app.cache.CacheEntry
import app.cache.DiskCache
import app.events.ActivityUtils
import app.events.Config
import app.events.Report
import app.events.Reporter
import app.events.Session
import app.viewlog.ActivityRef
import app.viewlog.ViewLogger
import app.viewlog.ViewTreeWalker
import app.viewfilter.ViewFilter
import app.viewtask.ViewHolderTask
import app.viewtask.ViewTask
import app.viewtask.ViewUtils
import app.timing.TimedWaiter
import app.refs.ReferenceEntry
import errors.ErrorHandler
import display.DensityUtils
import app.result.IntentResult
import callbacks.DelayedAction
import app.lifecycle.Resettable
import java.io.IOException
import java.lang.ref.ReferenceQueue
import it.velbenor.lab.citybusnapoli.R

class TaskRunnable: Runnable {

    /**
     * Chooses the branch of run(). Values 0 to 28 have their own case, and any other value falls
     * to the measurement backgrounding branch.
     */
    @JvmField
    val type: Int
    /**
     * The object a branch acts on. It must be of the type that the branch casts it to, or run()
     * throws ClassCastException.
     */
    @JvmField
    var target: Any? = null

    /**
     * Type 29 has no case of its own, so run() takes the else branch, which needs a BackgroundTask
     * in target before it runs.
     */
    constructor(){
        this.type = 29
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }
    /**
     * Selects case 28, which refreshes the host's client; the flag argument is not read.
     */
    constructor(host: ServiceHost, flag: Boolean) {
        this.type = 28
        target = host
    }

    /**
     * Holds the cache's monitor for the whole trim, so eviction and journal rebuilding cannot
     * interleave with other code that locks the same cache.
     */
    private fun trimCache() {
        synchronized(target as DiskCache) {
            val target = target as DiskCache
            // Trims only when the cache is initialized and not closed.
            if (!(!target.initialized or target.closed)) {
                try {
                    // Evicts the first entry in lruEntries' iteration order until size is within
                    // maxSize; with maxSize 100 and size 130, entries are removed until size is
                    // 100 or less.
                    while (target.size > target.maxSize) {
                        target.removeEntry(target.lruEntries.values.iterator().next() as CacheEntry)
                    }
                    // Resetting redundantOpCount after the rebuild makes later checks count only
                    // operations logged since this rebuild.
                    if (target.journalRebuildRequired()) {
                        target.rebuildJournal()
                        target.redundantOpCount = 0
                    }
                } catch (e: IOException) {
                    // Rethrows unchecked because run() cannot declare IOException.
                    throw RuntimeException(e)
                }
            }
        }
    }

    /**
     * Saves the pending report once no activity is counted as active, then clears Config.pending
     * so another flush can be scheduled.
     */
    private fun flushPendingReport() {
        if (ErrorHandler.disabledClasses.contains(this)) {
            return
        }
        try {
            // Creates the session lazily from the report's data, so a session that already exists
            // is reused rather than replaced.
            if (Config.session == null) {
                Config.session = Session((target as Report).data, null)
            }
            // A count above zero means something is still active: the save is skipped but the
            // session is kept.
            if (Config.activeCount.get() <= 0) {
                Reporter.save((target as Report).key as String, Config.session, Config.options)
                Session.clear()
                Config.session = null
            }
            // Clears pending even when nothing was saved, under the same lock that other code uses
            // for Config.pending.
            synchronized(Config.lock) {
                Config.pending = null
            }
        } catch (e: Throwable) {
            ErrorHandler.handleThrowable(e, this)
        }
    }
    /**
     * Each branch reads target anew through a cast, so the value of target when run() starts
     * decides what it acts on.
     */
    override fun run() {
        when (type) {
            0 -> {
                (target as TaskHandler).sendEmptyMessage(1)
            }
            1 -> {
                // Lowers this thread's priority, since it only blocks waiting for references.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                val controller = target as AdController
                // The loop ends on an interrupt, which restores the flag for the thread's owner.
                while (true) {
                    try {
                        // remove() blocks until a reference is enqueued; each entry is passed to
                        // the controller's handler as message 1, so it is processed on that
                        // handler's thread.
                        val entry = (controller.queue as ReferenceQueue<*>).remove() as ReferenceEntry
                        (controller.handler as Handler).obtainMessage(1, entry).sendToTarget()
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            2 ->{
                (target as TaskHandler).sendEmptyMessage(1)
            }
            3 -> {
                // Shows "no route found" from the directions callback's fragment, then clears its
                // route panel's loading state.
                val toast =
                    Toast.makeText((target as DirectionsCallback).fragment.activity, R.string.no_route_found, Toast.LENGTH_LONG)
                // The vertical offset is 130 dp converted to pixels for this activity's density.
                toast.setGravity(
                    81,
                    0,
                    DensityUtils.dpToPx(
                        (target as DirectionsCallback).fragment.activity,
                        130
                    )
                )
                toast.show()
                (target as DirectionsCallback).fragment.routePanel.setLoading(false)
            }
            4 -> {
                // Same as case 3, but taken directly from a MapFragment target.
                val toast = Toast.makeText((target as MapFragment).activity, R.string.no_route_found, Toast.LENGTH_LONG)
                toast.setGravity(
                    81,
                    0,
                    DensityUtils.dpToPx(
                        (target as MapFragment).activity,
                        130
                    )
                )
                toast.show()
                (target as MapFragment).routePanel.setLoading(false)
            }
            5 -> {
                (target as NavigationDrawerFragment).mActionBarDrawerToggle.syncState()
            }
            6 -> {
                (target as RoutePanel).progress.setVisibility(View.GONE)
                (target as RoutePanel).pagerAdapter.notifyDataSetChanged()
                (target as RoutePanel).indicator.select(0)
            }
            7 -> {
                // A ThreadLocal value is set only for the thread that runs this case.
                @Suppress("UNCHECKED_CAST")
                ((target as AdController).queue as ThreadLocal<Boolean>).set(true)
            }
            8 ->{
                // trySetException returns false when the task is already complete, so the warning
                // is logged only when the timeout ends a request that had no answer.
                val set = (target as TaskCompletionSource<*>).trySetException(IOException("TIMEOUT"))
                if (set) {
                    Log.w("Rpc", "No response")
                }
            }
            9 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        val pendingTask = target as PendingTask
                        // Guarded twice: errors from execute() are reported against PendingTask,
                        // while errors in the cast or the checks are reported against this
                        // runnable.
                        if (!ErrorHandler.disabledClasses.contains(PendingTask::class.java)) {
                            try {
                                pendingTask.execute()
                            } catch (e: Throwable) {
                                ErrorHandler.handleThrowable(e, PendingTask::class.java)
                            }
                        }
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                    return
                }
            }
            10 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        (target as ShieldedTask).k()
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                    return
                }
            }
            11 -> {
                (target as ClientConnection).g()
            }
            12 -> {
                val client = ((target as Dispatcher).target as ClientConnection).b
                client.disconnect(
                    client.javaClass.name + " disconnecting because it was signed out."
                )
            }
            13 -> {
                (target as ConnectionStep).o.c(IntentResult(4))
            }
            14 -> {
                while (true) {
                    // Asks the waiter how long to wait from now; -1 ends the loop and 0 asks again
                    // straight away.
                    val delay = (target as TimedWaiter).nextDelayNanos(System.nanoTime())
                    if (delay == -1L) {
                        return
                    }
                    if (delay > 0) {
                        val nanosPerMilli: Long = 1000000
                        // Object.wait takes milliseconds plus extra nanoseconds, so 2,500,000 ns
                        // splits into 2 ms and 500,000 ns.
                        val millis = delay / nanosPerMilli
                        val nanos = (delay - (nanosPerMilli * millis)).toInt()
                        // wait() needs the monitor of the object it is called on, so the lock and
                        // the wait use the same waiter.
                        synchronized<Unit>(target as TimedWaiter) {
                            try {
                                (target as Object).wait(millis, nanos)
                            } catch (e: InterruptedException) {
                            }
                        }
                    }
                }
            }
            15 -> {
                trimCache()
            }
            16 -> {
                flushPendingReport()
            }
            17 ->{
                (target as HorizontalListView).requestLayout()
            }
            18 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        val activityRef = if (!ErrorHandler.disabledClasses.contains(ActivityRef::class.java)) (target as ActivityRef).ref else null
                        val rootView = ActivityUtils.getRootView(activityRef!!.get() as Activity?)
                        // The activity is read from the reference again; it is null when
                        // ActivityRef is disabled or the activity is gone.
                        val activity = if (!ErrorHandler.disabledClasses.contains(ActivityRef::class.java)) {
                            (target as ActivityRef).ref!!.get() as Activity?
                        } else {
                            null
                        }
                        // Logging needs both a root view and a live activity, because the
                        // activity's local class name goes with each logged view.
                        if (rootView != null && activity != null) {
                            for (view in ViewTreeWalker.collectViews(rootView)) {
                                if (!ViewFilter.shouldSkip(view)) {
                                    val text = ViewTreeWalker.getText(view)
                                    // Logs only views whose text is 1 to 300 characters long: 0 or
                                    // 301 characters are skipped, 300 is logged.
                                    if (!(text.length < 1 || text.length > 300)) {
                                        ViewLogger.log(
                                            view,
                                            rootView,
                                            activity.getLocalClassName()
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                }
            }
            // Wraps the stored exception and throws it on the thread that runs this.
            19 -> throw RuntimeException(target as Exception)
            20 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        ViewTask.process(target as ViewTask)
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                }
            }
            21 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        val holder = target as ViewHolderTask
                        // The result of evaluating the holder's source goes straight to its
                        // listener; a failure in either step goes to ErrorHandler.
                        val result = ViewUtils.evaluate(holder.source)
                        holder.listener.onResult(result)
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                }
            }
            22 -> {
                ((target as CardDeleteCallback).callback.activity as PaymentActivity).updateUiOnMainThread()
                ((target as CardDeleteCallback).callback.activity as PaymentActivity).cardsList?.removeAt((target as CardDeleteCallback).position)
                (((target as CardDeleteCallback).callback.activity as PaymentActivity).findViewById<RecyclerView>(R.id.cardList)).adapter?.notifyDataSetChanged()

                // After the card is removed from the list and the adapter notified, the activity
                // restarts itself with its own intent and then finishes.
                val paymentActivity = (target as CardDeleteCallback).callback.activity as PaymentActivity
                paymentActivity.startActivity(paymentActivity.intent)
                ((target as CardDeleteCallback).callback.activity as PaymentActivity).finish()
            }
            23 -> {
                val items: ArrayList<Any?> = ArrayList<Any?>()
                // Flattens the aliases of every service group into one list, in group order.
                for (cardGroup in (target as ServiceListCallback).serviceList) {
                    items.addAll(cardGroup.serviceAliases)
                }
                (target as ServiceListCallback).holder.element = ArrayAdapter(
                    (target as ServiceListCallback).activity,
                    android.R.layout.simple_dropdown_item_1line,
                    items
                )
                ((target as ServiceListCallback).activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView))
                    .setAdapter(
                        (target as ServiceListCallback).holder.element as ArrayAdapter<*>
                    )
                val textView =
                    (target as ServiceListCallback).activity.findViewById<AutoCompleteTextView>(
                        R.id.autoCompleteTextView
                    )
                // A threshold of 0 lets the dropdown open without the user typing first; the focus
                // listener set below handles focus changes.
                textView.setThreshold(0)
                ((target as ServiceListCallback).activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView))
                    .onFocusChangeListener = DropdownFocusListener
            }
            24 -> {
                val owner = (target as DialogRunnable).callback
                // Starts a new thread running MultiTaskRunnable case 5 for the selected provider,
                // which must be non-null here.
                Thread(
                    MultiTaskRunnable(
                        5,
                        owner.resultHandler.activity.selectedProvider!!,
                        owner
                    )
                ).start()
            }
            25 ->{
                val exeCallback = target as ExecuteCallback
                val dialog = Dialog(exeCallback.activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.setContentView(R.layout.check_dialog)
                val tvStatusTitle = dialog.findViewById<TextView>(R.id.dialog_error)!!
                val ivStatus = dialog.findViewById<ImageView>(R.id.dialog_img)!!
                val tvStatusMessage = dialog.findViewById<TextView>(R.id.dialog_text)!!
                val activity = exeCallback.activity

                val resources = activity.resources
                ivStatus.setImageDrawable(resources?.getDrawable(
                    R.drawable.svg_finish_success))
                tvStatusTitle.setText(R.string.msg_buy_success_1)
                tvStatusMessage.setText(R.string.msg_buy_success_2)
                dialog.show()

                // Handler() binds to the looper of the calling thread, so this case must run on a
                // looper thread; after 5000 ms, DelayedAction case 25 receives this runnable and
                // the dialog.
                Handler().postDelayed(
                    DelayedAction(
                        25,
                        this,
                        dialog
                    ), 5000)
                activity.updateUiOnMainThread()
            }
            26 -> {
                val host = AppUtils.baseUrl + "/wizard/v1/payment/getPayment/" + AppUtils.paymentId
                // Collapses every double slash but the scheme's: a baseUrl ending in "/" would
                // otherwise give "x//wizard"; this turns it into "x/wizard".
                val url: String = host.replace("//", "/", false).replaceFirst(":/", "://")
                val headers: HashMap<String?, String?> = HashMap<String?, String?>()
                headers["Content-type"] = "application/json"
                headers["x-license-type"] = "ANDROID"
                // userAgent must be set before this runs, or the !! throws.
                headers["x-license-key"] = AppUtils.userAgent!!

                // Sends the request for the current paymentId; its answer goes to the
                // PaymentCallback held in target.
                BarcodeWriter.sendRequest(7, url, 1, headers, "", target as PaymentCallback)

            }
            27 -> {
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        (target as Resettable).reset()
                    } catch (e: Throwable) {
                        ErrorHandler.handleThrowable(e, this)
                    }
                }
            }
            28 -> {
                (target as ServiceHost).client.refresh()
            }
            else -> {
                // Marks the measurement service as backgrounded; target must be a non-null
                // BackgroundTask whose host holds a MeasurementService.
                val backgroundTask = target as BackgroundTask?
                val trackingHost = backgroundTask!!.host
                (trackingHost.service as MeasurementService).ensureWorkerThread()
                val measurementService = trackingHost.service as MeasurementService
                measurementService.logger().verboseLog.log("Application going to the background")
                // The backgrounded flag is stored in prefs and also kept in inBackground on the
                // service.
                measurementService.prefs().backgrounded.set(true)
                measurementService.ensureWorkerThread()
                measurementService.inBackground = true
                val globals = (measurementService.context as AnalyticsContext)
                // When the config is paused, the session timer is not cancelled and the tracker is
                // not updated; other steps still run.
                if (!globals.config.isPaused()) {
                    val tracker = measurementService.sessionTracker
                    tracker.timer.cancel()
                    tracker.update(false, false, backgroundTask.elapsedRealtime)
                }

                val flagEnabled = zzqf.zza()

                // The debug log is written only when zzqf.zza() and the LOG_BACKGROUND_TIMESTAMP
                // flag are both true; otherwise the "_ab" event is logged with the same timestamp.
                if (flagEnabled && globals.config.isEnabled(null, FeatureFlags.LOG_BACKGROUND_TIMESTAMP)) {
                    measurementService.logger().debugLog.log(
                        "Application backgrounded at: timestamp_millis",
                        backgroundTask.timestampMillis
                    )
                } else {
                    measurementService.eventLogger().logEvent("auto", "_ab", Bundle(), backgroundTask.timestampMillis)
                }
            }
        }
    }
}
