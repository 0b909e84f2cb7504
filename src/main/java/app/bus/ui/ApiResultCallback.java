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

/**
 * Handles one API reply for the map screen. The mode picks the handler: 0 for stop messages, 1 for
 * vehicle positions, anything else for line anomalies.
 */
public final class ApiResultCallback extends ApiCallback {
    public final int mode;
    public final MapFragment fragment;

    /**
     * The palina argument is not stored. This constructor always sets mode 0.
     */
    public ApiResultCallback(MapFragment fragment, FragmentActivity activity, Palina palina) {
        super(activity, "CaricaMessaggiPalina");
        this.mode = 0;
        this.fragment = fragment;
    }

    public ApiResultCallback(MapFragment fragment, FragmentActivity activity, int mode) {
        // Only mode 2 is named "CaricaAnomalieLinea". Every other mode gets
        // "CaricaPosizioneVeicolo".
        super(activity, mode == 2 ? "CaricaAnomalieLinea" : "CaricaPosizioneVeicolo");
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Call<ApiResponse> call, Response<ApiResponse> result) {
        switch (this.mode) {
            case 0:
                if (this.handleResponse(result)) {
                    Object obj = result.body();
                    Risposta_dati risposta = ((ApiResponse) obj).getRispostaDati();

                    if (risposta == null) {
                        String tag = this.fragment.logTag;
                    } else {
                        ApiResponse risp = (ApiResponse) obj;
                        for (String mess : (List<String>) risp.getRispostaDati().getMessaggi()) {
                            String tag = this.fragment.logTag;
                        }

                        // The whole message list goes to the scrolling title in one call.
                        this.fragment.routePanel.setScrollingTitle(risp.getRispostaDati().getMessaggi());
                    }
                }
                break;
            case 1:
                if (this.handleResponse(result)) {
                    Object obj = result.body();
                    Risposta_dati risposta = ((ApiResponse) obj).getRispostaDati();
                    if (risposta != null) {
                        ApiResponse risp = (ApiResponse) obj;
                        // A null or empty position list falls through to the log-tag read at the
                        // end of this branch, so the markers are left as they are.
                        if (risp.getRispostaDati().getVeicoli() != null && risp.getRispostaDati().getVeicoli().size() != 0) {
                            // Markers are updated only while a line is stored in preferences and
                            // the map exists. Otherwise nothing is added, moved or removed.
                            Linea prefL = (Linea) AppUtils.getPrefObject(this.fragment.getActivity(), this.fragment.getString(2131952082), Linea.class);
                            if (prefL == null || this.fragment.googleMap == null) {
                                return;
                            }

                            for (PosizioneVeicolo pv : (List<PosizioneVeicolo>) risp.getRispostaDati().getVeicoli()) {
                                MissingFieldsHelper.check(TransitDao.getPercorsoPalina(this.fragment.getActivity(), pv.getLinea(), pv.getNodor()));
                                MissingFieldsHelper.check(TransitDao.getPercorsoPalina(this.fragment.getActivity(), pv.getLinea(), pv.getNoddes()));
                                // A vehicle of another line ends the whole update
                                if (!pv.getLinea().equals(prefL.getNome())) {
                                    // Returning here also skips the removal pass below.
                                    return;
                                }

                                Context context = this.fragment.getActivity();
                                String doorKey = context.getString(2131951883);
                                // The notice is on unless the preference is explicitly false.
                                // Every reply that reports occupancy 1 for a vehicle shows the
                                // dialog again.
                                boolean notifyDoor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(doorKey, true);
                                if (notifyDoor && pv.getOccupazione() != null && pv.getOccupazione() == 1) {
                                    Bitmap icon = pv.createIcon(this.fragment.getActivity());
                                    BitmapDrawable bd = new BitmapDrawable(this.fragment.getResources(), icon);
                                    DialogUtils.showInfoDialog(this.fragment.getActivity(), bd, 2131951879, 2131951883);
                                }

                                // Look up the marker already shown for this vehicle
                                Marker m = null;
                                // Markers are matched by the title "VEICOLO:" plus the vehicle id.
                                // Creation and removal use the same prefix, so each vehicle must
                                // keep one title.
                                Iterator iterator = this.fragment.transitMarkers.iterator();
                                while (iterator.hasNext()) {
                                    Marker mk = (Marker) iterator.next();
                                    if (mk.getTitle().equals("VEICOLO:" + pv.getVeicolo())) {
                                        m = mk;
                                        break;
                                    }
                                }

                                // A vehicle with no marker and invalid coordinates gets no marker
                                // this round.
                                if (m == null && pv.hasValidCoordinates()) {
                                    MarkerOptions options = new MarkerOptions();
                                    options.title("VEICOLO:" + pv.getVeicolo());
                                    options.snippet(pv.getNodor() + "-" + pv.getNoddes());
                                    options.icon(BitmapDescriptorFactory.fromBitmap(pv.createIcon(this.fragment.getActivity())));
                                    options.anchor(0.5F,
                                            0.5F);
                                    options.zIndex(0.9F);
                                    options.position(new LatLng(Double.parseDouble(pv.getLat()), Double.parseDouble(pv.getLon())));
                                    // The marker is kept in transitMarkers so later replies move
                                    // it instead of adding a second one.
                                    this.fragment.transitMarkers.add(this.fragment.googleMap.addMarker(options));
                                } else if (m != null && pv.hasValidCoordinates()) {
                                    // A vehicle with invalid coordinates keeps its marker where it
                                    // was this round.
                                    LatLng bus = new LatLng(Double.parseDouble(pv.getLat()), Double.parseDouble(pv.getLon()));
                                    Dispatcher animatorBearing = new Dispatcher(14);
                                    // Only on line "EXTR" is the status "in movimento", and only
                                    // when the vehicle is more than 3 metres from the marker's
                                    // current position. Every other case clears the status.
                                    if (prefL.getNome().equals("EXTR") && m.getPosition() != null && SphericalUtil.computeDistanceBetween(m.getPosition(), bus) > 3.0D) {
                                        pv.setCapDst("in movimento");
                                    } else {
                                        pv.setCapDst("");
                                    }

                                    // The rotation is set up from the marker's old position before
                                    // animateMarker moves it.
                                    animatorBearing.setupRotation(20.0F, m.getPosition(), bus);
                                    MarkerAnimation.animateMarker(m, bus, animatorBearing);
                                    m.setIcon(BitmapDescriptorFactory.fromBitmap(pv.createIcon(this.fragment.getActivity())));
                                    m.setSnippet(pv.getNodor() + "-" + pv.getNoddes());
                                    // Only the marker the user selected keeps the camera and the
                                    // stop info following it.
                                    if (this.fragment.selectedTitle != null && m.getTitle().equals(this.fragment.selectedTitle)) {
                                        this.fragment.focusMarkerWithBearing(m, bus);
                                        this.fragment.routePanel.showStopInfo(m, false);
                                    }
                                }
                            }

                            // Remove the markers of vehicles no longer in the response
                            ArrayList<Marker> toRemove = new ArrayList<>();
                            outer:
                            for (Marker mx : (ArrayList<Marker>) this.fragment.transitMarkers) {
                                for (PosizioneVeicolo pvx : (List<PosizioneVeicolo>) risp.getRispostaDati().getVeicoli()) {
                                    if (mx.getTitle().equals("VEICOLO:" + pvx.getVeicolo())) {
                                        continue outer;
                                    }
                                }
                                toRemove.add(mx);
                            }

                            // Markers are removed after the scan because removing from an
                            // ArrayList while iterating it throws ConcurrentModificationException.
                            for (Marker mr : toRemove) {
                                // This takes the marker off the map. The next line drops it from
                                // the list so later lookups cannot match it.
                                mr.remove();
                                this.fragment.transitMarkers.remove(mr);
                            }
                            return;
                        }
                    }

                    String tag = this.fragment.logTag;
                }
                break;
            default:
                if (this.handleResponse(result)) {
                    Object obj = result.body();
                    Risposta_dati risposta = ((ApiResponse) obj).getRispostaDati();
                    if (risposta != null) {
                        ApiResponse risp = (ApiResponse) obj;
                        // An empty anomaly list falls through to the log-tag read. Otherwise each
                        // anomaly gets its own toast.
                        if (risp.getRispostaDati().getAnomalie().size() != 0) {
                            for (Anomalia an : (List<Anomalia>) risp.getRispostaDati().getAnomalie()) {
                                String anomaly = "";
                                // Blank parts are skipped. For example, dal "A", a blank titolo
                                // and testo "B" give "Dal A\nB".
                                if (!an.getDal().trim().equals("")) {
                                    anomaly = anomaly + "".concat("Dal ").concat(an.getDal().trim()).concat("\n");
                                }

                                if (!an.getTitolo().trim().equals("")) {
                                    anomaly = anomaly + an.getTitolo().trim().concat("\n");
                                }

                                if (!an.getTesto().trim().equals("")) {
                                    anomaly = anomaly + an.getTesto().trim();
                                }

                                // The toast is skipped while the fragment has no activity.
                                if (this.fragment.getActivity() != null) {
                                    Toast toast = new Toast(this.fragment.getActivity());
                                    View toastView = this.fragment.getLayoutInflater().inflate(2131558624, this.fragment.coordinatorLayout, false);
                                    TextView text = (TextView) toastView.findViewById(R.id.toastText);
                                    text.setText(anomaly);
                                    toast.setView(toastView);
                                    // 1 is Toast.LENGTH_LONG.
                                    toast.setDuration(1);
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
