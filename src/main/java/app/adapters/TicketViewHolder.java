/*
 * Holds one ticket row's two text views and gives the whole row a click handler.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.velbenor.lab.citybusnapoli.R;

public final class TicketViewHolder extends RecyclerView.ViewHolder {
    public final TicketAdapter adapter;
    public final TextView titleView;
    public final TextView subtitleView;

    public TicketViewHolder(final TicketAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        final TextView title = view.findViewById(R.id.tickets_row_title);
        // The PNR written by the adapter goes into the view with the time id, and the timestamp
        // goes into the view with the code id.
        titleView = view.findViewById(R.id.tickets_row_time);
        subtitleView = view.findViewById(R.id.tickets_row_codice);
        // The handler is built with this holder and mode 1.
        itemView.setOnClickListener(new SwitchClickListener(this, 1));
    }
}
