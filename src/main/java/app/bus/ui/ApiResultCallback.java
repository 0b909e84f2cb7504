/*
 * Handles the replies of three kinds of API request for the map screen; mode, fixed at
 * construction, picks both the request tag passed to ApiCallback and the branch that onResponse
 * runs. Mode 0 hands the stop's message list to the route panel's scrolling title. Mode 1 matches
 * the vehicle markers in fragment.transitMarkers against the reported vehicle positions: it moves
 * known markers, adds new ones and removes those no longer reported. Any other mode shows each
 * reported anomaly as a long custom toast. Each branch reads the body only after handleResponse
 * accepts the response.
 */
package app.bus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import app.repo.TransitDao;
import app.util2.AppUtils;
import common.Dispatcher;
import fields.MissingFieldsHelper;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Anomalia;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.PosizioneVeicolo;
import it.velbenor.lab.citybusnapoli.map.MarkerAnimation;
import it.velbenor.lab.citybusnapoli.retrofit.ApiCallback;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.Risposta_dati;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public final class ApiResultCallback extends ApiCallback {
    /**
     * Selects the onResponse branch: 0 for messages, 1 for vehicle positions, any other value for
     * anomalies.
     */
    public final int mode;
    /**
     * Screen whose map, marker list, route panel and resources each branch reads or changes.
     */
    public final MapFragment fragment;

    /**
     * Always selects mode 0 with the "CaricaMessaggiPalina" tag.
     */
    public ApiResultCallback(MapFragment fragment, FragmentActivity activity, Palina palina) {
        super(activity, "CaricaMessaggiPalina");
        this.mode = 0;
        this.fragment = fragment;
    }

    /**
     * Mode 2 gets the "CaricaAnomalieLinea" tag and any other value gets "CaricaPosizioneVeicolo";
     * the onResponse default branch serves mode 2, and branch 1 serves the positions.
     */
    public ApiResultCallback(MapFragment fragment, FragmentActivity activity, int mode) {
        super(activity, mode == 2 ? "CaricaAnomalieLinea" : "CaricaPosizioneVeicolo");
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Call<ApiResponse> call, Response<ApiResponse> result) {
        switch (this.mode) {
            case 0:
                // The body is read only after ApiCallback.handleResponse returns true for this
                // response.
                if (this.handleResponse(result)) {
                    Object body = result.body();
                    Risposta_dati risposta = ((ApiResponse) body).getRispostaDati();

                    if (risposta == null) {
                        String tag = this.fragment.logTag;
                    } else {
                        ApiResponse response = (ApiResponse) body;
                        for (String mess : (List<String>) response.getRispostaDati().getMessaggi()) {
                            String tag = this.fragment.logTag;
                        }

                        // The whole message list is handed over in one call; the loop above does
                        // not change it.
                        this.fragment.routePanel.setScrollingTitle(response.getRispostaDati().getMessaggi());
                    }
                }
                break;
            case 1:
                if (this.handleResponse(result)) {
                    Object body = result.body();
                    Risposta_dati risposta = ((ApiResponse) body).getRispostaDati();
                    if (risposta != null) {
                        ApiResponse response = (ApiResponse) body;
                        // A missing or empty vehicle list skips all marker work, so the markers
                        // from the previous reply stay on the map unchanged.
                        if (response.getRispostaDati().getVeicoli() != null && response.getRispostaDati().getVeicoli().size() != 0) {
                            // The current line is read back from preferences as a Linea; with no
                            // saved line or no map yet, the reply is dropped.
                            Linea savedLine = (Linea) AppUtils.getPrefObject(this.fragment.getActivity(), this.fragment.getString(R.string.pref_key_current_line), Linea.class);
                            if (savedLine == null || this.fragment.googleMap == null) {
                                return;
                            }

                            for (PosizioneVeicolo vehicle : (List<PosizioneVeicolo>) response.getRispostaDati().getVeicoli()) {
                                // Both end-node lookups of each vehicle go through
                                // MissingFieldsHelper.check before the line comparison.
                                MissingFieldsHelper.check(TransitDao.getPercorsoPalina(this.fragment.getActivity(), vehicle.getLinea(), vehicle.getNodor()));
                                MissingFieldsHelper.check(TransitDao.getPercorsoPalina(this.fragment.getActivity(), vehicle.getLinea(), vehicle.getNoddes()));
                                // A vehicle of another line ends the whole update
                                if (!vehicle.getLinea().equals(savedLine.getNome())) {
                                    // Returning here also skips the stale-marker sweep, so
                                    // vehicles handled before this one keep their updated markers
                                    // and no marker is removed this round.
                                    return;
                                }

                                Context context = this.fragment.getActivity();
                                String doorKey = context.getString(R.string.pref_tip_occupancy);
                                // The occupancy tip is on by default; it opens only for a vehicle
                                // whose occupancy value is exactly 1, with that vehicle's own icon
                                // in the dialog.
                                boolean notifyDoor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(doorKey, true);
                                if (notifyDoor && vehicle.getOccupazione() != null && vehicle.getOccupazione() == 1) {
                                    Bitmap icon = vehicle.createIcon(this.fragment.getActivity());
                                    BitmapDrawable iconDrawable = new BitmapDrawable(this.fragment.getResources(), icon);
                                    DialogUtils.showInfoDialog(this.fragment.getActivity(), iconDrawable, R.string.tip_occupancy, R.string.pref_tip_occupancy);
                                }

                                // Look up the marker already shown for this vehicle
                                Marker marker = null;
                                // Markers are matched by the title "VEICOLO:" plus vehicle id,
                                // e.g. vehicle 4021 gives "VEICOLO:4021"; the sweep below and the
                                // selectedTitle check use the same key, so all three must keep
                                // this format. The scan is linear and stops at the first match.
                                Iterator iterator = this.fragment.transitMarkers.iterator();
                                while (iterator.hasNext()) {
                                    Marker candidate = (Marker) iterator.next();
                                    if (candidate.getTitle().equals("VEICOLO:" + vehicle.getVeicolo())) {
                                        marker = candidate;
                                        break;
                                    }
                                }

                                // A new vehicle gets a marker only with valid coordinates; without
                                // them it gets none until a later reply brings valid ones. Lat and
                                // lon arrive as strings, so hasValidCoordinates guards the
                                // parseDouble calls.
                                if (marker == null && vehicle.hasValidCoordinates()) {
                                    MarkerOptions options = new MarkerOptions();
                                    options.title("VEICOLO:" + vehicle.getVeicolo());
                                    options.snippet(vehicle.getNodor() + "-" + vehicle.getNoddes());
                                    options.icon(BitmapDescriptorFactory.fromBitmap(vehicle.createIcon(this.fragment.getActivity())));
                                    // Anchor 0.5/0.5 centres the icon on the vehicle's position
                                    // instead of the default bottom-centre point.
                                    options.anchor(0.5F,
                                            0.5F);
                                    // zIndex 0.9 draws vehicles above markers left at the default
                                    // zIndex of 0.
                                    options.zIndex(0.9F);
                                    options.position(new LatLng(Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon())));
                                    // Storing the new marker lets the next reply find and move it
                                    // instead of adding a duplicate.
                                    this.fragment.transitMarkers.add(this.fragment.googleMap.addMarker(options));
                                } else if (marker != null && vehicle.hasValidCoordinates()) {
                                    // A vehicle with invalid coordinates keeps its marker where it
                                    // was this round.
                                    LatLng bus = new LatLng(Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon()));
                                    Dispatcher animatorBearing = new Dispatcher(14);
                                    // Only for line "EXTR": a jump of more than 3 metres
                                    // (computeDistanceBetween returns metres) from the shown
                                    // position sets the cap text to "in movimento", and any other
                                    // case clears it; e.g. a 2 m shift clears it. It is set before
                                    // createIcon is called below.
                                    if (savedLine.getNome().equals("EXTR") && marker.getPosition() != null && SphericalUtil.computeDistanceBetween(marker.getPosition(), bus) > 3.0D) {
                                        vehicle.setCapDst("in movimento");
                                    } else {
                                        vehicle.setCapDst("");
                                    }

                                    // A fresh Dispatcher is set up from the marker's current
                                    // position to the new one before animateMarker starts; icon
                                    // and snippet are then refreshed from the new data.
                                    animatorBearing.setupRotation(20.0F, marker.getPosition(), bus);
                                    MarkerAnimation.animateMarker(marker, bus, animatorBearing);
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(vehicle.createIcon(this.fragment.getActivity())));
                                    marker.setSnippet(vehicle.getNodor() + "-" + vehicle.getNoddes());
                                    // If the user has this vehicle selected, the camera follows it
                                    // and the panel shows its refreshed info; selectedTitle is
                                    // null-checked first.
                                    if (this.fragment.selectedTitle != null && marker.getTitle().equals(this.fragment.selectedTitle)) {
                                        this.fragment.focusMarkerWithBearing(marker, bus);
                                        this.fragment.routePanel.showStopInfo(marker, false);
                                    }
                                }
                            }

                            // Remove the markers of vehicles no longer in the response
                            ArrayList<Marker> toRemove = new ArrayList<>();
                            // continue outer leaves the inner scan as soon as any reported vehicle
                            // owns the marker, so only unmatched markers reach toRemove. Example:
                            // markers for 11 and 12 with a reply listing only 12 collect just the
                            // marker for 11.
                            outer:
                            for (Marker shownMarker : (ArrayList<Marker>) this.fragment.transitMarkers) {
                                for (PosizioneVeicolo reported : (List<PosizioneVeicolo>) response.getRispostaDati().getVeicoli()) {
                                    if (shownMarker.getTitle().equals("VEICOLO:" + reported.getVeicolo())) {
                                        continue outer;
                                    }
                                }
                                toRemove.add(shownMarker);
                            }

                            // Removal waits until the scan ends because removing from
                            // transitMarkers inside its own for-each would throw
                            // ConcurrentModificationException; each stale marker leaves both the
                            // map and the list.
                            for (Marker stale : toRemove) {
                                stale.remove();
                                this.fragment.transitMarkers.remove(stale);
                            }
                            return;
                        }
                    }

                    String tag = this.fragment.logTag;
                }
                break;
            default:
                if (this.handleResponse(result)) {
                    Object body = result.body();
                    Risposta_dati risposta = ((ApiResponse) body).getRispostaDati();
                    if (risposta != null) {
                        ApiResponse response = (ApiResponse) body;
                        // An empty anomaly list shows nothing.
                        if (response.getRispostaDati().getAnomalie().size() != 0) {
                            for (Anomalia anomalia : (List<Anomalia>) response.getRispostaDati().getAnomalie()) {
                                // Each part is trimmed and left out when blank: with dal "A", a
                                // blank title and text "B", the toast reads "Dal A\nB".
                                String anomaly = "";
                                if (!anomalia.getDal().trim().equals("")) {
                                    anomaly = anomaly + "".concat("Dal ").concat(anomalia.getDal().trim()).concat("\n");
                                }

                                if (!anomalia.getTitolo().trim().equals("")) {
                                    anomaly = anomaly + anomalia.getTitolo().trim().concat("\n");
                                }

                                if (!anomalia.getTesto().trim().equals("")) {
                                    anomaly = anomaly + anomalia.getTesto().trim();
                                }

                                // One toast per anomaly, only while the fragment is attached;
                                // coordinatorLayout supplies layout parameters, but the view is
                                // not attached to it.
                                if (this.fragment.getActivity() != null) {
                                    Toast toast = new Toast(this.fragment.getActivity());
                                    View toastView = this.fragment.getLayoutInflater().inflate(R.layout.custom_toast, this.fragment.coordinatorLayout, false);
                                    TextView text = toastView.findViewById(R.id.toastText);
                                    text.setText(anomaly);
                                    toast.setView(toastView);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                            break;
                        }
                    }

                    String tag = this.fragment.logTag;
                }
        }

    }
}
