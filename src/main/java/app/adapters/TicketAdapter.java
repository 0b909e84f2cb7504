/*
 * Binds a list of tickets to rows showing each ticket's PNR and formatted timestamp. The list and
 * the activity are public fields that the caller must set before the list is displayed.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Ticket;

import java.util.List;

public final class TicketAdapter extends RecyclerView.Adapter {
    public List tickets;
    public FragmentActivity activity;

    @Override
    public final int getItemCount() {
        // Reads tickets directly, so it must be set before the RecyclerView first asks for a
        // count.
        return tickets.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Ticket ticket = (Ticket) tickets.get(position);
        // A null entry is skipped, leaving a recycled row with its previous text.
        if (ticket != null) {
            final TicketViewHolder ticketHolder = (TicketViewHolder) holder;
            ticketHolder.titleView.setText(ticket.getPnr());
            ticketHolder.subtitleView.setText(ticket.getFormattedTimestamp());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_row, parent, false);
        // The holder receives this adapter so its click handler can reach back to it.
        final TicketViewHolder holder = new TicketViewHolder(this, rootView);
        return holder;
    }
}
