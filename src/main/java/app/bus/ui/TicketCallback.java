/*
 * Retrofit callback shared by two screens and chosen by kind: 0 for PaymentFragment's tariff
 * request, any other value for MyTicketsFragment's ticket list. Failures first run ApiCallback's
 * onFailure, and responses pass through handleResponse before any data is read. The payment branch
 * stores the price and reveals the purchase content. The ticket branch builds a TicketAdapter and
 * shows either the list or a message. The fragment has to be the type that matches kind, because
 * each branch casts it.
 */
package app.bus.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.TicketAdapter;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Call;

import cmp.util.CmpUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public final class TicketCallback extends ApiCallback {
    public final Fragment fragment;
    /**
     * Selects the branch in both callback methods and decides how fragment is cast.
     */
    public final int kind;

    public TicketCallback(Fragment fragment, FragmentActivity fragmentActivity, int kind) {
        super(fragmentActivity, "TicketActivity");
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // it.velbenor.lab.citybusnapoli.retrofit.ApiCallback
    public final void onFailure(Call apiCall, Throwable t) {
        switch (this.kind) {
            case 0:
                // After the base handling, the payment screen only hides its spinner, and the
                // purchase content stays invisible.
                super.onFailure(apiCall, t);
                ((PaymentFragment) this.fragment).progressBar.setVisibility(View.GONE);
                break;
            default:
                super.onFailure(apiCall, t);
                MyTicketsFragment myTicketsFragment = (MyTicketsFragment) this.fragment;
                // A failed ticket request clears the loading state and shows a short error toast.
                myTicketsFragment.setLoading(false);
                Toast.makeText(myTicketsFragment.getActivity(), R.string.errore_recupera_biglietti, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public final void onResponse(Call apiCall, Response apiResult) {
        Fragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                PaymentFragment paymentFragment = (PaymentFragment) fragment;
                paymentFragment.progressBar.setVisibility(View.GONE);
                // Both the base check and a 2xx HTTP status are needed before the body is read.
                // Otherwise the spinner is already hidden and the content stays invisible.
                if (handleResponse(apiResult) && apiResult.isSuccessful()) {
                    ApiResponse apiResponse = (ApiResponse) apiResult.body();
                    apiResponse.getRispostaDati().getTariffa().toString();
                    // The price arrives as a string, and an unparsable value throws
                    // NumberFormatException here. Example: "1.80" gives 1.8, and the initial total
                    // shows the price of one ticket.
                    paymentFragment.unitPrice = Double.parseDouble(apiResponse.getRispostaDati().getTariffa().getPrice());
                    paymentFragment.totalView.setText(paymentFragment.getString(R.string.total_txt, CmpUtils.formatNumber(paymentFragment.unitPrice)));
                    paymentFragment.content.setVisibility(View.VISIBLE);
                }
                break;
            default:
                MyTicketsFragment myTicketsFragment = (MyTicketsFragment) fragment;
                // Loading is cleared before the result is checked, so it ends on every response.
                myTicketsFragment.setLoading(false);
                if (handleResponse(apiResult)) {
                    ApiResponse ticketsResponse = (ApiResponse) apiResult.body();
                    if ("response:" + ticketsResponse.toString() != null) {
                        ticketsResponse.toString();
                    } else {
                        ((ResponseBody) apiResult.errorBody()).getClass();
                    }
                    // Only a 2xx status builds the list; any other status logs the HTTP code and
                    // leaves the views unchanged.
                    if (apiResult.isSuccessful()) {
                        List tickets = ticketsResponse.getRispostaDati().getTickets();
                        FragmentActivity activity = myTicketsFragment.getActivity();
                        TicketAdapter ticketAdapter = new TicketAdapter();
                        ticketAdapter.activity = activity;
                        // A missing ticket list becomes an empty one, so the size check below
                        // always has a list to read.
                        if (tickets != null) {
                            ticketAdapter.tickets = tickets;
                        } else {
                            ticketAdapter.tickets = new ArrayList();
                        }
                        myTicketsFragment.recyclerView.setAdapter(ticketAdapter);
                        // With no tickets the list is hidden and the message shown, otherwise the
                        // reverse; the spinner is hidden in both cases.
                        if (ticketAdapter.tickets.size() == 0) {
                            myTicketsFragment.recyclerView.setVisibility(View.GONE);
                            myTicketsFragment.progressBar.setVisibility(View.GONE);
                            myTicketsFragment.messageView.setVisibility(View.VISIBLE);
                        } else {
                            myTicketsFragment.recyclerView.setVisibility(View.VISIBLE);
                            myTicketsFragment.progressBar.setVisibility(View.GONE);
                            myTicketsFragment.messageView.setVisibility(View.GONE);
                        }
                    } else {
                        Log.e("getMyTickets", "response KO:" + apiResult.code());
                    }
                }
                break;
        }
    }
}
