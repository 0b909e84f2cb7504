/*
 * Shows car parks on a map. onCreate reads a JSON list of Parcheggio from a raw resource and binds
 * a bottom sheet of detail views, and onMapReady adds one marker per entry. Marker taps go to
 * MapMarkerClickListener, map taps hide the sheet, and the detail views send clicks to
 * ParkingToastListener. Location permission is checked once the map is ready. The my-location
 * layer and a TrackingHost camera listener are turned on either there, when permission already
 * exists, or in onRequestPermissionsResult.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import dates.DateUtils;
import app.tracking.TrackingHost;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Parcheggio;

import java.util.List;

public class ParkingsActivity extends AppCompatActivity implements OnMapReadyCallback{

/**
 * The sheet starts hidden and is set hideable, so it covers nothing until its state is changed.
 */
private static final int INITIAL_STATE = BottomSheetBehavior.STATE_HIDDEN;
public boolean isSheetExpanded = false;

public GoogleMap map;

public List<Parcheggio> parkings;
public BottomSheetBehavior bottomSheet;
public TextView titleText;
public TextView addressText;
public TextView spotsText;
public TextView typeText;
public TextView phoneText;
public TextView directionsText;
public TextView shareText;
public TextView priceText;
public TextView openingText;
public TextView capacityText;
public TextView chargingText;
public TextView accessText;
public TextView motoSpacesText;
public TextView heightText;
public TextView capacityNoteText;
public FloatingActionButton fab;

/**
 * parkingIcon is filled in onMapReady; neither field is read elsewhere in this class.
 */
public Marker selectedMarker = null;
public Bitmap parkingIcon = null;

@Override
public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_parkings);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fab = findViewById(R.id.fab1);
    // The floating button is hidden at start, and nothing in this class shows it again.
    fab.setVisibility(View.GONE);


    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
    // The map arrives later in onMapReady; map stays null until then.
    mapFragment.getMapAsync(this);

    String json = DateUtils.readRawResource(this, R.raw.parcheggi);
    // TypeToken keeps the List element type so that Gson builds Parcheggio objects; the raw file
    // must hold a JSON array.
    parkings = (new Gson()).fromJson(json, new TypeToken<List<Parcheggio>>() {}.getType());

    LinearLayout bottomSheetLayout = findViewById(R.id.bottom_sheet);
    bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
    bottomSheet.setState(INITIAL_STATE);
    bottomSheet.setHideable(true);

    bottomSheet.setBottomSheetCallback(new BottomSheetStateListener(this));

    titleText = findViewById(R.id.title);
    addressText = findViewById(R.id.address);
    spotsText = findViewById(R.id.spots);
    typeText = findViewById(R.id.type);
    priceText = findViewById(R.id.price);
    openingText = findViewById(R.id.opening);
    phoneText = findViewById(R.id.phone);
    capacityText = findViewById(R.id.capacity);
    chargingText = findViewById(R.id.charging);
    accessText = findViewById(R.id.access);
    motoSpacesText = findViewById(R.id.moto_spaces);
    heightText = findViewById(R.id.height);
    capacityNoteText = findViewById(R.id.capacity_note);
    directionsText = findViewById(R.id.directions);
    shareText = findViewById(R.id.share);

    // Each detail view gets its own listener instance, distinguished only by the index passed.
    directionsText.setOnClickListener(new ParkingToastListener(this, 0));
    shareText.setOnClickListener(new ParkingToastListener(this, 1));
    phoneText.setOnClickListener(new ParkingToastListener(this, 2));
    priceText.setOnClickListener(new ParkingToastListener(this, 3));
    openingText.setOnClickListener(new ParkingToastListener(this, 4));
    spotsText.setOnClickListener(new ParkingToastListener(this, 5));
    typeText.setOnClickListener(new ParkingToastListener(this, 6));

}

@Override
public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
        // 123 is the code passed to requestPermissions in onMapReady, so map is already set when
        // this runs.
        case 123: {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Only fine location was requested, but either grant is accepted, since
                // setMyLocationEnabled needs one of the two.
                if (ContextCompat.checkSelfPermission(ParkingsActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

                        ||

                        ContextCompat.checkSelfPermission(ParkingsActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    map.setMyLocationEnabled(true);
                    map.setOnCameraIdleListener(new TrackingHost(14, this, map));

                }
            }
            return;
        }
    }
}

@Override
public final void onMapReady(GoogleMap googleMap) {
    //Inizializzo la mappa
    map = googleMap;

    // Any tap on the map outside a marker hides the detail sheet.
    map.setOnMapClickListener(clicklistener->{
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    });

    //Aggiungo i parcheggi
    IconGenerator mIconGen = new IconGenerator(this);
    View parkingUnselectedView = getLayoutInflater().inflate(R.layout.on_map_parking_icon, null);
    TextView label = parkingUnselectedView.findViewById(R.id.text1);
    label.setText("P");
    mIconGen.setContentView(parkingUnselectedView);
    mIconGen.setBackground(null);
    Bitmap parkingUnselectedIcon = mIconGen.makeIcon();

    View parkingSelectedView = getLayoutInflater().inflate(R.layout.on_map_parking_icon_coloured, null);
    label = parkingSelectedView.findViewById(R.id.text1);
    label.setText("P");
    mIconGen.setContentView(parkingSelectedView);
    mIconGen.setBackground(null);
    // The coloured icon is only stored here; every marker added below starts with the plain icon.
    parkingIcon = mIconGen.makeIcon();

    for(Parcheggio parcheggio : parkings) {

        MarkerOptions opzioni = new MarkerOptions();
        opzioni.position(new LatLng(parcheggio.getLatitudine(), parcheggio.getLongitudine()));
        opzioni.title(parcheggio.getNome());
        // The entry's full toString is stored as the marker snippet.
        opzioni.snippet(parcheggio.toString());
        opzioni.icon(BitmapDescriptorFactory.fromBitmap(parkingUnselectedIcon));

        map.addMarker(opzioni);
    }

    // Start position and zoom come from string resources and must parse as numbers, such as
    // "12.5"; a non-numeric value throws NumberFormatException.
    String stringValue = getString(R.string.latitudine);
    double latitudine = Double.parseDouble(stringValue);
    stringValue = getString(R.string.longitudine);
    double longitudine = Double.parseDouble(stringValue);
    stringValue = getString(R.string.zoom);
    float zoom = Float.parseFloat(stringValue);

    LatLng zone = new LatLng(latitudine, longitudine);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(zone, zoom));

    map.getUiSettings().setMyLocationButtonEnabled(true);
    // Set after every marker is added; the listener receives this activity and the index 0.
    map.setOnMarkerClickListener(new MapMarkerClickListener(this, 0));

    // Location services.
    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

            && ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                123);
    } else {

        map.setMyLocationEnabled(true);
        // googleMap is the same object as map, so both paths give TrackingHost the same instance.
        map.setOnCameraIdleListener(new TrackingHost(14, this, googleMap));
    }
}
}
