/*
 * Runs one of several click actions chosen by the integer kind, casting the stored owner and
 * target objects to the types that action needs. The three-argument constructor lets callers pick
 * any kind. The Context/Intent constructor fixes kind 6, which falls into the default branch and
 * starts the stored intent. Kinds 1 and 3 open navigation to a map marker, 2 dials a shop, 4
 * checks a bus report form and sends a request, 5 sends a ticket activation request, and 0 updates
 * the drawer selection. The casts are unchecked, so a kind paired with the wrong objects fails
 * with ClassCastException only when the view is clicked.
 */
package app.adapters;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.bus.ui.BusApiCallback;
import intents.IntentHelper;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MapMarkerClickListener;
import it.velbenor.lab.citybusnapoli.activity.ParkingsActivity;
import it.velbenor.lab.citybusnapoli.activity.PointOfSalesActivity;
import it.velbenor.lab.citybusnapoli.activity.ReportBusActivity;
import it.velbenor.lab.citybusnapoli.activity.TicketActivity;
import it.velbenor.lab.citybusnapoli.activity.TicketRequestCallback;
import it.velbenor.lab.citybusnapoli.dao.Esercente;
import it.velbenor.lab.citybusnapoli.dao.Ticket;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 0: DrawerItemViewHolder
 * 1: ParkingsActivity
 * 2: PointOfSalesActivity call
 * 3: PointOfSalesActivity nav
 * 4: ReportBusActivity
 * 5: TicketActivity
 * 6: DeferredLifecycleHelper
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the switch branch. Any value other than 0 to 5 takes the default branch, which
     * expects a Context in target and an Intent in owner.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public ActionClickListener(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    /**
     * Stores the context in target and the intent in owner. The default branch of onClick reads
     * them back in exactly that arrangement.
     */
    public ActionClickListener(@NonNull Context context, @NonNull Intent intent) {
        this.kind = 6;
        this.target = context;
        this.owner = intent;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default: {
                try {
                    Context context = (Context) target;
                    Intent intent = (Intent) owner;
                    // Only ActivityNotFoundException is caught. When no activity handles the
                    // intent, the error is logged and the click does nothing.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", e);
                }
                break;
            }
            case 5: {
                // Check the ticket
                String token = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Ticket ticket = (Ticket) target;
                String pnr = ticket.getPnr();
                TicketActivity activity = (TicketActivity) owner;
                // Sends the signed-in user's id and the ticket's pnr. The request runs
                // asynchronously through enqueue, and the progress dialog shown below stays up
                // while it is pending.
                Call<ApiResponse> call = PaymentAPI.getApi().activateTicket(token, pnr, 0);
                ProgressDialog progressDialog = DialogUtils.showProgress(activity, activity.getString(R.string.checking));
                call.enqueue(new TicketRequestCallback(activity, activity, progressDialog, 0));
                break;
            }
            case 4: {
                // Report a bus state
                ReportBusActivity activity = (ReportBusActivity) owner;
                ArrayList list = (ArrayList) target;
                // Clears errors from an earlier attempt first, so a field that is now valid does
                // not keep a stale error.
                activity.lineaField.setError(null);
                activity.descriptionField.setError(null);
                // The description is checked before the stop, so one click shows at most one field
                // error. Returning early here means no request is sent.
                if (activity.descriptionField.getText().toString().trim().equals("")) {
                    activity.descriptionField.setError(activity.getString(R.string.select_route));
                    return;
                }
                String name = activity.lineaField.getText().toString().trim();
                // The match is exact and case-sensitive on the trimmed text. For example,
                // "Garibaldi " matches a list entry "Garibaldi", but "garibaldi" does not.
                if (!list.contains(name)) { // Check if the stop exists
                    activity.lineaField.setError(activity.getString(R.string.warn_not_exists));
                    return;
                }
                // The description field supplies the line argument and the linea field supplies
                // the stop argument of getVnvLines.
                String line = activity.descriptionField.getText().toString().trim();
                String stop = activity.lineaField.getText().toString().trim();
                // The call is kept in activity.apiCall, so it stays reachable after this method
                // returns.
                activity.apiCall = RestAPI.getApi().getVnvLines(line, stop);
                ProgressDialog progressDialog = DialogUtils.showProgress(activity, activity.getString(R.string.progress_dialog_message));
                activity.apiCall.enqueue(new BusApiCallback(activity, activity, progressDialog));
                break;
            }
            case 3: {
                // Open the navigation app
                Marker marker = (Marker) target;
                // Builds a walking navigation URI (mode=w) from the marker position, for example
                // q=40.85,14.27. Case 1 builds the same URI without a mode.
                Uri gmmIntentUri = Uri.parse("google.navigation:mode=w&q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to the Google Maps app. If that app is absent,
                // startActivity throws ActivityNotFoundException, which only the default branch
                // catches.
                mapIntent.setPackage("com.google.android.apps.maps");
                PointOfSalesActivity activity = (PointOfSalesActivity) ((MapMarkerClickListener) owner).activity;
                activity.startActivity(mapIntent);
                break;
            }
            case 2: {
                // Call the shop
                Esercente esercente = (Esercente) target;
                PointOfSalesActivity activity = (PointOfSalesActivity) ((MapMarkerClickListener) owner).activity;
                // The phone value is converted with toString before IntentHelper receives it.
                IntentHelper.dialNumber(activity, esercente.getTelefono().toString());
                break;
            }
            case 1: {
                // Open the navigation app
                Marker marker = (Marker) target;
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                ParkingsActivity activity = (ParkingsActivity) ((MapMarkerClickListener) owner).activity;
                activity.startActivity(mapIntent);
                break;
            }
            case 0: {
                // Handle navigation drawer item selection
                DrawerItemViewHolder holder = (DrawerItemViewHolder) target;
                int position = holder.getAdapterPosition();
                NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) owner;
                // Only position 0 moves the highlighted row. Other positions still notify the
                // fragment below but leave selectedView unchanged.
                if (position == 0) {
                    // Deselects the previous row before recording the new one, so at most one
                    // drawer row shows as selected.
                    if (adapter.selectedView != null)
                        adapter.selectedView.setSelected(false);
                    adapter.selectedPosition = holder.getAdapterPosition();
                    view.setSelected(true);
                    adapter.selectedView = view;
                }
                // The fragment may be unset, and in that case the click only updates the
                // selection.
                if (adapter.fragment != null)
                    adapter.fragment.onNavigationDrawerItemSelected(holder.getAdapterPosition());
                break;
            }
        }
    }

}
