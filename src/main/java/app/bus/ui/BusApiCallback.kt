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
import retrofit2.Call as ApiCall
import retrofit2.Response as ApiResult
import dates.DateUtils
import java.util.Objects

/**
 * Callback API unificata: il comportamento dipende da mode.
 */
class BusApiCallback : ApiCallback {

    /**
     * Picks the onResponse and onFailure branch; ctx and pal hold different types per mode.
     */
    @JvmField val mode: Int
    @JvmField val ctx: Any
    @JvmField val pal: Any

    // mode 1: MapFragment con Palina
    constructor(fragment: MapFragment, ctx: androidx.fragment.app.FragmentActivity, palina: Palina) : super(ctx, "CaricaTransitiPalina") {
        this.mode = 1
        this.ctx = fragment
        this.pal = palina
    }

    // mode 2 (WidgetCercaActivity) o 3 (WidgetPreferitiActivity), scelto dal chiamante
    constructor(activity: BaseActivity, ctx: Context, palina: Palina, mode: Int) : super(ctx, "CaricaPrevisioniRT") {
        // The caller must pass 2 or 3 here; other values reach the else branch, which casts pal to
        // ProgressDialog.
        this.mode = mode
        this.ctx = activity
        this.pal = palina
    }

    // mode 4: ReportBusActivity
    constructor(activity: ReportBusActivity, ctx: Context, dialog: ProgressDialog) : super(ctx, "InviaSegnalazioneBus") {
        this.mode = 4
        this.ctx = activity
        this.pal = dialog
    }

    // mode 0: PaymentFragment
    constructor(adapter: PaymentFragment, fa: FragmentActivity, dialog: ProgressDialog) : super(fa, "TicketActivity") {
        this.mode = 0
        this.ctx = adapter
        this.pal = dialog
    }

    override fun onResponse(call: ApiCall<ApiResponse>, result: ApiResult<ApiResponse>) {
        when (mode) {
            0 -> {
                val dialog = pal as ProgressDialog
                // The dialog is closed before the result is checked, so it goes away on every
                // outcome.
                if (dialog.isShowing) dialog.dismiss()
                if (handleResponse(result)) {
                    if (result.isSuccessful) {
                        val apiResponse = result.body() as ApiResponse
                        val rispostaDati = apiResponse.rispostaDati
                        Objects.toString(rispostaDati)
                        val paymentId = rispostaDati?.paymentId
                        if (paymentId != null) {
                            val sa = ctx as PaymentFragment
                            val url = sa.payUrl
                            // These shared values are set before the payment activity is launched.
                            app.util3.AppUtils.baseUrl = url
                            val licence = sa.merchantCode
                            app.util3.AppUtils.userAgent = licence
                            app.util3.AppUtils.debugLogging = false
                            // Empty or missing url or licence is only logged; the launch still
                            // goes ahead.
                            if (url == null || url.length == 0 || (licence == null || licence.length == 0)) {
                                Logger.debug("ERRORE--->", "Url e/o Licenza non inizializzati")
                            }
                            app.util3.AppUtils.paymentId = paymentId
                            // An empty paymentId is only logged; only a null one skips the launch.
                            if (paymentId.length == 0) {
                                Logger.debug("ERRORE ---->", "paymentId non inserito")
                            }
                            val intent = android.content.Intent(sa.getActivity(), PaymentSelectorActivity::class.java)
                            // The result returns to that activity's onActivityResult with request
                            // code 901.
                            sa.getActivity()!!.startActivityForResult(intent, 901)
                            return
                        }
                    }
                    return
                }
            }
            1 -> {
                val f = ctx as MapFragment
                val palina = pal as Palina
                // When handleResponse rejects the result, lines already stored for the stop are
                // shown, but only while the activity exists and is active.
                if (!handleResponse(result)) {
                    val activity = f.getActivity()
                    if (activity != null && (activity as it.velbenor.lab.citybusnapoli.activity.BaseActivity).isActive) {
                        val linee = TransitDao.getLineeDiPalina(f.getActivity(), palina)
                        f.showTransits(linee, palina)
                        return
                    }
                } else {
                    val rispostaDati2 = (result.body() as ApiResponse).rispostaDati
                    // With no data the view is left untouched.
                    if (rispostaDati2 == null) {
                        val s = f.logTag
                        return
                    }
                    val activity2 = f.getActivity()
                    val dbHelper = DatabaseHelper.getInstance(activity2)
                    val db = dbHelper.getWritableDatabase()
                    db.beginTransaction()
                    // Locks on an interned string literal, so every block synchronizing on the
                    // same literal shares this lock.
                    synchronized("dbLock") {
                        // Old transits for this stop are cleared before the fresh ones are saved,
                        // so the list holds only the new set.
                        db.delete("transiti", "codice_palina=? AND azienda_palina = " + palina.getAzienda(), arrayOf(palina.getCodice().toString()))
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    // Saved with today's date in yyyyMMdd form.
                    TransitDao.saveTransiti(f.getActivity(), rispostaDati2.linee, palina, DateUtils.formatNow("yyyyMMdd"))
                    val linee2 = TransitDao.getLineeDiPalina(f.getActivity(), palina)
                    f.showTransits(linee2, palina)
                }
            }
            2 -> {
                val f2 = ctx as WidgetCercaActivity
                if (handleResponse(result)) {
                    val rispostaDati3 = (result.body() as ApiResponse).rispostaDati
                    if (rispostaDati3 == null) {
                        val s2 = f2.logTag
                        // Predictions are still spoken with true when the response carries no
                        // data.
                        f2.speakPredictions(true)
                        return
                    }
                    val previsioni = rispostaDati3.previsioni
                    // Predictions are stamped to the minute, yyyyMMddHHmm.
                    val date = DateUtils.formatNow("yyyyMMddHHmm")
                    TransitDao.savePrevisioni(f2, previsioni, pal as Palina, date)
                    val g = WidgetCercaActivity.STATE_IDLE
                    f2.speakPredictions(true)
                }
            }
            3 -> {
                val f3 = ctx as WidgetPreferitiActivity
                if (handleResponse(result)) {
                    val rispostaDati4 = (result.body() as ApiResponse).rispostaDati
                    val palinaAll = pal as Palina
                    if (rispostaDati4 == null) {
                        val s3 = f3.logTag
                        f3.speakStopPredictions(palinaAll, true)
                        return
                    }
                    val date2 = rispostaDati4.getPrevisioni()
                    val formatNow = DateUtils.formatNow("yyyyMMddHHmm")
                    TransitDao.savePrevisioni(f3, date2, palinaAll, formatNow)
                    val e = WidgetPreferitiActivity.STATE_IDLE
                    f3.speakStopPredictions(palinaAll, true)
                }
            }
            else -> {
                // Mode 4 and any other value: a toast is shown and the report screen closes, the
                // same as on failure.
                val dialogAll = pal as ProgressDialog?
                if (dialogAll != null && dialogAll.isShowing) {
                    dialogAll.dismiss()
                }
                val rba = ctx as ReportBusActivity
                android.widget.Toast.makeText(rba, rba.getString(2131952116), android.widget.Toast.LENGTH_LONG).show()
                rba.finish()
            }
        }
    }

    override fun onFailure(call: ApiCall<ApiResponse>, t: Throwable) {
        when (mode) {
            3 -> {
                super.onFailure(call, t)
                // A cancelled call reports nothing to the widget.
                if (!call.isCanceled()) {
                    val wpa = ctx as WidgetPreferitiActivity?
                    if (wpa != null) {
                        val e1 = WidgetPreferitiActivity.STATE_IDLE
                        wpa.speakStopPredictions(pal as Palina, false)
                    }
                }
            }
            1 -> {
                super.onFailure(call, t)
                if (call.isCanceled()) return
                val mf = ctx as MapFragment
                // Falls back to stored lines only while the fragment's activity exists and is
                // active.
                if (mf.getActivity() == null || !(mf.getActivity() as it.velbenor.lab.citybusnapoli.activity.BaseActivity).isActive) return
                val a = mf.getActivity()
                val palAll = pal as Palina
                val linee = TransitDao.getLineeDiPalina(a, palAll)
                mf.showTransits(linee, palAll)
            }
            2 -> {
                super.onFailure(call, t)
                if (call.isCanceled()) return
                val ca = ctx as WidgetCercaActivity?
                if (ca != null) {
                    val id = WidgetCercaActivity.STATE_IDLE
                    ca.speakPredictions(false)
                }
            }
            // Only the dialog is closed; no message is shown.
            0 -> {
                super.onFailure(call, t)
                val dialog0 = pal as ProgressDialog
                if (dialog0.isShowing) dialog0.dismiss()
            }
            else -> {
                super.onFailure(call, t)
                val dialogFail = pal as ProgressDialog
                if (dialogFail.isShowing) dialogFail.dismiss()
                val rba2 = ctx as ReportBusActivity
                android.widget.Toast.makeText(rba2, rba2.getString(2131952116), android.widget.Toast.LENGTH_LONG).show()
                rba2.finish()
            }
        }
    }
}
