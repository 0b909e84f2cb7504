/*
 * Binds list rows in one of two layouts chosen by mode. Mode 0 shows Previsione arrivals, with
 * line and time in an LCD font and a time color set by occupancy. Any other mode shows Linea
 * entries as colored cards. mode is fixed per instance, so a recycled view's tag always holds the
 * holder type its branch expects.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Previsione;

import java.util.List;

public final class LineArrayAdapter extends ArrayAdapter {

    /**
     * 0 selects arrival rows; any other value selects line cards.
     */
    public final int mode;

    public LineArrayAdapter(Context context, int resource, List<?> objects, int mode) {
        super(context, resource, objects);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (mode) {
            case 0:
                ArrivalRowHolder itemHolder;
                if (view == null) {
                    // A theme value of 0 from getPrefInt picks the dark arrival layout, and any
                    // other value picks the light one. The choice happens only at inflation, so a
                    // recycled row keeps its original layout.
                    if (AppUtils.getPrefInt(getContext(), 0, getContext().getString(R.string.settings_theme_value)) == 0) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_dark_arrival, parent, false);
                    } else {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_light_arrival, parent, false);
                    }
                    itemHolder = new ArrivalRowHolder();
                    itemHolder.lineView = view.findViewById(R.id.minutesTextView);
                    itemHolder.timeView = view.findViewById(R.id.destinationTextView);
                    view.setTag(itemHolder);
                } else {
                    itemHolder = (ArrivalRowHolder) view.getTag();
                }
                // A null item skips binding, leaving whatever text the recycled row held.
                Previsione lineRecord = (Previsione) getItem(position);
                if (lineRecord != null) {
                    itemHolder.lineView.setText(lineRecord.getLinea());
                    itemHolder.timeView.setText(lineRecord.getTime());

                    // The font file is loaded from assets on every bind of an arrival row.
                    Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCDPHONE.ttf");
    
                    itemHolder.lineView.setTypeface(typeFace);
                    itemHolder.timeView.setTypeface(typeFace);

                    // The null test guards the unboxing in the comparison. Occupancy 1 gives
                    // fullstars; anything else, including null, gives ratingtxt.
                    if (lineRecord.getOccupazione() != null && lineRecord.getOccupazione() == 1) {
                        itemHolder.timeView.setTextColor(ContextCompat.getColor(itemHolder.timeView.getContext(), R.color.fullstars));
                    } else {
                        itemHolder.timeView.setTextColor(ContextCompat.getColor(itemHolder.timeView.getContext(), R.color.ratingtxt));
                    }
                }
                break;
            default:
                CardTextHolder colorTextHolder;
                if (view == null) {
                    view = LayoutInflater.from(getContext())
                            .inflate(R.layout.grid_item_route, parent, false);
                    colorTextHolder = new CardTextHolder();
                    colorTextHolder.labelView = view.findViewById(R.id.transitRouteTitle);
                    colorTextHolder.cardView = view.findViewById(R.id.transitRouteColor);
                    view.setTag(colorTextHolder);
                } else {
                    colorTextHolder = (CardTextHolder) view.getTag();
                }
                Linea linea = (Linea) getItem(position);
                if (linea != null) {
                    colorTextHolder.cardView.setVisibility(View.VISIBLE);
                    colorTextHolder.labelView.setText(linea.getNome());
    
                    // Text takes the alternate line color and the card background the main one.
                    colorTextHolder.labelView.setTextColor(AppUtils.getLineColorAlt(getContext(), linea));
                    colorTextHolder.cardView.setCardBackgroundColor(AppUtils.getLineColor(getContext(), linea));
                }
                break;
        }
        return view;
    }
}
