/*
 * Builds one page of the route steps pager from a directions step. It inflates a step row, sets
 * which navigation images show, shows either the transit line card or the travel-mode icon, writes
 * the "step n of count" label and the HTML instructions, then inserts the page into the panel's
 * pager adapter at its index. Index 0 first replaces the adapter with a new empty one, so the step
 * at index 0 must run before the rest of a route, or the other pages land in the discarded
 * adapter.
 */
package app.route.ui;

import app.adapters.ViewListPagerAdapter;
import app.repo.TransitDao;
import app.util2.AppUtils;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.maps.model.DirectionsStep;
import com.google.maps.model.TravelMode;

import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.R;

public final class StepRowBuilder
        implements Runnable {
    /**
     * Zero-based position of this step; count is the total number of steps in the route.
     */
    public final int index;
    public final RoutePanel panel;
    public final DirectionsStep step;
    public final int count;

    public StepRowBuilder(RoutePanel panel, int index, DirectionsStep step, int count) {
        this.panel = panel;
        this.index = index;
        this.step = step;
        this.count = count;
    }

    @Override
    public final void run() {
        RoutePanel panel = this.panel;
        int index = this.index;
        if (index == 0) {
            panel.pagerAdapter = new ViewListPagerAdapter();
        }
        String tag = panel.tag;
        String instructions = this.step.htmlInstructions;
        // Inflated with no parent, because the page is added later to the pager adapter's view
        // list.
        LinearLayout page = (LinearLayout)panel.activity.getLayoutInflater().inflate(R.layout.item_route_step, null);
        if (panel.compact) {
            ((ImageView)page.findViewById(R.id.image_step_previous)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)page.findViewById(R.id.image_step_previous)).setVisibility(View.INVISIBLE);
        }
        ((ImageView)page.findViewById(R.id.image_step_previous)).setOnClickListener(new SwitchItem(this, 0));
        // On the first step this image is hidden with INVISIBLE, which keeps its space so the
        // row layout does not shift. It shows on every other step.
        if (index == 0) {
            ((ImageView)page.findViewById(R.id.image_step_back)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)page.findViewById(R.id.image_step_back)).setVisibility(View.VISIBLE);
        }
        // The last step, index count minus 1, hides its next image; for example, with 4 steps that
        // is index 3. INVISIBLE keeps its space, as on the first step.
        int count = this.count;
        if (index == count - 1) {
            ((ImageView)page.findViewById(R.id.image_step_next)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)page.findViewById(R.id.image_step_next)).setVisibility(View.VISIBLE);
        }
        ((ImageView)page.findViewById(R.id.image_step_next)).setOnClickListener(new SwitchItem(this, 1));
        // A step without transitDetails shows no line card and shows the mode icon
        // instead. A transit step does the reverse and shows the line name.
        if (this.step.transitDetails == null) {
            ((CardView)page.findViewById(R.id.card_step_line)).setVisibility(View.GONE);
            ((ImageView)page.findViewById(R.id.image_step_mode)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)page.findViewById(R.id.image_step_mode)).setVisibility(View.GONE);
            ((TextView)page.findViewById(R.id.text_step_line)).setText(this.step.transitDetails.line.shortName);
            // The text color comes from the stored line with this short name, or a default color
            // when no stored line matches.
            TextView lineText = page.findViewById(R.id.text_step_line);
            MainActivity mainActivity = panel.activity;
            Linea linea = TransitDao.getLineaByNome(mainActivity, this.step.transitDetails.line.shortName);
            lineText.setTextColor((linea != null ? AppUtils.getLineColorAlt(mainActivity, linea)
                    : Integer.valueOf(ContextCompat.getColor(mainActivity, R.color.route_step_line))).intValue());
            // The card background is chosen the same way, with its own lookup and its own default
            // color.
            CardView lineCard = page.findViewById(R.id.card_step_line);
            MainActivity cardActivity = panel.activity;
            Linea cardLinea = TransitDao.getLineaByNome(cardActivity, this.step.transitDetails.line.shortName);
            lineCard.setCardBackgroundColor((cardLinea != null ? AppUtils.getLineColor(cardActivity, cardLinea)
                    : Integer.valueOf(ContextCompat.getColor(cardActivity, R.color.line_card_default))).intValue());
        }
        ((TextView)page.findViewById(R.id.text_step_count)).setText(panel.activity.getString(R.string.step) + (index + 1) + panel.activity.getString(R.string.step_of) + count);
        ((TextView)page.findViewById(R.id.text_step_instructions)).setText(Html.fromHtml(instructions != null ? instructions : ""));
        // Only WALKING and TRANSIT set an icon; other modes keep the layout's own image.
        TravelMode travelMode = this.step.travelMode;
        if (travelMode == TravelMode.WALKING) {
            ((ImageView)page.findViewById(R.id.image_step_mode)).setImageResource(R.drawable.ic_route_walk);
        } else if (travelMode == TravelMode.TRANSIT) {
            ((ImageView)page.findViewById(R.id.image_step_mode)).setImageResource(R.drawable.ic_route_transit);
        }
        // Inserted at the step's index, so page order follows step order.
        panel.pagerAdapter.views.add(index, page);
    }
}
