/*
 * Handles the replies of five kinds of API request through one Retrofit callback class. Each
 * constructor fixes the mode, and onResponse and onFailure use it to cast owner and payload before
 * acting. Modes 1 to 3 work on a Palina: mode 1 refreshes stored transits and redraws them on the
 * map, and modes 2 and 3 store predictions and have the widget speak them. Modes 0 and 4 carry a
 * ProgressDialog, which they dismiss. Mode 0 then stores payment data in AppUtils and opens the
 * payment selector, and mode 4 confirms a report and closes its screen.
 */
package app.bus.ui

import android.app.ProgressDialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.log.Logger
import app.repo.DatabaseHelper
import app.repo.TransitDao
import com.velneto.payment.PaymentSelectorActivity
import it.velbenor.lab.citybusnapoli.activity.BaseActivity
import it.velbenor.lab.citybusnapoli.activity.ReportBusActivity
import it.velbenor.lab.citybusnapoli.dao.Palina
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse
import it.velbenor.lab.citybusnapoli.widget.WidgetCercaActivity
import it.velbenor.lab.citybusnapoli.widget.WidgetPreferitiActivity
import retrofit2.Call
import retrofit2.Response
import dates.DateUtils
import java.util.Objects
import it.velbenor.lab.citybusnapoli.R

/**
 * Callback API unificata: il comportamento dipende da mode.
 */
class BusApiCallback : ApiCallback {

    /**
     * Picks the onResponse and onFailure branch; owner and payload hold different types per mode.
     */
    @JvmField val mode: Int
    /**
     * The branch casts this to PaymentFragment in mode 0, MapFragment in 1, WidgetCercaActivity in
     * 2, WidgetPreferitiActivity in 3 and ReportBusActivity in any other mode; a mismatch throws
     * ClassCastException.
     */
    @JvmField val owner: Any
    /**
     * This is a Palina in modes 1 to 3 and a ProgressDialog in mode 0 and in the else branch.
     */
    @JvmField val payload: Any

    // mode 1: MapFragment con Palina
    constructor(fragment: MapFragment, ctx: androidx.fragment.app.FragmentActivity, palina: Palina) : super(ctx, "CaricaTransitiPalina") {
        this.mode = 1
        this.owner = fragment
        this.payload = palina
    }

    // mode 2 (WidgetCercaActivity) o 3 (WidgetPreferitiActivity), scelto dal chiamante
    constructor(activity: BaseActivity, ctx: Context, palina: Palina, mode: Int) : super(ctx, "CaricaPrevisioniRT") {
        // The caller must pass 2 or 3 here; other values reach the else branch, which casts payload to
        // ProgressDialog.
        this.mode = mode
        this.owner = activity
        this.payload = palina
    }

    // mode 4: ReportBusActivity
    constructor(activity: ReportBusActivity, ctx: Context, dialog: ProgressDialog) : super(ctx, "InviaSegnalazioneBus") {
        this.mode = 4
        this.owner = activity
        this.payload = dialog
    }

    // mode 0: PaymentFragment
    constructor(adapter: PaymentFragment, fa: FragmentActivity, dialog: ProgressDialog) : super(fa, "TicketActivity") {
        this.mode = 0
        this.owner = adapter
        this.payload = dialog
    }

    /**
     * Every branch except the else branch first asks the inherited handleResponse whether to use
     * the body; the else branch never calls it.
     */
    override fun onResponse(call: Call<ApiResponse>, result: Response<ApiResponse>) {
        when (mode) {
            0 -> {
                val dialog = payload as ProgressDialog
                // The dialog is dismissed before the response is checked, so it closes on every
                // outcome of mode 0.
                if (dialog.isShowing) dialog.dismiss()
                if (handleResponse(result)) {
                    if (result.isSuccessful) {
                        val apiResponse = result.body() as ApiResponse
                        val rispostaDati = apiResponse.rispostaDati
                        Objects.toString(rispostaDati)
                        val paymentId = rispostaDati?.paymentId
                        if (paymentId != null) {
                            val sa = owner as PaymentFragment
                            val url = sa.payUrl
                            // These values go into shared AppUtils fields before the selector
                            // activity starts; PaymentClickListener later reads AppUtils.paymentId
                            // and throws if it is null.
                            app.util3.AppUtils.baseUrl = url
                            val licence = sa.merchantCode
                            app.util3.AppUtils.userAgent = licence
                            app.util3.AppUtils.debugLogging = false
                            // Missing url or licence is only logged; the paymentId is still stored
                            // and the selector still opens.
                            if (url == null || url.length == 0 || (licence == null || licence.length == 0)) {
                                Logger.debug("ERRORE--->", "Url e/o Licenza non inizializzati")
                            }
                            app.util3.AppUtils.paymentId = paymentId
                            if (paymentId.length == 0) {
                                Logger.debug("ERRORE ---->", "paymentId non inserito")
                            }
                            val intent = android.content.Intent(sa.getActivity(), PaymentSelectorActivity::class.java)
                            // The result comes back under request code 901 to the hosting
                            // activity; the !! throws if the fragment is no longer attached.
                            sa.getActivity()!!.startActivityForResult(intent, 901)
                            return
                        }
                    }
                    // This is reached when the body is unsuccessful or has no paymentId; the
                    // dialog is already gone and nothing else is shown.
                    return
                }
            }
            1 -> {
                val mapFragment = owner as MapFragment
                val palina = payload as Palina
                // If the response is rejected, the map falls back to the lines already stored for
                // this stop, but only while the host activity is still attached and active.
                if (!handleResponse(result)) {
                    val activity = mapFragment.getActivity()
                    if (activity != null && (activity as it.velbenor.lab.citybusnapoli.activity.BaseActivity).isActive) {
                        val linee = TransitDao.getLineeDiPalina(mapFragment.getActivity(), palina)
                        mapFragment.showTransits(linee, palina)
                        return
                    }
                } else {
                    val rispostaDati = (result.body() as ApiResponse).rispostaDati
                    // A usable response with no data returns without redrawing, so the map keeps
                    // whatever it showed before.
                    if (rispostaDati == null) {
                        return
                    }
                    val activity = mapFragment.getActivity()
                    val dbHelper = DatabaseHelper.getInstance(activity)
                    val db = dbHelper.getWritableDatabase()
                    // Only the delete runs inside this transaction; saving the new transits
                    // happens after it has ended.
                    db.beginTransaction()
                    synchronized("dbLock") {
                        // This clears the stop's old transits, matching the code as a bound
                        // argument and the company inline, so stale rows are gone before the new
                        // ones are saved.
                        db.delete("transiti", "codice_palina=? AND azienda_palina = " + palina.getAzienda(), arrayOf(palina.getCodice().toString()))
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    // Transits are stamped with the current day in yyyyMMdd form, then re-read
                    // from the database so the map shows what was stored.
                    TransitDao.saveTransiti(mapFragment.getActivity(), rispostaDati.linee, palina, DateUtils.formatNow("yyyyMMdd"))
                    val linee = TransitDao.getLineeDiPalina(mapFragment.getActivity(), palina)
                    mapFragment.showTransits(linee, palina)
                }
            }
            2 -> {
                val cercaActivity = owner as WidgetCercaActivity
                if (handleResponse(result)) {
                    val rispostaDati = (result.body() as ApiResponse).rispostaDati
                    if (rispostaDati == null) {
                        // With no data the widget is still told to speak with true, so it reads
                        // whatever predictions are already stored.
                        cercaActivity.speakPredictions(true)
                        return
                    }
                    val previsioni = rispostaDati.previsioni
                    // Predictions carry a minute-level stamp in yyyyMMddHHmm form, finer than the
                    // daily stamp on transits.
                    val date = DateUtils.formatNow("yyyyMMddHHmm")
                    TransitDao.savePrevisioni(cercaActivity, previsioni, payload as Palina, date)
                    cercaActivity.speakPredictions(true)
                }
            }
            3 -> {
                val preferitiActivity = owner as WidgetPreferitiActivity
                if (handleResponse(result)) {
                    val rispostaDati = (result.body() as ApiResponse).rispostaDati
                    val palina = payload as Palina
                    if (rispostaDati == null) {
                        preferitiActivity.speakStopPredictions(palina, true)
                        return
                    }
                    val previsioni = rispostaDati.getPrevisioni()
                    val date = DateUtils.formatNow("yyyyMMddHHmm")
                    TransitDao.savePrevisioni(preferitiActivity, previsioni, palina, date)
                    preferitiActivity.speakStopPredictions(palina, true)
                }
            }
            else -> {
                // This branch handles mode 4 and any other value outside 0 to 3; the dialog is
                // dismissed only if present and showing.
                val dialog = payload as ProgressDialog?
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                val reportActivity = owner as ReportBusActivity
                android.widget.Toast.makeText(reportActivity, reportActivity.getString(R.string.report_sent), android.widget.Toast.LENGTH_LONG).show()
                reportActivity.finish()
            }
        }
    }

    /**
     * Each branch first delegates to the inherited onFailure, then runs its mode-specific
     * fallback.
     */
    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        when (mode) {
            3 -> {
                super.onFailure(call, t)
                // A cancelled call skips the spoken fallback; otherwise the widget is told the
                // request failed by passing false.
                if (!call.isCanceled()) {
                    val preferitiActivity = owner as WidgetPreferitiActivity?
                    if (preferitiActivity != null) {
                        preferitiActivity.speakStopPredictions(payload as Palina, false)
                    }
                }
            }
            1 -> {
                super.onFailure(call, t)
                if (call.isCanceled()) return
                val mapFragment = owner as MapFragment
                // The fallback is skipped when the fragment is detached or the host activity is
                // not active, the same guard as in onResponse.
                if (mapFragment.getActivity() == null || !(mapFragment.getActivity() as it.velbenor.lab.citybusnapoli.activity.BaseActivity).isActive) return
                val activity = mapFragment.getActivity()
                val palina = payload as Palina
                // After a network failure the map shows the lines stored locally for this stop.
                val linee = TransitDao.getLineeDiPalina(activity, palina)
                mapFragment.showTransits(linee, palina)
            }
            2 -> {
                super.onFailure(call, t)
                if (call.isCanceled()) return
                val cercaActivity = owner as WidgetCercaActivity?
                if (cercaActivity != null) {
                    cercaActivity.speakPredictions(false)
                }
            }
            0 -> {
                super.onFailure(call, t)
                val dialog = payload as ProgressDialog
                // Mode 0 only closes the dialog on failure; it opens no payment screen and shows
                // no message.
                if (dialog.isShowing) dialog.dismiss()
            }
            else -> {
                super.onFailure(call, t)
                val dialog = payload as ProgressDialog
                if (dialog.isShowing) dialog.dismiss()
                val reportActivity = owner as ReportBusActivity
                // The same report_sent toast and finish as on success, so the report screen closes
                // whatever the outcome.
                android.widget.Toast.makeText(reportActivity, reportActivity.getString(R.string.report_sent), android.widget.Toast.LENGTH_LONG).show()
                reportActivity.finish()
            }
        }
    }
}
