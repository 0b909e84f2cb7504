/*
 * Binds one row of the line list and handles its clicks. A row tap checks the line with TransitDao
 * and either shows a not-found toast or restarts MainActivity as a search for that line. The edit
 * icon and the header card hand their clicks to PopupMenuClickListener and SwitchClickListener,
 * each of which receives this holder.
 */
package app.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;

/**
 * One line card. A tap on the row opens the line search, the edit icon opens the popup menu, and
 * the company header card toggles the collapse.
 */
public final class LineCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Read at click time rather than bind time: onClick takes the line from adapter.lines at the
     * holder's current position.
     */
    public final LineAdapter adapter;
    public final CardView card;
    public final CardView colorCard;
    public final TextView lineName;
    public final TextView routeText;
    public final TextView description;
    public final ImageView editIcon;
    public final CardView iconCard;
    public final TextView title;
    public final ImageView lineIcon;
    public final ImageView favoriteButton;

    /**
     * Looks each view up once here, so binding a row only sets values. Taps on the edit icon and
     * the header card go to their own listeners and never reach onClick.
     */
    public LineCardViewHolder(LineAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this); // Set the OnClickListener to the entire view
        title = view.findViewById(R.id.title);
        lineName = view.findViewById(R.id.line_name);
        colorCard = view.findViewById(R.id.line_color_card);
        card = view.findViewById(R.id.card);
        iconCard = view.findViewById(R.id.icon_card);
        routeText = view.findViewById(R.id.route_text);
        description = view.findViewById(R.id.description);
        editIcon = view.findViewById(R.id.edit_icon);
        lineIcon = view.findViewById(R.id.line_icon);
        favoriteButton = view.findViewById(R.id.favorite_button);
        // Set click listener for the edit button
        editIcon.setOnClickListener(new PopupMenuClickListener(this));
        // Set up click listener for the company header card
        iconCard.setOnClickListener(new SwitchClickListener(this, 0));
    }

    // Click listener for the entire item
    @Override
    public final void onClick(View view) {
        LineAdapter adapter = this.adapter;
        // The list must hold Linea objects, and getAdapterPosition follows any moves made since
        // the row was bound.
        Linea linea = (Linea) adapter.lines.get(getAdapterPosition());
        Context context = view.getContext();
        // A line that TransitDao does not accept only shows a toast; nothing is launched.
        boolean lineaValida = TransitDao.isLineaValida(context, linea);
        if (!lineaValida) {
            Toast.makeText(view.getContext(), "Linea " + linea + " non trovata", Toast.LENGTH_LONG).show();
        } else {
            // Relaunches MainActivity as a search for the line name. CLEAR_TOP reuses an existing
            // MainActivity instead of stacking another one, and NEW_TASK lets the start work from
            // any context.
            Intent intent = new Intent(view.getContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_SEARCH);
            // The line's toString text is the search query, the same text the toast shows.
            intent.putExtra(SearchManager.QUERY, linea.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Enter and exit animations come from the two anim resources and are passed in as the
            // start options.
            Bundle options = ActivityOptionsCompat.makeCustomAnimation(view.getContext(), R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
            view.getContext().startActivity(intent, options);
        }
    }

}
