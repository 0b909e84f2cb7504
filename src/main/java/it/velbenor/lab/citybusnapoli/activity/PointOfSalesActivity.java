/*
 * Shows merchants from a bundled JSON list as markers on a Google map, with a hidden bottom sheet
 * for shop details. onCreate inflates the layout and requests the map asynchronously. It then
 * parses the raw esercenti resource into merchants and wires up the bottom sheet and its text
 * views. When the map arrives, onMapReady styles it and builds a normal and a selected icon for
 * each first letter of a merchant's activity. It then adds one marker per merchant and centres the
 * camera. Location tracking starts there if permission is already held, or in
 * onRequestPermissionsResult once the user grants it.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import dates.DateUtils;
import listener.CardSelectionListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.tracking.TrackingHost;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Esercente;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnMapReadyCallback so onCreate can pass itself to getMapAsync. The fields are public,
 * and every listener and callback object built here receives this activity.
 */
public class PointOfSalesActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, so it stays null until the map callback has run.
     */
    public GoogleMap googleMap;
    /**
     * Raw List that Gson fills in onCreate with Esercente elements; onMapReady casts it back to
     * List<Esercente> and walks it three times.
     */
    public List merchants;
    public BottomSheetBehavior bottomSheetBehavior;
    public FloatingActionButton floatingButton;

    /**
     * Keyed by the first character of a merchant's getAttivita() and valued with the
     * BitmapDescriptor for the normal marker, so merchants sharing that letter share one icon.
     */
    public HashMap markerIcons;
    /**
     * Same keys as markerIcons, holding icons drawn from marker_layout_selected.
     */
    public HashMap selectedMarkerIcons;

    public TextView shopNameView;
    public TextView shopCategoryView;
    public TextView shopAddressView;
    public TextView shopPhoneView;
    public TextView shopHoursView;

    /**
     * Starts with no marker selected; the code in this class never changes either value.
     */
    public boolean hasSelectedMarker = false;
    public Marker selectedMarker = null;

    public final String logTag = PointOfSalesActivity.class.getSimpleName();

    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;

        try {
            // loadRawResourceStyle throws NotFoundException when the raw resource is absent, and
            // setMapStyle returns false when the JSON cannot be parsed; both cases are only logged
            // and map setup continues.
            boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            if (!success) {
                Log.e(logTag, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(logTag, "Can't find style.", e);
        }

        // Set listener for infoWindow events
        googleMap.setOnInfoWindowClickListener(new CardSelectionListener(this, 22));

        markerIcons = new HashMap();
        selectedMarkerIcons = new HashMap();

        for (Esercente thisEsercente : (List<Esercente>) merchants) {
            // Caching by first letter renders each distinct letter once: for activities "Bar" and
            // "Bottega" the key is "B" for both, so only the first of them inflates marker_layout.
            if (! markerIcons.containsKey(thisEsercente.getAttivita().substring(0, 1))) {
                // create marker icon and save in hashmap
                IconGenerator iconGen = new IconGenerator(this);
                View mView = getLayoutInflater().inflate(R.layout.marker_layout, null);
                TextView tvMarker = mView.findViewById(R.id.tvMarker);
                tvMarker.setText(thisEsercente.getAttivita().substring(0, 1));

                iconGen.setContentView(mView);
                // Clearing the background leaves only the inflated layout in the bitmap, without
                // IconGenerator's default bubble.
                iconGen.setBackground(null);
                Bitmap smallMarker = iconGen.makeIcon();
                markerIcons.put(thisEsercente.getAttivita().substring(0, 1),
                        BitmapDescriptorFactory.fromBitmap(smallMarker));
            }
        }

        // Second pass builds the highlighted variant with the same letter keys, so both maps end
        // up with an entry for every letter present in merchants.
        for (Esercente thisEsercente : (List<Esercente>) merchants) {
            if (! selectedMarkerIcons.containsKey(thisEsercente.getAttivita().substring(0, 1))) {
                // create marker icon and save in hashmap
                IconGenerator iconGen = new IconGenerator(this);
                View mView = getLayoutInflater().inflate(R.layout.marker_layout_selected, null);
                TextView tvMarker = mView.findViewById(R.id.tvMarker);
                tvMarker.setText(thisEsercente.getAttivita().substring(0, 1));

                iconGen.setContentView(mView);
                iconGen.setBackground(null);
                Bitmap smallMarker = iconGen.makeIcon();
                selectedMarkerIcons.put(thisEsercente.getAttivita().substring(0, 1),
                        BitmapDescriptorFactory.fromBitmap(smallMarker));
            }
        }

        // Every merchant gets a marker with its coordinates, name as title, toString() as snippet
        // and its letter's normal icon; the lookup finds an icon because the first loop added
        // every letter.
        for (Esercente thisEsercente : (List<Esercente>) merchants) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(thisEsercente.getLatitudine(), thisEsercente.getLongitudine()));
            markerOptions.title(thisEsercente.getRagioneSociale());
            markerOptions.snippet(thisEsercente.toString());
            markerOptions.icon((BitmapDescriptor) markerIcons.get(thisEsercente.getAttivita().substring(0, 1)));

            // add pois to the map
            googleMap.addMarker(markerOptions);
        }

        // Parsing latitude
        final String lat = getString(R.string.map_shop_init_lat);
        // The initial target and zoom are parsed from string resources at runtime; a value that is
        // not a number makes parseDouble or parseFloat throw NumberFormatException.
        double latitude = Double.parseDouble(lat);

        // Parsing longitude
        final String lon = getString(R.string.map_shop_init_lon);
        double longitude = Double.parseDouble(lon);

        // Parsing zoom
        final String zoom = getString(R.string.map_shop_init_zoom);
        float initialZoom = Float.parseFloat(zoom);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), initialZoom));

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setOnMarkerClickListener(new MapMarkerClickListener(this, 1));

        // Acquisizione dei permessi per localizzare l'utente
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Tracking is enabled when either fine or coarse location is already granted; only
            // when both are missing is fine location requested, with code 123, which
            // onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        } else {
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(new TrackingHost(15, this, map));
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        floatingButton = findViewById(R.id.fab);
        floatingButton.setVisibility(View.GONE);

        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady iterates merchants, which is assigned a few lines below, so the list has to
        // be set before the map callback runs.
        mapFragment.getMapAsync(this);

        final String rawJsonEsercenti = DateUtils.readRawResource(

                this, R.raw.esercenti
        );
        // The anonymous TypeToken subclass carries the generic type List<Esercente>, so Gson
        // builds Esercente objects instead of generic maps.
        merchants = new Gson().fromJson(rawJsonEsercenti, new TypeToken<List<Esercente>>() {
        }.getType());

        final LinearLayout layoutBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // start hidden
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

// set the sheet to be hideable
        bottomSheetBehavior.setHideable(true);
        // PointOfSalesSheetCallback receives this activity and is notified of the sheet's state
        // changes.
        bottomSheetBehavior.setBottomSheetCallback(new PointOfSalesSheetCallback(this));
        shopNameView = findViewById(R.id.shopNameView);
        shopAddressView = findViewById(R.id.shopAddressView);

        shopHoursView = findViewById(R.id.shopHoursView);
        shopPhoneView = findViewById(R.id.shopPhoneView);
        shopCategoryView = findViewById(R.id.shopCategoryView);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        // Handles only request code 123; an empty grantResults array, as from a cancelled dialog,
        // or a denial leaves location off.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                // The permissions are re-checked as in onMapReady before enabling. googleMap is
                // set here because the request is issued only from onMapReady, after googleMap is
                // assigned.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setOnMyLocationChangeListener(new TrackingHost(15, this, googleMap));
                }
            }
        }
    }

}
