package it.velbenor.lab.citybusnapoli.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;

/**
 * Base for API callbacks. handleResponse returns true only for an active activity (or a service), a status of
 * exactly 200 and an error code other than 600 or 607.
 */
public abstract class ApiCallback implements Callback<ApiResponse> {
    private Context context;
    private String tag;

    public ApiCallback(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        // A null tag falls back to a default log tag.
        if (tag == null) {
            this.tag = "ApiCallback";
        }
    }

    public final boolean handleResponse(Response apiResult) {
        // A null context or an inactive activity yields false, and the response is dropped. A
        // context that is no BaseActivity (a service) counts as active.
        if (this.context != null && (!(this.context instanceof BaseActivity) || ((BaseActivity) this.context).isActive)) {
            // Any value other than exactly 200 is rejected, so other 2xx codes also count as
            // failures.
            if (apiResult.code() != 200) {
                Log.e(this.tag, "Errore HTTP " + apiResult.code());
                return false;
            }
            // A service can show no dialog: it only drops the 600 and 607 replies.
            if (!(this.context instanceof BaseActivity)) {
                return ((ApiResponse) apiResult.body()).getErrore() != 600 && ((ApiResponse) apiResult.body()).getErrore() != 607;
            }
            // 600: the dialog sends the user to the date settings and closes the activity
            if (((ApiResponse) apiResult.body()).getErrore() == 600) {
                Log.e(this.tag, "Errore API");
                ((BaseActivity) this.context).isActive = false;
                DialogUtils.showDialog(this.context, this.context.getString(R.string.api_errore_600_titolo), this.context.getString(R.string.api_errore_600_desc), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // If no date settings screen exists, the error is ignored and the activity
                        // still finishes.
                        try {
                            context.startActivity(new Intent("android.settings.DATE_SETTINGS"));
                        } catch (Exception e) {
                        }
                        ((BaseActivity) context).finish();
                    }
                }, false);
                return false;
            // 607: the client must be updated from the store
            } else if (((ApiResponse) apiResult.body()).getErrore() == 607) {
                Log.e(this.tag, "Aggiornamento client necessario");
                ((BaseActivity) this.context).isActive = false;
                DialogUtils.showDialog(this.context, this.context.getString(R.string.api_errore_607_titolo), this.context.getString(R.string.api_errore_607_desc), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // Uses the store app URI first and falls back to the web page when no
                            // app handles it.
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=it.velbenor.lab.citybusnapoli")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=it.velbenor.lab.citybusnapoli")));
                        }
                        ((BaseActivity) context).finish();
                    }
                }, false);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFailure(Call<ApiResponse> apiCall, Throwable t) {
        // Transport failures are only logged. Subclasses get no other signal unless they override
        // this.
        Log.e(this.tag, "Errore HTTP: " + t.getMessage());
    }
}
