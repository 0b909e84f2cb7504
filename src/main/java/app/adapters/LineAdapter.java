/*
 * Binds Linea objects to line cards and groups consecutive rows by company. The first row of each
 * group shows a header with the company label and icon. The line card of every row whose company
 * is in collapsedCompanies is hidden. SwitchClickListener toggles those ids and rebinds the rows,
 * while LineMenuItemClickListener removes entries from lines. Each row is compared only with the
 * row before it, so a company's lines form a single group only when they sit next to each other in
 * lines.
 */
package app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A simple data adapter for the card view
 */
public final class LineAdapter extends RecyclerView.Adapter {

    /**
     * In this mode every row shows its edit icon and hides the company header.
     * LineMenuItemClickListener also writes removals back to the stored favorites.
     */
    public static final int FAVORITES_MODE = 0;
    public final ArrayList lines;
    /**
     * Must not be null, because onBindViewHolder calls query.equals. An empty string disables
     * highlighting.
     */
    public final String query;
    /**
     * Company ids whose line cards are hidden. The set starts empty, so every company starts
     * expanded.
     */
    public final HashSet<Integer> collapsedCompanies;
    public final int mode;

    public LineAdapter(int mode, String query, ArrayList lines) {
        this.lines = lines;
        this.mode = mode;
        this.query = query;
        collapsedCompanies = new HashSet<>();
    }

    @Override
    public final int getItemCount() {
        return lines.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int pos) {
        LineCardViewHolder holder = (LineCardViewHolder) viewHolder;
        HashSet collapsedCompanies = this.collapsedCompanies;
        ArrayList data = this.lines;
        // Shows a header at position 0 or where the company id differs from the previous row. For
        // example, companies [3, 3, 5] get headers at positions 0 and 2.
        if (pos == 0 || ((Linea) data.get(pos)).getAzienda() != ((Linea) data.get(pos - 1)).getAzienda()) {
            holder.title.setText(((Linea) data.get(pos)).getAziendaLabel());
            int icon = ((Linea) data.get(pos)).getAziendaIconResId();
            holder.lineIcon.setImageResource(icon);
            holder.iconCard.setVisibility(View.VISIBLE);
            // The header button icon follows the collapse state: ic_star while the company is
            // collapsed, ic_expand otherwise.
            if (collapsedCompanies.contains(Integer.valueOf(((Linea) data.get(pos)).getAzienda())))
                holder.favoriteButton.setImageResource(R.drawable.ic_star);
            else
                holder.favoriteButton.setImageResource(R.drawable.ic_expand);
        } else {
            holder.iconCard.setVisibility(View.GONE);
        }
        // Only the line card is hidden here. The header visibility set above is left as it is.
        if (collapsedCompanies.contains(Integer.valueOf(((Linea) data.get(pos)).getAzienda())))
            holder.card.setVisibility(View.GONE);
        else {
            holder.card.setVisibility(View.VISIBLE);
            String name = ((Linea) data.get(pos)).getNome();
            holder.lineName.setText(name);
            TextView lineName = holder.lineName;
            Context context = lineName.getContext();
            int color = AppUtils.getLineColorAlt(context, (Linea) data.get(pos));
            lineName.setTextColor(color);
            CardView colorCard = holder.colorCard;
            Context cardContext = colorCard.getContext();
            color = AppUtils.getLineColor(cardContext, (Linea) data.get(pos));
            colorCard.setCardBackgroundColor(color);
            CharSequence partenza = new SpannableStringBuilder(((Linea) data.get(pos)).getPartenza());
            CharSequence arrivo = new SpannableStringBuilder(((Linea) data.get(pos)).getArrivo());
            // The separator is dropped when either end is empty. For example, departure "Centro"
            // with an empty arrival shows just "Centro".
            CharSequence separator = new SpannableStringBuilder(" - ");
            if (partenza.length() == 0 || arrivo.length() == 0)
                separator = new SpannableStringBuilder("");
            int highlightColor = ContextCompat.getColor(holder.routeText.getContext(), R.color.highlighted_text);
            BackgroundColorSpan highlightSpan = new BackgroundColorSpan(highlightColor);
            String query = this.query;
            // Highlights the first query.length() characters of an end only when that end starts
            // with the query, matching case. For example, query "Pia" highlights "Pia" in
            // "Piazza", but not in "piazza".
            if (!query.equals("")) {
                if (((Linea) data.get(pos)).getPartenza().startsWith(query))
                    ((Spannable) partenza).setSpan(highlightSpan, 0, query.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (((Linea) data.get(pos)).getArrivo().startsWith(query))
                    ((Spannable) arrivo).setSpan(highlightSpan, 0, query.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // TextUtils.concat keeps the spans of its parts, so the highlights survive into the
            // combined text.
            holder.routeText.setText((Spanned) TextUtils.concat(partenza, separator, arrivo));
            TextView routeText = holder.routeText;
            routeText.setSelected(true);
            String tratta = ((Linea) data.get(pos)).getTratta();
            TextView description = holder.description;
            // The description is shown only when tratta is non-null, non-empty, and differs from
            // the displayed route text ignoring case. For example, "Centro - Porto" is hidden when
            // the route reads "centro - porto".
            if (tratta != null) {
                tratta = ((Linea) data.get(pos)).getTratta();
                if (!tratta.equals("")) {
                    String descriptionTrattaLowerCase = ((Linea) data.get(pos)).getTratta().toLowerCase();
                    String routeTextLowerCase = routeText.getText().toString().toLowerCase();
                    if (!descriptionTrattaLowerCase.equals(routeTextLowerCase)) {
                        description.setVisibility(View.VISIBLE);
                        String descriptionTratta = ((Linea) data.get(pos)).getTratta();
                        description.setText(descriptionTratta);
                        description.setSelected(true);
                    } else
                        description.setVisibility(View.GONE);
                } else
                    description.setVisibility(View.GONE);
            } else
                description.setVisibility(View.GONE);
            // Favorites mode hides the header even on the first row of a company, overriding the
            // visibility set earlier in this method.
            if (mode == FAVORITES_MODE) {
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.iconCard.setVisibility(View.GONE);
            } else
                holder.editIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_card, parent, false);
        // The holder keeps this adapter, so its click listeners can reach lines, mode and
        // collapsedCompanies.
        return new LineCardViewHolder(this, view);
    }
}
