/*
 * Receives the result of one of two line requests, chosen by kind: kind 1 names the request
 * "CaricaEsercizioLinea", any other value "CaricaPercorsoLinea". For kind 0 it removes duplicate
 * stops from the returned route, replaces the stored rows for the line in the "percorso" table and
 * draws the route from storage. Every other kind goes to the default branch, which shows the
 * vehicle count and alert level in the activity and RoutePanel. On failure, kind 0 falls back to
 * the stored route under the same conditions as a rejected response.
 */
package app.bus.ui;

import retrofit2.Call;
import retrofit2.Response;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;

import app.util2.AppUtils;
import app.repo.DatabaseHelper;
import app.repo.TransitDao;
import dates.DateUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Percorso;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.Risposta_dati;
import app.route.ui.RoutePanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LineRouteCallback extends ApiCallback {
    public final int kind;
    public final MapFragment fragment;
    public final Linea line;

    public LineRouteCallback(MapFragment fragment, FragmentActivity fragmentActivity, Linea line, int kind) {
        // The second argument is the request name passed to ApiCallback.
        super(fragmentActivity, kind == 1 ? "CaricaEsercizioLinea" : "CaricaPercorsoLinea");
        this.kind = kind;
        this.fragment = fragment;
        this.line = line;
    }

    @Override
    public final void onResponse(Call apiCall, Response apiResult) {
        switch (this.kind) {
            case 0:
                if (handleResponse(apiResult)) {
                    // With no data in the body, the route already stored for the line, if any, is
                    // drawn.
                    if (((ApiResponse) apiResult.body()).getRispostaDati() == null) {
                        if (TransitDao.hasPercorso(this.line)) {
                            this.fragment.drawLineRoute();
                            return;
                        }
                        return;
                    }
                    // Keep a single stop per id and direction, the one with the highest order
                    ArrayList stops = new ArrayList();
                    // The label lets a duplicate skip the add below. Example: id A with verso 1 at
                    // ord 3 and then at ord 5 leaves only the ord 5 entry; with equal ord the
                    // first one is kept. Leaving the inner loop right after remove() keeps the
                    // for-each from iterating the changed list.
                    outer:
                    for (Percorso percorso : (List<Percorso>) ((ApiResponse) apiResult.body()).getRispostaDati().getPercorso()) {
                        for (Percorso kept : (ArrayList<Percorso>) stops) {
                            if (kept.getId().equals(percorso.getId()) && kept.getVerso().equals(percorso.getVerso())) {
                                if (kept.getOrd() < percorso.getOrd()) {
                                    stops.remove(kept);
                                    stops.add(percorso);
                                }
                                continue outer;
                            }
                        }
                        stops.add(percorso);
                    }
                    // An empty result leaves the stored route untouched instead of deleting it.
                    if (stops.size() > 0) {
                        Linea line = this.line;
                        String today = DateUtils.formatNow("yyyyMMdd");
                        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(null).getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        stops.size();
                        // Delete and inserts share one transaction, so the line's route is
                        // replaced as a whole; rows of other lines or companies are not touched.
                        writableDatabase.beginTransaction();
                        String[] whereArgs = {line.getNome(), String.valueOf(line.getAzienda())};
                        writableDatabase.delete("percorso", "nome_linea = ? AND azienda = ?", whereArgs);
                        Iterator iterator = stops.iterator();
                        while (iterator.hasNext()) {
                            Percorso stop = (Percorso) iterator.next();
                            // One ContentValues is reused for every stop and cleared after each
                            // insert, so no value carries over to the next row.
                            contentValues.put("nome_linea", line.getNome());
                            contentValues.put("codice_palina", stop.getCodice());
                            contentValues.put("nome_palina", stop.getNome());
                            contentValues.put("lat", stop.getLat());
                            contentValues.put("lon", stop.getLon());
                            contentValues.put("verso", stop.getVerso());
                            contentValues.put("ord", stop.getOrd());
                            // last_update holds the current date as yyyyMMdd.
                            contentValues.put("last_update", today);
                            contentValues.put("azienda", line.getAzienda());
                            contentValues.put("classe", line.getClasse());
                            contentValues.put("tipo", line.getTipo());
                            synchronized ("dbLock") {
                                writableDatabase.insert("percorso", null, contentValues);
                                contentValues.clear();
                            }
                        }
                        writableDatabase.setTransactionSuccessful();
                        writableDatabase.endTransaction();
                    }
                    // The route is drawn only if stored stops exist for the line.
                    if (TransitDao.hasPercorso(this.line)) {
                        this.fragment.drawLineRoute();
                        return;
                    }
                    return;
                }
                // When handleResponse rejects the response, the stored route is drawn only if the
                // activity is still attached and marked active.
                if (this.fragment.getActivity() != null && ((BaseActivity) this.fragment.getActivity()).isActive) {
                    if (TransitDao.hasPercorso(this.line)) {
                        this.fragment.drawLineRoute();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (handleResponse(apiResult)) {
                    ApiResponse apiResponse = (ApiResponse) apiResult.body();
                    Risposta_dati rispostaDati = apiResponse.getRispostaDati();
                    if (rispostaDati == null) {
                        return;
                    }
                    // A negative vehicle count is ignored and leaves the panel unchanged, alerts
                    // included.
                    if (apiResponse.getRispostaDati().getVetture().intValue() < 0) {
                        return;
                    }
                    RoutePanel panel = this.fragment.routePanel;
                    int vetture = apiResponse.getRispostaDati().getVetture();
                    MainActivity activity = panel.activity;
                    if (activity != null && vetture >= 0) {
                        // The vehicle bar is updated only when the line saved as current in
                        // preferences equals this callback's line, so a late reply for a line no
                        // longer selected doesn't overwrite it.
                        Linea linea = (Linea) AppUtils.getPrefObject(activity, activity.getString(R.string.pref_key_current_line), Linea.class);
                        if (linea != null && linea.equals(this.line)) {
                            activity.vehicleCountText.setText("" + vetture);
                            activity.vehicleIcon.setImageResource(AppUtils.getTypeIcon(linea.getClasse()));
                            activity.vehicleIcon.setColorFilter(AppUtils.getLineColor(activity, linea).intValue());
                            activity.vehicleCountText.setTextColor(AppUtils.getLineColor(activity, linea).intValue());
                            // The bar background uses a different colour lookup, keyed by company
                            // and class, from the icon and text.
                            activity.vehicleBar.setBackgroundColor(AppUtils.resolveLineColorAlt(activity, linea.getAzienda(), linea.getClasse()));
                            activity.vehicleBar.setVisibility(View.VISIBLE);
                        }
                    }
                    Integer alert = apiResponse.getRispostaDati().getAlert();
                    View firstAlertView = panel.firstAlertView;
                    // Both alert views are hidden first, so after the show step below at most one
                    // of them is visible.
                    int visibility = firstAlertView.getVisibility();
                    Animation hideAnimation = panel.hideAnimation;
                    if (visibility == View.VISIBLE) {
                        firstAlertView.startAnimation(hideAnimation);
                        firstAlertView.setVisibility(View.GONE);
                    }
                    View secondAlertView = panel.secondAlertView;
                    if (secondAlertView.getVisibility() == View.VISIBLE) {
                        secondAlertView.startAnimation(hideAnimation);
                        secondAlertView.setVisibility(View.GONE);
                    }
                    // Alert 1 shows the first view and alert 2 the second; null or any other value
                    // leaves both hidden.
                    if (alert != null) {
                        int alertValue = alert;
                        Animation showAnimation = panel.showAnimation;
                        if (alertValue != 1) {
                            if (alertValue == 2) {
                                secondAlertView.startAnimation(showAnimation);
                                secondAlertView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            firstAlertView.startAnimation(showAnimation);
                            firstAlertView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return;
        }
    }

    @Override
    public void onFailure(Call apiCall, Throwable t) {
        switch (this.kind) {
            case 0:
                super.onFailure(apiCall, t);
                // Falls back to the stored route only when the call is not cancelled and the activity
                // is attached and active.
                if (!apiCall.isCanceled() && this.fragment.getActivity() != null && ((BaseActivity) this.fragment.getActivity()).isActive) {
                    if (TransitDao.hasPercorso(this.line)) {
                        this.fragment.drawLineRoute();
                        return;
                    }
                    return;
                }
                return;
            default:
                // For the other kinds a failure is left to ApiCallback alone.
                super.onFailure(apiCall, t);
                return;
        }
    }
}
