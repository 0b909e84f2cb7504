/*
 * Renders the steps of one directions route as cards in a RecyclerView. Each card is a
 * ResultCardLayout that keeps references to its own inflated child views and is wrapped in a bare
 * StepViewHolder, so binding reads views straight off itemView. The first step carries the route's
 * radio button, which is wired through ItemClickListener to callback; later steps show a badge
 * instead. There is no constructor, so steps, selection, selectedIndex, selectedLabel and callback
 * must be assigned before the adapter is attached, since getItemCount calls steps.size().
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.ui.ChoiceClickListener;
import app.repo.TransitDao;
import app.util2.AppUtils;

import com.google.maps.model.DirectionsStep;
import com.google.maps.model.TravelMode;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.List;

public final class DirectionsStepAdapter extends RecyclerView.Adapter {

    public List steps;
    public ChoiceClickListener callback;
    public int selectedIndex;
    public String selectedLabel;
    public RouteAdapter selection;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ResultCardLayout resultCardLayout = new ResultCardLayout(context);
        LayoutInflater
                .from(context)
                .inflate(R.layout.grid_item_step, resultCardLayout);
        resultCardLayout.radioButton = resultCardLayout.findViewById(R.id.radioButton);
        resultCardLayout.actionButton = resultCardLayout.findViewById(R.id.actionButton);
        resultCardLayout.logoView = resultCardLayout.findViewById(R.id.logoImageView);
        resultCardLayout.badgeView = resultCardLayout.findViewById(R.id.imageView2);
        resultCardLayout.cardView = resultCardLayout.findViewById(R.id.transitRouteColor);
        resultCardLayout.titleView = resultCardLayout.findViewById(R.id.transitRouteTitle);
        return new StepViewHolder(resultCardLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultCardLayout layout = (ResultCardLayout) holder.itemView;
        DirectionsStep step = (DirectionsStep) steps.get(position);
        // Both branches set every one of the three visibilities because a recycled card keeps
        // whatever the previous step left.
        if (position == 0) {
            // The first step carries the radio button used to pick this route
            RouteAdapter selection = this.selection;
            int selectedIndex = this.selectedIndex;
            // Only the route whose selectedIndex matches selection.selected shows its radio button
            // checked.
            layout.radioButton.setChecked(selectedIndex == selection.selected);
            layout.radioButton.setVisibility(View.VISIBLE);
            layout.radioButton.setText(selectedLabel);
            layout.radioButton.setOnClickListener(new ItemClickListener(selection, selectedIndex, callback));
            layout.badgeView.setVisibility(View.GONE);
            layout.actionButton.setVisibility(View.VISIBLE);
        } else {
            layout.badgeView.setVisibility(View.VISIBLE);
            layout.actionButton.setVisibility(View.GONE);
            layout.radioButton.setVisibility(View.GONE);
        }
        TravelMode travelMode = step.travelMode;
        // Walking shows the logo and hides the line card; transit does the reverse and fills the
        // card with the line's short name. Other travel modes leave both views as the recycled
        // card had them.
        if (travelMode == TravelMode.WALKING) {
            layout.logoView.setVisibility(View.VISIBLE);
            layout.cardView.setVisibility(View.GONE);
        } else if (travelMode == TravelMode.TRANSIT) {
            layout.logoView.setVisibility(View.GONE);
            layout.cardView.setVisibility(View.VISIBLE);
            layout.titleView.setText(step.transitDetails.line.shortName);
            Context context = layout.getContext();
            // The line is looked up by short name. When no Linea matches, the text and card fall
            // back to the route_step_line and line_card_default colors.
            Linea linea = TransitDao.getLineaByNome(context, step.transitDetails.line.shortName);
            layout.titleView.setTextColor(linea != null ? AppUtils.getLineColorAlt(context, linea)
                    : ContextCompat.getColor(context, R.color.route_step_line));
            Context cardContext = layout.getContext();
            Linea cardLinea = TransitDao.getLineaByNome(cardContext, step.transitDetails.line.shortName);
            // The card background uses getLineColor while the title uses getLineColorAlt, giving
            // two colors for one line.
            layout.cardView.setCardBackgroundColor(cardLinea != null ? AppUtils.getLineColor(cardContext, cardLinea)
                    : ContextCompat.getColor(cardContext, R.color.line_card_default));
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

}
