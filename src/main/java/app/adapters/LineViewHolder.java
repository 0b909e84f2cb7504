/*
 * Holds one line row of the company list and opens the main screen searching for that line when
 * the row is tapped. A line that TransitDao does not accept only shows a toast.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import app.repo.TransitDao;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;

public final class LineViewHolder extends ChildViewHolder implements View.OnClickListener {
    public final TextView nameView;
    public final CardView cardView;
    public final TextView routeView;
    public final TextView detailView;
    public final CompanyLineAdapter adapter;

    public LineViewHolder(final CompanyLineAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        // The whole row is clickable, not just the text.
        view.setOnClickListener(this);
        this.nameView = view.findViewById(R.id.line_row_name);
        this.cardView = view.findViewById(R.id.line_row_card);
        this.routeView = view.findViewById(R.id.line_row_code);
        this.detailView = view.findViewById(R.id.line_row_detail);
    }

    @Override
    public final void onClick(final View view) {
        // The adapter position indexes the adapter's flat list, so this cast holds only because
        // this holder is bound to line rows.
        final Linea linea = (Linea) this.adapter.getListItem(this.getAdapterPosition());
        if (!TransitDao.isLineaValida(view.getContext(), linea)) {
            // The line's toString form is shown in the message.
            Toast.makeText(view.getContext(), "Linea " + linea + " non trovata", Toast.LENGTH_LONG).show();
            return;
        }
        final Intent intent = new Intent(view.getContext(), MainActivity.class);
        // MainActivity receives this as a search, with the line's toString as the query.
        intent.setAction("android.intent.action.SEARCH");
        intent.putExtra("query", linea.toString());
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking a new search screen on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Supplies the enter and exit animations used for this transition.
        final Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(view.getContext(), R.anim.result_in, R.anim.map_out).toBundle();
        view.getContext().startActivity(intent, bundle);
    }
}
