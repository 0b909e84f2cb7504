package it.velbenor.lab.citybusnapoli.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import app.adapters.ActionClickListener;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Esercente;
import it.velbenor.lab.citybusnapoli.dao.Parcheggio;

/**
 * One click handler for two map screens: kind 0 fills the parking sheet and any other kind fills
 * the point-of-sale sheet. The activity must match the kind, because it is cast without a check.
 */
public final class MapMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    public final int kind;
    public final AppCompatActivity activity;

    public MapMarkerClickListener(AppCompatActivity appCompatActivity, int kind) {
        this.kind = kind;
        this.activity = appCompatActivity;
    }

    @Override // GoogleMap.OnMarkerClickListener
    public final boolean onMarkerClick(Marker marker) {
        switch (this.kind) {
            case 0:
                final ParkingsActivity parkingsActivity = (ParkingsActivity) this.activity;
                // The clicked marker's snippet holds the record as JSON and is parsed back here,
                // so a marker whose snippet is not that JSON fails at this point.
                final Parcheggio parcheggio = (Parcheggio) new Gson().fromJson(marker.getSnippet(), Parcheggio.class);
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.zIndex(10.0f);
                markerOptions.position(new LatLng(parcheggio.getLatitudine(),
                        parcheggio.getLongitudine()));
                markerOptions.title(parcheggio.getNome());
                markerOptions.snippet(parcheggio.toString());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(parkingsActivity.parkingIcon));
                // Only one highlighted marker exists at a time. The previous one is removed before
                // the new one is added and stored.
                Marker marker2 = parkingsActivity.selectedMarker;
                if (marker2 != null) {
                    marker2.remove();
                }
                parkingsActivity.selectedMarker = parkingsActivity.map.addMarker(markerOptions);
                // State 4 is collapsed, so the sheet peeks in showing the summary rows.
                parkingsActivity.bottomSheet.setState(4);
                parkingsActivity.titleText.setText(parcheggio.getNome());
                parkingsActivity.typeText.setText(parcheggio.getTipologia());
                // Charging support is a "si" flag, compared ignoring case; any other value counts
                // as no.
                if (parcheggio.getColonnine().equalsIgnoreCase("si")) {
                    parkingsActivity.chargingText.setText(R.string.parking_charging_yes);
                } else {
                    parkingsActivity.chargingText.setText(R.string.parking_charging_no);
                }
                // An empty field hides its row (8 is GONE). A non-empty one is made visible again
                // (0) because the row may have been hidden for the previous marker.
                if (parcheggio.getOrario().equals("")) {
                    parkingsActivity.openingText.setVisibility(8);
                } else {
                    parkingsActivity.openingText.setVisibility(0);
                    parkingsActivity.openingText.setText(parcheggio.getOrario());
                }
                if (parcheggio.getAccesso().equals("")) {
                    parkingsActivity.accessText.setVisibility(8);
                } else {
                    parkingsActivity.accessText.setVisibility(0);
                    parkingsActivity.accessText.setText(parcheggio.getAccesso());
                }
                if (parcheggio.getTariffa().equals("")) {
                    parkingsActivity.priceText.setVisibility(8);
                } else {
                    parkingsActivity.priceText.setVisibility(0);
                    parkingsActivity.priceText.setText(parcheggio.getTariffa());
                }
                // Unlike the other rows, motorbike spaces and capacity show "0" when empty instead
                // of being hidden.
                if (parcheggio.getMoto().equals("")) {
                    parkingsActivity.motoSpacesText.setText("0");
                } else {
                    parkingsActivity.motoSpacesText.setVisibility(0);
                    parkingsActivity.motoSpacesText.setText(parcheggio.getMoto());
                }
                if (parcheggio.getAltezza().equals("")) {
                    parkingsActivity.heightText.setVisibility(8);
                } else {
                    parkingsActivity.heightText.setVisibility(0);
                    parkingsActivity.heightText.setText(parcheggio.getAltezza());
                }
                // The capacity note is hidden first so it resets between markers. It reappears
                // only when the capacity text contains "*".
                parkingsActivity.capacityNoteText.setVisibility(8);
                if (parcheggio.getCapienza().equals("")) {
                    parkingsActivity.capacityText.setText("0");
                } else {
                    parkingsActivity.capacityText.setVisibility(0);
                    parkingsActivity.capacityText.setText(parcheggio.getCapienza());
                    if (parcheggio.getCapienza().contains("*")) {
                        parkingsActivity.capacityNoteText.setVisibility(0);
                    }
                }
                parkingsActivity.map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                // The directions button is rebound on every click, so it always acts on the marker
                // just tapped.
                parkingsActivity.directionsText.setOnClickListener(new ActionClickListener(1, this, marker));
                return true;
            // Handles every kind other than 0.
            default:
                final PointOfSalesActivity pointOfSalesActivity = (PointOfSalesActivity) this.activity;
                final Esercente esercente = (Esercente) new Gson().fromJson(marker.getSnippet(), Esercente.class);
                final MarkerOptions markerOptions2 = new MarkerOptions();
                markerOptions2.zIndex(10.0f);
                // Shops reuse the clicked marker's position, while parkings rebuild it from the
                // record's coordinates.
                markerOptions2.position(marker.getPosition());
                markerOptions2.title(esercente.getRagioneSociale());
                markerOptions2.snippet(esercente.toString());
                // Icons are keyed by the first character of the activity text.
                markerOptions2.icon((BitmapDescriptor) pointOfSalesActivity.selectedMarkerIcons.get(esercente.getAttivita().substring(0, 1)));
                Marker marker4 = pointOfSalesActivity.selectedMarker;
                if (marker4 != null) {
                    marker4.remove();
                }
                pointOfSalesActivity.selectedMarker = pointOfSalesActivity.googleMap.addMarker(markerOptions2);
                pointOfSalesActivity.bottomSheetBehavior.setState(4);
                // An empty business name falls back to the activity text.
                pointOfSalesActivity.shopNameView.setText(!esercente.getRagioneSociale().equals("") ? esercente.getRagioneSociale() : esercente.getAttivita());
                pointOfSalesActivity.shopAddressView.setText(esercente.getIndirizzo());
                // The hours row depends on the first slot: when that slot is empty, the second
                // slot and closing day are not shown either. Slots "8-13" and "15-19" with closing
                // "DOM" read "8-13 / 15-19 - CHIUSURA DOM".
                if (esercente.getApertura1().equals("")) {
                    pointOfSalesActivity.shopHoursView.setVisibility(8);
                } else {
                    pointOfSalesActivity.shopHoursView.setVisibility(0);
                    pointOfSalesActivity.shopHoursView.setText(esercente.getApertura1());
                    if (esercente.getApertura2() != null && !esercente.getApertura2().equals("")) {
                        pointOfSalesActivity.shopHoursView.append(" / " + esercente.getApertura2());
                    }
                    if (esercente.getChiusura() != null && !esercente.getChiusura().equals("")) {
                        pointOfSalesActivity.shopHoursView.append(" - CHIUSURA " + esercente.getChiusura());
                    }
                }
                if (esercente.getAttivita().equals("")) {
                    pointOfSalesActivity.shopCategoryView.setVisibility(8);
                } else {
                    pointOfSalesActivity.shopCategoryView.setVisibility(0);
                    pointOfSalesActivity.shopCategoryView.setText(esercente.getAttivita());
                }
                if (esercente.getTelefono().equals("")) {
                    pointOfSalesActivity.shopPhoneView.setVisibility(8);
                } else {
                    pointOfSalesActivity.shopPhoneView.setVisibility(0);
                    pointOfSalesActivity.shopPhoneView.setText(esercente.getTelefono());
                    // The phone row gets a click listener only when a number is present.
                    pointOfSalesActivity.shopPhoneView.setOnClickListener(new ActionClickListener(2, this, esercente));
                }
                pointOfSalesActivity.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                pointOfSalesActivity.floatingButton.setOnClickListener(new ActionClickListener(3, this, marker));
                return true;
        }
    }
}
