/*
 * Retrofit callback for a ticket request started from TicketActivity. It closes the supplied
 * progress dialog, lets ApiCallback.handleResponse decide whether a response is processed, and
 * passes the ticket from the response body to TicketActivity.showTicketState. The mode field
 * selects one of two response paths: mode 0 uses the body's data directly, and any other mode
 * first checks that data for null. Failures in either mode run the parent handler, then close the
 * dialog and show a short server-error toast.
 */
package it.velbenor.lab.citybusnapoli.activity;

import retrofit2.Call;
import retrofit2.Response;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.retrofit.Risposta_dati;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

public final class TicketRequestCallback extends ApiCallback
{
    /**
     * 0 selects the branch without a null check on the response data, and any other value selects
     * the checked branch.
     */
    public final int mode;
    public final TicketActivity ticketActivity;
    public final ProgressDialog progressDialog;

    public TicketRequestCallback(TicketActivity ticketActivity, Context context, ProgressDialog progressDialog, final int mode)
    {
        // Passes the context and a fixed "TicketActivity" label to ApiCallback.
        super(context, "TicketActivity");

        this.mode = mode;
        this.ticketActivity = ticketActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onFailure(Call<ApiResponse> call, final Throwable t)
    {
        switch (this.mode)
        {
            case 0:
                // The parent failure handling runs first, before the dialog is closed and the
                // toast is shown.
                super.onFailure(call, t);

                // dismiss is called only while the dialog is visible.
                if (progressDialog.isShowing()) progressDialog.dismiss();

                Toast.makeText(ticketActivity, ticketActivity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();

                return;

            default:
                super.onFailure(call, t);

                if (progressDialog.isShowing()) progressDialog.dismiss();

                Toast.makeText(ticketActivity, ticketActivity.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();

                return;

        }
    }

    @Override
    public final void onResponse(Call<ApiResponse> call, final Response<ApiResponse> result)
    {
        switch (this.mode)
        {
            case 0:
                // Closed before the response is inspected, so it goes away whether or not the
                // response is usable.
                if (progressDialog.isShowing()) progressDialog.dismiss();

                // When handleResponse returns false, this branch does nothing further: no ticket,
                // no toast and the screen stays open.
                if (this.handleResponse(result))
                {
                    if (result.isSuccessful())
                    {
                        // Here the body and its data object are used directly. Only the default
                        // branch checks the data for null.
                        final Risposta_dati data = result.body().getRispostaDati();
                        TicketActivity.showTicketState(ticketActivity, data.getTicket());
                    }
                    else
                    {
                        // An unsuccessful HTTP status shows a long toast, then finish closes the
                        // ticket screen.
                        Toast.makeText(ticketActivity, ticketActivity.getString(R.string.alert_server_error) , Toast.LENGTH_LONG).show();
                        ticketActivity.finish();
                    }
                }

                return;

            default:
                if (progressDialog.isShowing()) progressDialog.dismiss();

                if (this.handleResponse(result))
                {
                    if (result.isSuccessful())
                    {
                        final ApiResponse apiResponse = result.body();
                        // When the body carries no data, nothing is shown and the activity stays
                        // open.
                        if (apiResponse.getRispostaDati() != null)
                        {
                            final Risposta_dati data = apiResponse.getRispostaDati();
                            TicketActivity.showTicketState(ticketActivity, data.getTicket());
                        }
                    }
                    else
                    {
                        Toast.makeText(ticketActivity, ticketActivity.getString(R.string.alert_server_error) , Toast.LENGTH_LONG).show();
                        ticketActivity.finish();
                    }
                }

                return;

        }
    }
}
