/*
 * Handles a tap on one of the lines listed for a stop on the map. It sets the route panel mode,
 * loads the chosen line and then shows the stop's details. The details need a marker, so one is
 * built for the stop and removed as soon as showStopDetails returns, leaving no extra marker on
 * the map. position indexes the lines list given by the caller.
 */
package app.bus.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;

import java.util.ArrayList;

public final class StopLineClickListener implements AdapterView.OnItemClickListener {
    public final MapFragment fragment;
    public final ArrayList lines;
    public final Palina stop;

    public StopLineClickListener(MapFragment fragment, ArrayList lines, Palina stop) {
        this.fragment = fragment;
        this.lines = lines;
        this.stop = stop;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        MapFragment fragment = this.fragment;
        this.lines.toString();
        ((Linea) this.lines.get(position)).getClass();
        fragment.routePanel.persistMode(5, null, false);
        if (this.lines.get(position) != null) {
            // The line loads before the stop details are shown, with null for its two optional
            // arguments and false for the flag.
            fragment.loadLine((Linea) this.lines.get(position), null, null, false);
        }
        Palina stop = this.stop;
        IconGenerator iconGenerator = new IconGenerator(fragment.getActivity());
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        // The marker icon is drawn from the text_in_marker layout, and the background is set to
        // null.
        iconGenerator.setContentView(inflater.inflate(R.layout.text_in_marker, null));
        iconGenerator.setBackground(null);
        GoogleMap map = fragment.googleMap;
        // Temporary marker for the stop, removed right after its details are shown
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(stop.toString());
        fragment.getActivity();
        // The snippet holds the stop type's icon value from AppUtils.getTypeIcon, as text.
        markerOptions.snippet("" + AppUtils.getTypeIcon(stop.getTipo()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        // An anchor of 0.5, 0.5 centres the icon on the stop's position.
        markerOptions.anchor(0.5f,
                0.5f);
        markerOptions.position(stop.getPosition());
        Marker marker = map.addMarker(markerOptions);
        fragment.showStopDetails(marker, false);
        marker.remove();
    }
}
