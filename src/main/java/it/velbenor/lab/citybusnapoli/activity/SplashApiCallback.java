/*
 * Receives the result of one of the splash screen's two list downloads and turns it into a single
 * onLoadFinished report. The constructor picks the remote operation from the kind, and onFailure
 * and onResponse branch on the same kind. Failures and responses that handleResponse rejects
 * report false. Valid responses have their list saved through TransitDao before success is
 * reported. onLoadFinished is called statically with the stored activity, so kind and activity are
 * the callback's only state.
 */
package it.velbenor.lab.citybusnapoli.activity;

import retrofit2.Call;
import retrofit2.Response;

import android.widget.Toast;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

import app.repo.TransitDao;

/**
 * Splash data loader: kind 1 loads stops and kind 0 loads lines. Every path ends in exactly one
 * onLoadFinished call, with true on success and false on failure.
 */
public final class SplashApiCallback extends ApiCallback {

    public final int kind;
    public final SplashActivity activity;

    public SplashApiCallback(SplashActivity splashActivity, SplashActivity context, int kind) {
        // The operation name is chosen from the kind before the base class is built.
        super(context, kind == 1 ? "CaricaElencoPaline" : "CaricaElencoLinee");
        // The two SplashActivity arguments have separate roles: context goes only to the base
        // class, and splashActivity is kept for saving, the toast and the report.
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override // it.velbenor.lab.citybusnapoli.retrofit.ApiCallback
    public final void onFailure(Call call, Throwable t) {
        // Both kinds fail the same way: base handling runs first, then the splash is told that
        // loading failed.
        switch (this.kind) {
            case 0:
                super.onFailure(call, t);
                SplashActivity.onLoadFinished(this.activity, false);
                return;
            default:
                super.onFailure(call, t);
                SplashActivity.onLoadFinished(this.activity, false);
                return;
        }
    }

    @Override // it.velbenor.lab.citybusnapoli.retrofit.ApiCallback
    public final void onResponse(Call call, Response response) {
        // Kind 0 reads lines. Every other kind takes the default branch, which reads stops, and
        // kind 1 is one of them.
        switch (this.kind) {
            case 0:
                // A response rejected by handleResponse counts as a failure.
                if (!handleResponse(response)) {
                    SplashActivity.onLoadFinished(this.activity, false);
                    return;
                }
                // An empty list writes nothing but still reports success.
                if (((ApiResponse) response.body()).getRispostaDati().getLinee().size() > 0) {
                    // The activity is read once into a local and then serves as the context for
                    // both the save and the toast.
                    SplashActivity splashActivity = this.activity;
                    // Lines are saved before onLoadFinished, so the splash moves on with the data
                    // already stored.
                    TransitDao.saveLinee(splashActivity, ((ApiResponse) response.body()).getRispostaDati().getLinee());
                    // Only the line load shows a toast.
                    Toast.makeText(splashActivity, R.string.linee_aggiornate, Toast.LENGTH_SHORT).show();
                }
                // Both the saved and the empty case reach this line, so a response that
                // handleResponse accepts always ends in one true report.
                SplashActivity.onLoadFinished(this.activity, true);
                return;
            default:
                // This is the same rejection rule as kind 0: a response that handleResponse
                // rejects reports false before the body is read.
                if (!handleResponse(response)) {
                    SplashActivity.onLoadFinished(this.activity, false);
                    return;
                }
                if (((ApiResponse) response.body()).getRispostaDati().getPaline().size() > 0) {
                    // Stops are saved before onLoadFinished, as lines are in kind 0; an empty list
                    // writes nothing and still reports success.
                    TransitDao.savePaline(this.activity, ((ApiResponse) response.body()).getRispostaDati().getPaline());
                }
                SplashActivity.onLoadFinished(this.activity, true);
                return;
        }
    }
}
