/*
 * Handles taps on map markers for two screens, chosen by kind: 0 for the parkings screen and any
 * other value for the points-of-sale screen. Both branches follow the same steps. The tapped
 * marker's snippet is parsed from JSON with Gson, and a highlighted copy at z-index 10 replaces
 * the activity's previous selected marker. The bottom sheet is then collapsed and its views are
 * filled from the parsed object, and the camera pans to the marker. The activity's public fields
 * are read and written directly. Returning true marks the tap as consumed, so the map's default
 * marker handling does not run.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import app.adapters.ActionClickListener;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Esercente;
import it.velbenor.lab.citybusnapoli.dao.Parcheggio;

public final class MapMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    /**
     * Selects the branch in onMarkerClick: 0 means parkings and every other value means points of
     * sale.
     */
    public final int kind;
    /**
     * Cast to ParkingsActivity or PointOfSalesActivity depending on kind, so it must be the
     * activity type that matches kind, or the cast throws ClassCastException on the first tap.
     */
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
                // The snippet is expected to hold a Parcheggio serialized as JSON.
                final Parcheggio parcheggio = (Parcheggio) new Gson().fromJson(marker.getSnippet(), Parcheggio.class);
                final MarkerOptions markerOptions = new MarkerOptions();
                // A z-index of 10 draws the selected copy above markers with a lower z-index, such
                // as the default 0.
                markerOptions.zIndex(10.0f);
                markerOptions.position(new LatLng(parcheggio.getLatitudine(),
                        parcheggio.getLongitudine()));
                markerOptions.title(parcheggio.getNome());
                // The copy's snippet comes from parcheggio.toString(), but the directions listener
                // below receives the original tapped marker, not this copy.
                markerOptions.snippet(parcheggio.toString());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(parkingsActivity.parkingIcon));
                // There is one selected copy at a time. The previous copy is removed from the map
                // before the new one is added and stored in selectedMarker.
                Marker previousMarker = parkingsActivity.selectedMarker;
                if (previousMarker != null) {
                    previousMarker.remove();
                }
                parkingsActivity.selectedMarker = parkingsActivity.map.addMarker(markerOptions);
                // Collapsed, the sheet peeks in showing the summary rows.
                parkingsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                parkingsActivity.titleText.setText(parcheggio.getNome());
                parkingsActivity.typeText.setText(parcheggio.getTipologia());
                // The match ignores case, so "SI" and "Si" also show the yes text. Any other
                // value, including an empty one, shows the no text.
                if (parcheggio.getColonnine().equalsIgnoreCase("si")) {
                    parkingsActivity.chargingText.setText(R.string.parking_charging_yes);
                } else {
                    parkingsActivity.chargingText.setText(R.string.parking_charging_no);
                }
                // An empty field hides its row. A non-empty one is made visible again because the
                // row may have been hidden for the previous marker.
                if (parcheggio.getOrario().equals("")) {
                    parkingsActivity.openingText.setVisibility(View.GONE);
                } else {
                    parkingsActivity.openingText.setVisibility(View.VISIBLE);
                    parkingsActivity.openingText.setText(parcheggio.getOrario());
                }
                if (parcheggio.getAccesso().equals("")) {
                    parkingsActivity.accessText.setVisibility(View.GONE);
                } else {
                    parkingsActivity.accessText.setVisibility(View.VISIBLE);
                    parkingsActivity.accessText.setText(parcheggio.getAccesso());
                }
                if (parcheggio.getTariffa().equals("")) {
                    parkingsActivity.priceText.setVisibility(View.GONE);
                } else {
                    parkingsActivity.priceText.setVisibility(View.VISIBLE);
                    parkingsActivity.priceText.setText(parcheggio.getTariffa());
                }
                // An empty moto value is shown as "0" instead of hiding the row.
                if (parcheggio.getMoto().equals("")) {
                    parkingsActivity.motoSpacesText.setText("0");
                } else {
                    parkingsActivity.motoSpacesText.setVisibility(View.VISIBLE);
                    parkingsActivity.motoSpacesText.setText(parcheggio.getMoto());
                }
                if (parcheggio.getAltezza().equals("")) {
                    parkingsActivity.heightText.setVisibility(View.GONE);
                } else {
                    parkingsActivity.heightText.setVisibility(View.VISIBLE);
                    parkingsActivity.heightText.setText(parcheggio.getAltezza());
                }
                // The note row is hidden first and shown only when the capacity contains an
                // asterisk. For example, "120*" shows it and "120" does not.
                parkingsActivity.capacityNoteText.setVisibility(View.GONE);
                if (parcheggio.getCapienza().equals("")) {
                    parkingsActivity.capacityText.setText("0");
                } else {
                    parkingsActivity.capacityText.setVisibility(View.VISIBLE);
                    parkingsActivity.capacityText.setText(parcheggio.getCapienza());
                    if (parcheggio.getCapienza().contains("*")) {
                        parkingsActivity.capacityNoteText.setVisibility(View.VISIBLE);
                    }
                }
                // newLatLng keeps the current zoom and only pans to the tapped position.
                parkingsActivity.map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                // The listener is replaced on each parking tap, so the directions action refers to
                // the most recently tapped marker.
                parkingsActivity.directionsText.setOnClickListener(new ActionClickListener(1, this, marker));
                return true;
            default:
                final PointOfSalesActivity pointOfSalesActivity = (PointOfSalesActivity) this.activity;
                // Same flow for an Esercente snippet, except that the copy reuses the tapped
                // marker's position instead of rebuilding it from coordinates.
                final Esercente esercente = (Esercente) new Gson().fromJson(marker.getSnippet(), Esercente.class);
                final MarkerOptions shopMarkerOptions = new MarkerOptions();
                shopMarkerOptions.zIndex(10.0f);
                shopMarkerOptions.position(marker.getPosition());
                shopMarkerOptions.title(esercente.getRagioneSociale());
                shopMarkerOptions.snippet(esercente.toString());
                // selectedMarkerIcons is keyed by the first character of getAttivita(). For
                // example, a category starting with "T" looks up the key "T".
                shopMarkerOptions.icon((BitmapDescriptor) pointOfSalesActivity.selectedMarkerIcons.get(esercente.getAttivita().substring(0, 1)));
                Marker previousShopMarker = pointOfSalesActivity.selectedMarker;
                if (previousShopMarker != null) {
                    previousShopMarker.remove();
                }
                pointOfSalesActivity.selectedMarker = pointOfSalesActivity.googleMap.addMarker(shopMarkerOptions);
                pointOfSalesActivity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Falls back to the category when the business name is empty.
                pointOfSalesActivity.shopNameView.setText(!esercente.getRagioneSociale().equals("") ? esercente.getRagioneSociale() : esercente.getAttivita());
                pointOfSalesActivity.shopAddressView.setText(esercente.getIndirizzo());
                if (esercente.getApertura1().equals("")) {
                    pointOfSalesActivity.shopHoursView.setVisibility(View.GONE);
                } else {
                    // Builds one line from the first opening slot, then " / " and the second slot,
                    // then " - CHIUSURA " and the closing value. Each later part is added only
                    // when it is non-null and non-empty, so "8-13", "16-20" and "DOM" give "8-13 /
                    // 16-20 - CHIUSURA DOM".
                    pointOfSalesActivity.shopHoursView.setVisibility(View.VISIBLE);
                    pointOfSalesActivity.shopHoursView.setText(esercente.getApertura1());
                    if (esercente.getApertura2() != null && !esercente.getApertura2().equals("")) {
                        pointOfSalesActivity.shopHoursView.append(" / " + esercente.getApertura2());
                    }
                    if (esercente.getChiusura() != null && !esercente.getChiusura().equals("")) {
                        pointOfSalesActivity.shopHoursView.append(" - CHIUSURA " + esercente.getChiusura());
                    }
                }
                if (esercente.getAttivita().equals("")) {
                    pointOfSalesActivity.shopCategoryView.setVisibility(View.GONE);
                } else {
                    pointOfSalesActivity.shopCategoryView.setVisibility(View.VISIBLE);
                    pointOfSalesActivity.shopCategoryView.setText(esercente.getAttivita());
                }
                if (esercente.getTelefono().equals("")) {
                    pointOfSalesActivity.shopPhoneView.setVisibility(View.GONE);
                } else {
                    pointOfSalesActivity.shopPhoneView.setVisibility(View.VISIBLE);
                    pointOfSalesActivity.shopPhoneView.setText(esercente.getTelefono());
                    // The phone listener is attached only when a number exists, and
                    // ActionClickListener kind 2 receives the Esercente itself rather than the
                    // marker.
                    pointOfSalesActivity.shopPhoneView.setOnClickListener(new ActionClickListener(2, this, esercente));
                }
                pointOfSalesActivity.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                // ActionClickListener kind 3 on the floating button gets the tapped marker. The
                // button's visibility is set by PointOfSalesSheetCallback as the sheet changes
                // state.
                pointOfSalesActivity.floatingButton.setOnClickListener(new ActionClickListener(3, this, marker));
                return true;
        }
    }
}
