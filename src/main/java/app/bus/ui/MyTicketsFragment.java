/*
 * Shows the signed-in user's tickets. onCreateView inflates the layout, keeps the list, progress
 * bar and message views, and starts the ticket request for the current user's uid. The
 * asynchronous answer goes to TicketCallback. The views are public fields and setLoading is
 * public, so code holding the fragment can switch what is shown.
 */
package app.bus.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;

public class MyTicketsFragment extends Fragment {

    /**
     * Null until onCreateView assigns them, so setLoading must not run before the view exists.
     */
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView messageView;

    /**
     * Loading shows only the progress bar. Clearing it hides the bar but leaves the list and the
     * message hidden, so the caller must reveal whichever fits the result.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_payment2, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewTickets);
        progressBar = view.findViewById(R.id.progressBar);
        messageView = view.findViewById(R.id.textViewMessage);

        // Requires a signed-in user: getCurrentUser is read without a null check, and its uid keys
        // the request.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //request tickets from API
        retrofit2.Call<ApiResponse> call = PaymentAPI.getApi().getMyTickets(uid, 0);
        // Set before the call is enqueued, so the callback always finds the loading state in
        // place.
        setLoading(true);
        // Retrofit runs the request in the background and answers later; the callback receives
        // this fragment and its activity.
        call.enqueue(new TicketCallback(this, getActivity(), 1));

        // Returned at once, still in the loading state set above.
        return view;
    }
}
