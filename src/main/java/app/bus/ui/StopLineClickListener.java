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

/**
 * Tapping a line in a stop's list changes the sheet state, draws that line, and then shows the
 * stop's details again.
 */
public final class StopLineClickListener implements AdapterView.OnItemClickListener {
    public final MapFragment fragment;
    public final ArrayList lines;
    public final Palina stop;

    /**
     * lines must follow the same order as the rows shown, because the click position indexes it
     * directly.
     */
    public StopLineClickListener(MapFragment mapFragment, ArrayList arrayList, Palina palina) {
        this.fragment = mapFragment;
        this.lines = arrayList;
        this.stop = palina;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MapFragment mapFragment = this.fragment;
        String logTag = mapFragment.logTag;
        this.lines.toString();
        ((Linea) this.lines.get(i)).getClass();
        mapFragment.routePanel.persistMode(5, null, false);
        if (this.lines.get(i) != null) {
            mapFragment.loadLine((Linea) this.lines.get(i), null, null, false);
        }
        Palina palina = this.stop;
        // The marker icon is built from the text_in_marker layout with no background.
        IconGenerator iconGenerator = new IconGenerator(mapFragment.getActivity());
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(mapFragment.getActivity());
        iconGenerator.setContentView(layoutInflaterFrom.inflate(R.layout.text_in_marker, null));
        iconGenerator.setBackground(null);
        GoogleMap bottomSheetController = mapFragment.googleMap;
        // Temporary marker for the stop, removed right after its details are shown
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(palina.toString());
        mapFragment.getActivity();
        markerOptions.snippet("" + AppUtils.getTypeIcon(palina.getTipo()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        markerOptions.anchor(0.5f,
                0.5f);
        markerOptions.position(palina.getPosition());
        Marker marker = bottomSheetController.addMarker(markerOptions);
        // showStopDetails gets the marker before it is removed on the next line, so it must finish
        // with the marker within this call.
        mapFragment.showStopDetails(marker, false);
        marker.remove();
    }
}
