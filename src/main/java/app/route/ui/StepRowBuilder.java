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

/**
 * Builds one pager page for step index of count and inserts it into the panel's adapter at
 * position index.
 */
public final class StepRowBuilder
        implements Runnable {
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
        // Step 0 starts a fresh adapter, so a new route drops the pages of the previous one. Later
        // steps add to that same adapter, so steps must run in index order starting at 0.
        if (index == 0) {
            panel.pagerAdapter = new ViewListPagerAdapter();
        }
        String tag = panel.tag;
        String instructions = this.step.htmlInstructions;
        LinearLayout page = (LinearLayout)panel.activity.getLayoutInflater().inflate(2131558629, null);
        if (panel.compact) {
            ((ImageView)page.findViewById(2131362247)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)page.findViewById(2131362247)).setVisibility(View.INVISIBLE);
        }
        ((ImageView)page.findViewById(2131362247)).setOnClickListener(new SwitchItem(this, 0));
        // On the first step this image is hidden with INVISIBLE, which keeps its space so the
        // row layout does not shift. It shows on every other step.
        if (index == 0) {
            ((ImageView)page.findViewById(2131362263)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)page.findViewById(2131362263)).setVisibility(View.VISIBLE);
        }
        int count = this.count;
        // The last step is index count - 1, so with count 5 that is index 4. With count 1 the
        // single step is both first and last, and both images are hidden.
        if (index == count - 1) {
            ((ImageView)page.findViewById(2131362260)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)page.findViewById(2131362260)).setVisibility(View.VISIBLE);
        }
        ((ImageView)page.findViewById(2131362260)).setOnClickListener(new SwitchItem(this, 1));
        // A step without transitDetails shows no line card and shows the mode icon
        // instead. A transit step does the reverse and shows the line name.
        if (this.step.transitDetails == null) {
            ((CardView)page.findViewById(2131362092)).setVisibility(View.GONE);
            ((ImageView)page.findViewById(2131362265)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView)page.findViewById(2131362265)).setVisibility(View.GONE);
            ((TextView)page.findViewById(2131362698)).setText(this.step.transitDetails.line.shortName);
            TextView lineText = page.findViewById(2131362698);
            MainActivity mainActivity = panel.activity;
            // If the line name is not found in local data, fixed color resources are used instead.
            // The lookup runs once for the text color and again for the card color.
            Linea linea = TransitDao.getLineaByNome(mainActivity, this.step.transitDetails.line.shortName);
            lineText.setTextColor((linea != null ? AppUtils.getLineColorAlt(mainActivity, linea)
                    : Integer.valueOf(ContextCompat.getColor(mainActivity, 2131099687))).intValue());
            CardView lineCard = page.findViewById(2131362092);
            MainActivity cardActivity = panel.activity;
            Linea cardLinea = TransitDao.getLineaByNome(cardActivity, this.step.transitDetails.line.shortName);
            lineCard.setCardBackgroundColor((cardLinea != null ? AppUtils.getLineColor(cardActivity, cardLinea)
                    : Integer.valueOf(ContextCompat.getColor(cardActivity, 2131100560))).intValue());
        }
        ((TextView)page.findViewById(2131362688)).setText(panel.activity.getString(2131952204) + (index + 1) + panel.activity.getString(2131952205) + count);
        ((TextView)page.findViewById(2131362662)).setText(Html.fromHtml(instructions != null ? instructions : ""));
        // Only WALKING and TRANSIT set an icon. Any other mode keeps whatever image the layout
        // defines.
        TravelMode travelMode = this.step.travelMode;
        if (travelMode == TravelMode.WALKING) {
            ((ImageView)page.findViewById(2131362265)).setImageResource(2131230996);
        } else if (travelMode == TravelMode.TRANSIT) {
            ((ImageView)page.findViewById(2131362265)).setImageResource(2131230987);
        }
        // The page is inserted at index rather than appended. Pages therefore stay in step order
        // only if steps 0 to index - 1 were already added.
        panel.pagerAdapter.views.add(index, page);
    }
}
