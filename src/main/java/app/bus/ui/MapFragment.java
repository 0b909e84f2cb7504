/*
 * Runs the map screen. Once onMapReady supplies the GoogleMap, it builds three cluster managers:
 * two for a Linea's Percorso items, split by verso, and stopClusters with a hub renderer. It
 * routes camera and marker events through a ClusterCoordinator and then applies the map mode saved
 * in preferences. From there the user can show favourite, nearby or single Palina markers, load a
 * Linea drawn as clustered Percorso markers plus polylines, tap stop bubbles whose predictions
 * come from TransitDao or RestAPI, or request transit directions drawn one step at a time. Shared
 * state includes the current Linea and verso in SharedPreferences, the marker lists, the single
 * pendingCall and the scheduled refresh executor.
 */
package app.bus.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.FavoritesAdapter;
import app.adapters.LineArrayAdapter;
import app.adapters.StopAdapter;
import app.core.Dispatcher;
import app.events.EventPersister;
import app.repo.DatabaseHelper;
import app.repo.TransitDao;
import app.route.ui.PagerSetup;
import app.route.ui.RoutePanel;
import app.route.ui.StepRowBuilder;
import app.route.ui.ToggleCheckedListener;
import app.route.ui.ViewActionListener;
import app.util2.AppUtils;
import camera.Preferences;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import dates.DateUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import listeners.CardSelectionListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import retrofit2.Call;
import refresh.DelayedAction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.android.gms.maps.UiSettings;
import strings.StringHelper;
import task.ClusterAlgorithm;
import task.ClusterCoordinator;
import task.ClusterIconRenderer;
import task.HubClusterRenderer;
import task.TaskRunnable;
import display.DensityUtils;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.TravelMode;

import de.hdodenhof.circleimageview.CircleImageView;

import it.lumilab.utils.DialogUtils;
import it.lumilab.utils.HorizontalListView;
import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Percorso;
import it.velbenor.lab.citybusnapoli.dao.Previsione;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Map screen: draws stops, line routes, vehicle markers and transit directions on one map, and
 * drives the panels held by routePanel. Most work needs googleMap, which stays null until onMapReady,
 * so public entry points either return early or store their request until then.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Zoom remembered by recenterCamera, which raises it to at least 10 before animating.
     */
    public float zoom = 15.0F;
    /**
     * 0 means follow the saved pref_map_mode; openSearchPanel sets 1. onMapReady and
     * onRequestPermissionsResult act only while it is still 0.
     */
    public Integer indicationsMode = 0;
    public final String logTag = MapFragment.class.getSimpleName();
    /**
     * Holds only the most recently enqueued request. loadLine and addStopMarker overwrite it, so
     * onPause and loadLine can cancel just that last one.
     */
    public Call pendingCall;
    public GoogleMap googleMap;
    public MapView mapView;

    /**
     * Built in onMapReady; it receives camera-idle and marker-click events and hands them to every
     * listener registered with it.
     */
    public ClusterCoordinator clusterCoordinator;
    /**
     * Receives the Percorso items whose verso is not ascending; rendered with ClusterIconRenderer.
     */
    public ClusterManager descendingClusters;
    /**
     * Receives Percorso items whose verso equals VERSO_ASCENDENTE. Its null check doubles as the
     * test that onMapReady has run.
     */
    public ClusterManager ascendingClusters;
    /**
     * Uses HubClusterRenderer. In this class it is only cleared and re-clustered, never filled.
     */
    public ClusterManager stopClusters;

    /**
     * Path of the directions step shown by showRouteStep, replaced on each call.
     */
    public Polyline routePolyline;
    /**
     * Line paths drawn by drawLineRoute; removed by clearMapOverlays and resetMap.
     */
    public Polyline ascendingPolyline;
    public Polyline descendingPolyline;

    /**
     * Slot 0 holds the origin "P" marker and slot 1 the destination "A" marker. onCreateView seeds
     * two nulls so set(index, …) works; showRouteStep replaces the list and fills both slots
     * again.
     */
    public ArrayList routeEndpointMarkers = new ArrayList<>();
    public CoordinatorLayout coordinatorLayout;
    /**
     * Created per startLineRefresh call; stopLineRefresh cancels its task and shuts it down.
     */
    public ScheduledExecutorService refreshExecutor = null;
    /**
     * Every DirectionsStep of every leg in order, as flattened by showDirectionsRoute;
     * showRouteStep indexes into it.
     */
    public ArrayList routeSteps = new ArrayList<>();
    public ScheduledFuture refreshTask = null;
    public Menu menu;
    /**
     * Set to the tapped marker's title only for "VEICOLO:" markers; cleared at the start of every
     * marker click.
     */
    public String selectedTitle;
    /**
     * Only the latest fit requested while ready is false is kept; an earlier one is overwritten.
     */
    public CameraUpdate pendingCameraUpdate;
    public Typeface typeface;
    public RoutePanel routePanel;
    /**
     * Gates camera animation in the fit methods and in openSearchPanel.
     */
    public boolean ready = false;
    /**
     * Prediction bubble markers made by addStopMarker and updateStopMarker. Membership tells
     * updateStopMarker whether a bubble is still wanted.
     */
    public final ArrayList stopMarkers = new ArrayList<>();
    /**
     * Small Palina icons added by addStopPreviewMarker; each one also gets a bubble in
     * stopMarkers.
     */
    public final ArrayList stopPreviewMarkers = new ArrayList<>();
    /**
     * Emptied by clearTransitMarkers on each line load and on resetMap.
     */
    public final ArrayList transitMarkers = new ArrayList<>();

    /**
     * Called once the MapView's delegate exists. It applies the saved map type and traffic
     * preference, the raw style and the initial camera, then enables my-location if both
     * permissions are granted. It builds the three cluster managers and their coordinator, sets
     * padding, shows the floating menu, and in mode 0 applies the saved map mode. It must run
     * before any method that guards on googleMap or the cluster managers can do work.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
        String logTag = this.logTag;
        this.googleMap = map;
        int mapType = AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_map_type, 1);
        // Map type, written straight to the map delegate
        map.setMapType(mapType);
        GoogleMap trafficMap = this.googleMap;
        // A stored traffic value of 0 turns the traffic layer off; any other value turns it on.
        // drawLineRoute draws line polylines only while this preference is 0.
        int trafficPref = AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_traffic, 0) != 0 ? 1 : 0;
        trafficMap.setTrafficEnabled(trafficPref != 0);

        // A style that fails to parse or a missing raw resource is only logged; the map keeps its
        // default look.
        try {
            if (!this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.getActivity(), R.raw.map_style))) {
                Log.e(logTag, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException notFoundException) {
            Log.e(logTag, "Can't find style.", notFoundException);
        }

        // The start point and zoom come from string resources parsed as numbers, so they must hold
        // plain decimal text or parsing throws.
        double lat = Double.parseDouble(this.getString(R.string.map_init_lat));
        double lng = Double.parseDouble(this.getString(R.string.map_init_lon));
        float defaultZoom = Float.parseFloat(this.getString(R.string.map_init_zoom));
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), defaultZoom));
        // Both fine and coarse location must be granted (0 is PackageManager.PERMISSION_GRANTED).
        // Otherwise the blue dot stays off until onRequestPermissionsResult enables it.
        if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            this.googleMap.setMyLocationEnabled(true);
        }

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        // Camera move events go to a Preferences instance built with this fragment and the value
        // 2.
        this.googleMap.setOnCameraMoveListener(new Preferences(this, 2));
        (ascendingClusters = new ClusterManager<>(this.getActivity(), this.googleMap)).setRenderer(new ClusterIconRenderer(this.getActivity(), this.googleMap, ascendingClusters));
        // Both line-direction managers share ClusterIconRenderer and ClusterAlgorithm, so each
        // verso clusters independently of the other.
        ascendingClusters.setAlgorithm(new ClusterAlgorithm());
        (descendingClusters = new ClusterManager<>(this.getActivity(), this.googleMap)).setRenderer(new ClusterIconRenderer(this.getActivity(), this.googleMap, descendingClusters));
        descendingClusters.setAlgorithm(new ClusterAlgorithm());
        // The stop manager's renderer gets an icon generator, an inflated marker_stop view for
        // clusters, and a ready-made dot icon for single items.
        ClusterManager manager = stopClusters = new ClusterManager<>(this.getActivity(), this.googleMap);
        FragmentActivity activity;
        HubClusterRenderer hubRenderer = new HubClusterRenderer(activity = this.getActivity(), this.googleMap, stopClusters);
        hubRenderer.activity = activity;
        hubRenderer.iconGenerator = new IconGenerator(activity);
        // The dot icon is rendered once here from marker_stop with a bullet label and no
        // background, then reused by the renderer.
        IconGenerator dotGenerator = new IconGenerator(activity);
        hubRenderer.clusterView = activity.getLayoutInflater().inflate(R.layout.marker_stop, null);
        View dotView = activity.getLayoutInflater().inflate(R.layout.marker_stop, null);
        ((TextView) dotView.findViewById(R.id.stop_label)).setText("\u2022");
        dotGenerator.setContentView(dotView);
        dotGenerator.setBackground(null);
        hubRenderer.dotIcon = dotGenerator.makeIcon();
        manager.setRenderer(hubRenderer);
        stopClusters.setAlgorithm(new ClusterAlgorithm());
        // The listener lists must exist before register is called, since register adds to them.
        ClusterCoordinator coordinator = new ClusterCoordinator();
        coordinator.cameraListeners = new ArrayList<>();
        coordinator.markerListeners = new ArrayList<>();
        clusterCoordinator = coordinator;
        // The fragment is registered first with itself as both camera and marker listener, so its
        // onMarkerClick sees clicks alongside the three managers.
        coordinator.register(this, this);
        clusterCoordinator.register(ascendingClusters, ascendingClusters);
        clusterCoordinator.register(descendingClusters, descendingClusters);
        clusterCoordinator.register(stopClusters, stopClusters);
        ClusterCoordinator idleListener = this.clusterCoordinator;
        // A single idle listener fans out to every registered manager, because the map accepts
        // only one.
        this.googleMap.setOnCameraIdleListener(idleListener);
        // Marker clicks go to the coordinator, which holds the fragment and the managers
        // registered above. Each cluster manager posts its own marker listener to the main thread
        // when built, so this is posted after theirs.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> googleMap.setOnMarkerClickListener(clusterCoordinator));
        // Map-loaded events go to a CardSelectionListener built with this fragment and the value
        // 1.
        CardSelectionListener loadedListener = new CardSelectionListener(this, 1);
        googleMap.setOnMapLoadedCallback(loadedListener);
        // Top padding keeps the map's controls and camera fits clear of the views overlaid at the
        // top.
        int infoWindowOffsetTop = (int) this.getResources().getDimension(R.dimen.map_padding_top);
        googleMap.setPadding(0, infoWindowOffsetTop, 0, 0);
        // The floating action menu held by routePanel is animated in only now that the map exists.
        RoutePanel panel = this.routePanel;
        Animation animation = panel.scaleOutAnimation;
        View fabMenu = panel.menu;
        fabMenu.startAnimation(animation);
        fabMenu.setVisibility(View.VISIBLE);
        // When arguments or an earlier openSearchPanel call set a non-zero mode, the saved mode is
        // not applied here.
        if (this.indicationsMode.intValue() == 0) {
            this.applyIndicationsMode();
        }
    }

    /**
     * Reads pref_map_mode and shows the matching content: 1 favourites from JSON, 2 recenter, 3
     * one saved Palina, 4 nearby stops, 5 the current Linea, 6 the search panel. 0 or any unknown
     * value opens the floating menu instead. It does nothing before onMapReady.
     */
    public final void applyIndicationsMode() {
        if (this.googleMap == null) {
            return;
        }

        FragmentActivity activity = this.getActivity();
        int index = 0;
        switch (AppUtils.getPrefIntByRes(activity, R.string.pref_map_mode, 0)) {
            // Mode 1 reads pref_map_mode_data as a JSON array of Palina. A missing value yields an
            // empty list, for which showStopsOnMap clears bubbles and fits nothing.
            case 1: {
                Context context = this.getActivity();
                String favoritePreferenceKey = context.getString(R.string.pref_map_mode_data);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String json = sharedPreferences.getString(favoritePreferenceKey, null);
                ArrayList paline = new ArrayList<>();
                if (json != null) {
                    // A one-element Palina array is created only to obtain the Palina[] class, so
                    // Gson deserialises straight into an array.
                    Object[] stops = (Object[]) gson.fromJson(json, ((Object[]) Array.newInstance(Palina.class, 1)).getClass());
                    for (; index < stops.length; index++) {
                        paline.add(stops[index]);
                    }
                }
                // The icon resource is passed along with a null origin, so the camera fits to the
                // stops alone, or centres on the stop if there is exactly one.
                this.showStopsOnMap(paline, R.drawable.ic_star_map, null);
                break;
            }
            case 2:
                this.recenterCamera();
                break;
            // Mode 3 stores a single Palina as JSON under the same key. Gson returns null for the
            // empty default, so no marker is added.
            case 3: {
                Context context = this.getActivity();
                String key = context.getString(R.string.pref_map_mode_data);
                SharedPreferences favoritePrefs = PreferenceManager.getDefaultSharedPreferences(context);
                Palina palina = (Palina) new com.google.gson.Gson().fromJson(favoritePrefs.getString(key, ""), Palina.class);
                // Returns null for a missing or empty preference value; nothing is shown in that
                // case.
                if (palina == null) {
                    break;
                }
                addStopPreviewMarker(palina, true);
                moveCameraToStop(palina);
                break;
            }
            case 4:
                showNearbyStops();
                break;
            // Mode 5 reloads the stored current Linea and closes panels. If there is none, the
            // floating menu is opened so the user can pick one.
            case 5: {
                Linea linea = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
                if (linea != null) {
                    this.loadLine(linea, null, null, true);
                    break;
                }
                FloatingActionMenu fabMenu = this.routePanel.menu;
                if (!fabMenu.isOpened()) {
                    fabMenu.open(true);
                }
                break;
            }
            case 6:
                this.openSearchPanel();
                break;
            // Mode 0 and any value not listed fall here.
            default: {
                FloatingActionMenu fabMenu = this.routePanel.menu;
                if (!fabMenu.isOpened()) {
                    fabMenu.open(true);
                }
                break;
            }
        }
    }

    /**
     * Re-frames the map at its current centre with tilt and bearing reset to 0, and zoom no lower
     * than 10. It then stops line refresh and clears every overlay and card. Each call also
     * registers a fresh ClusterCameraListener with a no-op marker listener on the coordinator.
     */
    public final void recenterCamera() {
        if (this.googleMap == null) {
            return;
        }
        // The camera listener is tied to this fragment; the click side is a listener that does
        // nothing, because register takes both.
        NoopMarkerClickListener clickListener = new NoopMarkerClickListener();
        ClusterCameraListener cameraListener = new ClusterCameraListener(this, clickListener);
        clusterCoordinator.register(cameraListener, clickListener);
        this.zoom = this.googleMap.getCameraPosition().zoom;
        // For example, a camera at zoom 8 is animated to zoom 10, while zoom 14 stays 14.
        if (this.zoom < 10.0F) {
            this.zoom = 10.0F;
        }
        LatLng latLng = new LatLng(this.googleMap.getCameraPosition().target.latitude, this.googleMap.getCameraPosition().target.longitude);
        // Rebuilding the position with tilt 0 and bearing 0 undoes any tilt left by
        // focusMarkerWithBearing.
        CameraPosition cameraPosition = new CameraPosition(latLng, this.zoom, 0.0F, 0.0F);
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Refresh is stopped before resetMap so a running refresh does not re-add line markers
        // after they are cleared.
        this.stopLineRefresh();
        this.resetMap(true);
    }

    /**
     * Empty on purpose: the coordinator calls it along with the cluster managers, and the fragment
     * has nothing to redo on idle.
     */
    @Override
    public final void onCameraIdle() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are never invoked.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(optionsMenu, inflater);
        inflater.inflate(R.menu.menu_map, optionsMenu);
        // The toolbar's search view submits to the searchable MainActivity (manifest android.app.searchable).
        ((androidx.appcompat.widget.SearchView) optionsMenu.findItem(R.id.action_search).getActionView()).setSearchableInfo(
                ((android.app.SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
        // Kept so drawLineRoute and loadLine can change items later through routePanel.updateMenu.
        this.menu = optionsMenu;
    }

    /**
     * Inflates the layout, starts the MapView and requests the map asynchronously. It creates
     * routePanel, seeds the two endpoint slots, reads the showIndicazioni argument and loads the
     * LCD typeface. A null container yields no view at all.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent means nothing to attach to, and the MapView is never created in that case.
        if (container == null) {
            return null;
        }

        int defaultMode = 0;
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.map_view);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        Bundle mapViewSaveState = null;
        if (savedInstanceState != null) {
            mapViewSaveState = savedInstanceState.getBundle("mapViewSaveState");
        }

        // Creates the map view's delegate with disk access allowed for the duration of the call
        MapView createdMapView = mapView;
        createdMapView.onCreate(mapViewSaveState);
        // onMapReady arrives once the map view's delegate exists.
        mapView.getMapAsync(this);
        routePanel = new RoutePanel(view, this);
        // Two null slots let setRouteEndpointMarker call set(0, …) or set(1, …) before any marker
        // exists.
        routeEndpointMarkers.add(null);
        routeEndpointMarkers.add(null);
        // The argument is read only while the mode is still 0, so a value set earlier, for example
        // by openSearchPanel, survives view recreation.
        if (indicationsMode.intValue() == 0) {
            indicationsMode = this.getArguments() != null ? this.getArguments().getInt("showIndicazioni", 0) : defaultMode;
        }

        // Kept for the prediction bubbles' loading and status texts.
        typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/LCDPHONE.ttf");
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // MapView requires its host to forward lifecycle calls; onStart, onResume, onPause,
        // onStop, onLowMemory and onSaveInstanceState do the same below.
        mapView.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Handles every tap forwarded by the coordinator and always returns true, so the map never
     * runs its default centre-and-info-window behaviour. Titles decide the case: "C" is a cluster,
     * "P" and "A" are route endpoints and are ignored, "VEICOLO:"-prefixed markers are focused
     * with a bearing, and any other marker is a stop bubble that is toggled or opened.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        selectedTitle = null;
        // Cluster markers are assumed to carry the title "C"; a marker with no title would throw
        // here.
        boolean isCluster = marker.getTitle().equals("C");
        float minZoom = 15.0F;
        if (isCluster) {
            // Zooms in one level past 15, otherwise jumps to 15. For example, zoom 12 goes to 15
            // and zoom 16 goes to 17.
            float clusterZoom = googleMap.getCameraPosition().zoom >= 15.0F ? 1.0F + googleMap.getCameraPosition().zoom : minZoom;
            LatLng clusterPosition = marker.getPosition();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(clusterPosition, "location must not be null.");
            CameraPosition clusterCameraPosition = new CameraPosition(clusterPosition, clusterZoom, 0.0F, 0.0F);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(clusterCameraPosition));
            return true;
        }
        // While the search panel is open only clusters react, so typing a route is not interrupted
        // by stop details.
        if (routePanel.searchPanel.getVisibility() != View.VISIBLE && !marker.getTitle().equals("P") && !marker.getTitle().equals("A")) {
            // Vehicle markers close the cards, remember their title, tilt toward the next stop and
            // open the info card without any network check.
            if (marker.getTitle().startsWith("VEICOLO:")) {
                routePanel.hideCards();
                selectedTitle = marker.getTitle();
                focusMarkerWithBearing(marker, marker.getPosition());
                RoutePanel panel = routePanel;
                marker.getPosition();
                panel.showStopInfo(marker, true);
                return true;
            }
            // Stop taps need the network for predictions, so the tap is swallowed with a toast
            // when offline.
            if (!EventPersister.INSTANCE.isNetworkConnected(this.getActivity())) {
                Toast.makeText(this.getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                return true;
            }
            ArrayList markers = this.stopMarkers;
            // Tapping a bubble that is already open removes it and hides the time card, so a
            // second tap closes what the first opened.
            if (markers.contains(marker)) {
                marker.remove();
                markers.remove(marker);
                RoutePanel panel = routePanel;
                View stopPanel = panel.timeCard;
                if (stopPanel.getVisibility() == View.VISIBLE) {
                    stopPanel.startAnimation(panel.hideAnimation);
                    stopPanel.setVisibility(View.GONE);
                }
                return true;
            }
            // Unlike clusters, a stop tap keeps any zoom above 15 and raises lower zooms to 15.
            // For example, 17 stays 17 and 11 becomes 15.
            float stopZoom = googleMap.getCameraPosition().zoom > 15.0F ? googleMap.getCameraPosition().zoom : minZoom;
            LatLng stopPosition = marker.getPosition();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(stopPosition, "location must not be null.");
            CameraPosition stopCameraPosition = new CameraPosition(stopPosition, stopZoom, 0.0F, 0.0F);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(stopCameraPosition));
            showStopDetails(marker, true);
        }
        // Also reached for endpoint markers and while the search panel is open, which consumes the
        // tap without doing anything.
        return true;
    }

    /**
     * The verso action steps pref_verso through 0, 1, 2, shows a toast naming the new state near
     * the top right, and redraws the current line. Any other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Toast toast;
        if (item.getItemId() == R.id.action_verso) {
            Context context = routePanel.activity;
            // Writes 8 under cvVerso only while that key still reads 0.
            if (AppUtils.getPrefInt(context, 0, "cvVerso") == 0) {
                AppUtils.putPrefValue(context, 8, "cvVerso");
            }

            // Cycles the shown direction: both, ascending, descending
            int nextMode = AppUtils.getPrefInt(context, 0, context.getString(R.string.pref_verso)) + 1;
            // Wraps the cycle: 0 becomes 1, 1 becomes 2, and 2 becomes 3, which resets to 0.
            if (nextMode == 3) {
                nextMode = 0;
            }

            AppUtils.putPrefValue(context, nextMode, context.getString(R.string.pref_verso));
            toast = Toast.makeText(context, R.string.verso_both_toast, Toast.LENGTH_SHORT);
            // The value is read back after writing, so the toast matches what drawLineRoute will
            // use. A value outside 0–2 keeps the "both" toast created just above.
            switch (AppUtils.getPrefInt(context, 0, context.getString(R.string.pref_verso))) {
                case 0:
                    toast = Toast.makeText(context, R.string.verso_both_toast, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    toast = Toast.makeText(context, R.string.verso_as_toast, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    toast = Toast.makeText(context, R.string.verso_di_toast, Toast.LENGTH_SHORT);
            }

            // Offset 60dp from the top so the toast sits below the toolbar action that triggered
            // it.
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, DensityUtils.dpToPx(context, 60));
            toast.show();
            // drawLineRoute rereads pref_verso, so it must run after the preference is written.
            this.drawLineRoute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the periodic line refresh and cancels the last enqueued request so no callback updates
     * the map while it is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        mapView.onPause();
        stopLineRefresh();
        // Only the most recent request is referenced, so earlier calls from the same loadLine run
        // are not cancelled here.
        Call call = this.pendingCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Line info in the menu is refreshed only in mode 5, where a Linea is on screen.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu optionsMenu) {
        super.onPrepareOptionsMenu(optionsMenu);
        if (AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_map_mode, 0) == 5) {
            routePanel.updateLineInfo(optionsMenu, false);
        }
    }

    /**
     * Handles the location request made by getCurrentLocation with code 11. On a grant, if the map
     * exists and both location permissions are now granted, it enables the blue dot and, in mode
     * 0, retries showNearbyStops. On denial it shows a toast. Other request codes are ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.toString();
        grantResults.toString();
        // 11 is the request code passed by getCurrentLocation.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                if (this.googleMap != null && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    this.googleMap.setMyLocationEnabled(true);
                    // Only the default mode retries nearby stops, so a grant while searching or
                    // showing a line does not replace that content.
                    if (indicationsMode.intValue() == 0) {
                        showNearbyStops();
                    }
                }
            } else {
                Toast.makeText(this.getActivity(), R.string.location_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Restarts line refresh in mode 5 and rebuilds every open prediction bubble. Each rebuild goes
     * through addStopMarker again and refetches predictions unless TransitDao says they are
     * current.
     */
    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResume();

        // getPrefObject may return null; startLineRefresh does nothing for a null Linea.
        if (AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_map_mode, 0) == 5) {
            startLineRefresh((Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class));
        }

        ArrayList markers;
        // A copy is iterated because addStopMarker appends to the live list; the original marker
        // is removed and its replacement added.
        for (Marker marker : new ArrayList<Marker>(markers = this.stopMarkers)) {
            marker.remove();
            markers.remove(marker);
            this.addStopMarker(marker);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * The map's state goes into its own bundle under "mapViewSaveState", the key onCreateView
     * reads back before calling mapView.onCreate.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Bundle mapState = new Bundle(outState);
        mapView.onSaveInstanceState(mapState);
        outState.putBundle("mapViewSaveState", mapState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a set of Palina: it clears existing bubbles, adds a preview marker and bubble for
     * each, and frames them all. origin, when given, is included in the frame, such as the user's
     * position for nearby stops. Offline it shows a toast and changes nothing. The icon resource
     * argument is not read by this method.
     */
    public final void showStopsOnMap(List stops, int iconRes, LatLng origin) {
        if (!EventPersister.INSTANCE.isNetworkConnected(this.getActivity())) {
            Toast.makeText(this.getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }

        // Only the prediction bubbles are removed here; earlier preview markers stay until
        // resetMap.
        for (Marker marker : (ArrayList<Marker>) this.stopMarkers) {
            marker.remove();
        }

        this.stopMarkers.clear();
        stops.size();

        ArrayList points = new ArrayList<>();
        // Including the origin keeps the user's position in view together with the stops.
        if (origin != null) {
            points.add(origin);
        }

        for (Palina palina : (Iterable<Palina>) stops) {
            points.add(palina.getPosition());
            // Only a single-stop list opens the details panel; with several stops each gets just a
            // bubble, and predictions are still requested for every stop.
            this.addStopPreviewMarker(palina, stops.size() == 1);
        }

        // One stop with no origin centres at zoom 15; any other case, including an empty list,
        // goes through fitCameraToPoints, which ignores empty input.
        if (stops.size() == 1 && origin == null) {
            this.moveCameraToStop((Palina) stops.get(0));
        } else {
            this.fitCameraToPoints(points);
        }
    }

    /**
     * Places the origin (index 0, "P") or destination (index 1, "A") marker at position, replacing
     * any marker already in that slot. It needs googleMap set and routeEndpointMarkers to have a
     * slot at index, or set throws.
     */
    public final void setRouteEndpointMarker(int index, LatLng position) {
        this.removeRouteMarker(index);
        IconGenerator generator = new IconGenerator(this.getActivity());
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.marker_endpoint, null);
        TextView label = view.findViewById(R.id.stop_label);
        // The title doubles as the identity onMarkerClick checks to ignore taps on endpoints.
        String title = index == 0 ? "P" : "A";
        label.setText(title);
        view.setBackgroundResource(R.drawable.bg_marker_partenza);
        generator.setContentView(view);
        generator.setBackground(null);
        Bitmap icon = generator.makeIcon();
        ArrayList markers = this.routeEndpointMarkers;
        GoogleMap map = this.googleMap;
        MarkerOptions options = new MarkerOptions();
        options.title(title);
        options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        options.anchor(0.5F, 0.5F);
        options.position(position);
        // set, not add, so the list keeps its two fixed slots.
        markers.set(index, map.addMarker(options));
    }

    /**
     * Clears one endpoint slot back to null so requestDirections and later calls see no marker
     * there.
     */
    public final void removeRouteMarker(int index) {
        if (this.routeEndpointMarkers.get(index) != null) {
            ((Marker) this.routeEndpointMarkers.get(index)).remove();
            this.routeEndpointMarkers.set(index, null);
        }
    }

    /**
     * Draws a small Palina icon coloured by stop colour and type. The Palina goes into the title
     * and the type icon id into the snippet, then showStopDetails opens a bubble for it and, if
     * showDetails, the info card. Requires googleMap to be set.
     */
    public final void addStopPreviewMarker(Palina palina, boolean showDetails) {
        IconGenerator generator = new IconGenerator(this.getActivity());
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.marker_stop, null);
        CircleImageView colorCircle = view.findViewById(R.id.stop_circle);
        ImageView typeIcon = view.findViewById(R.id.stop_type_icon);
        colorCircle.setFillColor(AppUtils.getStopColor(this.getActivity(), palina));
        this.getActivity();
        typeIcon.setImageResource(AppUtils.getTypeIcon(palina.getTipo()));
        typeIcon.setColorFilter(AppUtils.resolveLineColorAlt(this.getActivity(), palina.getAzienda(), palina.getTipo()).intValue());
        generator.setContentView(view);
        generator.setBackground(null);
        Bitmap icon = generator.makeIcon();
        GoogleMap map = this.googleMap;
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        // addStopMarker and showStopDetails parse this title back with Gson, so Palina.toString
        // must yield JSON that Gson can read as a Palina.
        options.title(palina.toString());
        this.getActivity();
        // A plain number in the snippet marks this as a non-route stop for addStopMarker's parser.
        options.snippet("" + AppUtils.getTypeIcon(palina.getTipo()));
        options.anchor(0.5F, 0.5F);
        options.position(palina.getPosition());
        Marker marker = map.addMarker(options);
        this.stopPreviewMarkers.add(marker);
        // Each preview marker is handed on, so its bubble and prediction request follow
        // immediately.
        this.showStopDetails(marker, showDetails);
    }

    /**
     * Builds the prediction bubble for a stop or route marker in "loading" state, adds it to
     * stopMarkers, and then fills it. It uses cached predictions when TransitDao reports them
     * current, otherwise it deletes them and enqueues a request whose PredictionCallback later
     * updates this bubble. The source marker is not removed here.
     */
    public final void addStopMarker(Marker marker) {
        String title = marker.getTitle();
        Palina palina = (Palina) new com.google.gson.Gson().fromJson(title, Palina.class);
        // A snippet "verso-order" marks a route stop, a bare number a plain stop
        Integer markerKind;
        String verso;
        String order;
        // The text before the first dash becomes verso and the text after it becomes order; a
        // route snippet is never parsed as a number.
        if (marker.getSnippet().contains("-")) {
            markerKind = 1;
            verso = marker.getSnippet().substring(0, marker.getSnippet().indexOf("-"));
            order = marker.getSnippet().substring(marker.getSnippet().indexOf("-") + 1);
        } else {
            markerKind = 2;
            // The parse result is discarded, but a non-numeric plain snippet throws
            // NumberFormatException here.
            Integer.parseInt(marker.getSnippet());
            order = null;
            verso = null;
        }

        IconGenerator generator = new IconGenerator(this.getActivity());
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        Context context = this.getContext();
        String layoutKey = this.getString(R.string.pref_bubble_style);
        View view;
        // The bubble layout follows pref_bubble_style, with the integer resource as default; 0
        // picks marker_bubble and any other value the alternate layout.
        if (AppUtils.getPrefInt(context, this.getResources().getInteger(R.integer.default_bubble_style), layoutKey) == 0) {
            view = inflater.inflate(R.layout.marker_bubble, null);
        } else {
            view = inflater.inflate(R.layout.marker_bubble_alt, null);
        }

        TextView orderText = view.findViewById(R.id.stop_label);
        CircleImageView colorCircle = view.findViewById(R.id.stop_circle);
        ImageView typeIcon = view.findViewById(R.id.stop_type_icon);
        // The loading text stays visible until updateStopMarker redraws the bubble with
        // predictions or a status message.
        TextView loadingText = view.findViewById(R.id.text_loading);
        loadingText.setTypeface(this.typeface);
        loadingText.setVisibility(View.VISIBLE);
        if (markerKind.intValue() == 1) {
            orderText.setText(order);
            if (verso.equals(Percorso.VERSO_ASCENDENTE)) {
                colorCircle.setFillColorResource(R.color.verso_as);
            } else if (verso.equals(Percorso.VERSO_DISCENDENTE)) {
                colorCircle.setFillColorResource(R.color.verso_di);
            }
        } else if (markerKind.intValue() == 2) {
            colorCircle.setFillColor(AppUtils.getStopColor(this.getActivity(), palina));
            this.getActivity();
            typeIcon.setImageResource(AppUtils.getTypeIcon(palina.getTipo()));
            typeIcon.setColorFilter(AppUtils.resolveLineColorAlt(this.getActivity(), palina.getAzienda(), palina.getTipo()).intValue());
        }

        generator.setContentView(view);
        generator.setBackground(null);
        MarkerOptions options = new MarkerOptions();
        options.title(marker.getTitle());
        options.snippet(marker.getSnippet());
        options.icon(BitmapDescriptorFactory.fromBitmap(generator.makeIcon()));
        options.position(marker.getPosition());
        // The anchor sits low (0.82) so the bubble's pointer, not its centre, rests on the stop;
        // updateStopMarker lowers it further for taller bubbles.
        options.anchor(0.5F, 0.82F);
        // zIndex 2 keeps bubbles above the route endpoints (1) and the directions path (0.8).
        options.zIndex(2.0F);
        Marker newMarker = this.googleMap.addMarker(options);
        // Adding before the request starts means updateStopMarker finds the marker in the list
        // when the callback arrives.
        this.stopMarkers.add(newMarker);
        Palina stop = (Palina) new com.google.gson.Gson().fromJson(marker.getTitle(), Palina.class);
        if (stop == null) {
            return;
        }

        // The check uses the current time formatted as yyyyMMddHHmm; when it passes, the bubble is
        // redrawn from stored predictions with loaded set to true.
        boolean cached = TransitDao.isPrevisioneAggiornata(this.getActivity(), stop, DateUtils.formatNow("yyyyMMddHHmm"));
        String logTag = this.logTag;
        if (cached) {
            Log.e(logTag, "CaricaPrevisioniRT IN CACHE " + stop.toString());
            this.updateStopMarker(newMarker, true);
            return;
        }
        // Stored predictions are deleted before the request, so a failed request leaves none and
        // updateStopMarker shows its unavailable state.
        TransitDao.deletePrevisioni(this.getActivity(), stop);
        Log.e(logTag, "CaricaPrevisioniRT(" + stop.getAziendaNome() + "," + stop.getCodice() + ")");
        // The callback gets the new bubble marker and the Palina so it can redraw exactly this
        // bubble.
        this.pendingCall = RestAPI.getApi().getStopPredictions(stop.getAziendaNome(), stop.getCodice());
        this.pendingCall.enqueue(new PredictionCallback(this, this.getActivity(), newMarker, stop));
    }

    /**
     * Redraws a bubble with the predictions TransitDao holds for its Palina. The list is sized to
     * its widest row and total row height, the anchor is chosen by row count, and the old marker
     * is swapped for the new one in stopMarkers. loaded picks the empty-state text. It may show a
     * one-time tip when a prediction has occupancy 1.
     */
    public final void updateStopMarker(Marker marker, boolean loaded) {
        // A callback can arrive after the fragment is detached; without an activity there is
        // nothing to inflate into.
        if (this.getActivity() == null) {
            return;
        }

        ArrayList markers = this.stopMarkers;
        // A bubble that was closed or cleared while its request was in flight is not redrawn.
        if (!markers.contains(marker)) {
            return;
        }

        String title = marker.getTitle();
        Palina palina = (Palina) new com.google.gson.Gson().fromJson(title, Palina.class);
        Integer markerKind;
        String verso;
        String order;
        if (marker.getSnippet().contains("-")) {
            markerKind = 1;
            verso = marker.getSnippet().substring(0, marker.getSnippet().indexOf("-"));
            order = marker.getSnippet().substring(marker.getSnippet().indexOf("-") + 1);
        } else {
            markerKind = 2;
            Integer.parseInt(marker.getSnippet());
            order = null;
            verso = null;
        }

        // The stale marker is removed first; the replacement is added to the same list further
        // down.
        marker.remove();
        markers.remove(marker);
        IconGenerator generator = new IconGenerator(this.getActivity());
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        Context context = this.getContext();
        String layoutKey = this.getString(R.string.pref_bubble_style);
        View view;
        if (AppUtils.getPrefInt(context, this.getResources().getInteger(R.integer.default_bubble_style), layoutKey) == 0) {
            view = inflater.inflate(R.layout.marker_bubble, null);
        } else {
            view = inflater.inflate(R.layout.marker_bubble_alt, null);
        }

        TextView orderText = view.findViewById(R.id.stop_label);
        CircleImageView colorCircle = view.findViewById(R.id.stop_circle);
        ImageView typeIcon = view.findViewById(R.id.stop_type_icon);
        view.findViewById(R.id.text_loading).setVisibility(View.GONE);
        ListView predictionsList = view.findViewById(R.id.list_previsioni);
        // The same TransitDao query feeds both the list and the tip check below, so both see the
        // same rows.
        LineArrayAdapter adapter = new LineArrayAdapter(this.getActivity(), R.layout.row_previsione, TransitDao.getPrevisioni(this.getActivity(), palina), 0);
        ViewGroup.LayoutParams layoutParams = predictionsList.getLayoutParams();
        FragmentActivity activity = this.getActivity();
        FrameLayout measureParent = new FrameLayout(activity);
        // Size the list to its widest row
        int count = adapter.getCount();
        View rowView = null;
        int maxWidth = 0;
        for (int row = 0; row < count; row++) {
            rowView = adapter.getView(row, rowView, measureParent);
            rowView.measure(0, 0);
            int measuredWidth = rowView.getMeasuredWidth();
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        layoutParams.width = maxWidth;
        predictionsList.setAdapter(adapter);
        TextView noPredictionsText = view.findViewById(R.id.text_no_previsioni);
        TextView unavailableText = view.findViewById(R.id.text_previsioni_na);
        noPredictionsText.setTypeface(this.typeface);
        unavailableText.setTypeface(this.typeface);
        // An icon made from a ListView would otherwise show only the rows it had been laid out
        // for, so the height is fixed explicitly.
        if (adapter.getCount() > 0) {
            // Size the list to the sum of its row heights
            Adapter listAdapter = predictionsList.getAdapter();
            if (listAdapter != null) {
                int rowCount = listAdapter.getCount();
                int totalHeight = 0;
                for (int row = 0; row < rowCount; row++) {
                    View measuredRow = listAdapter.getView(row, null, predictionsList);
                    measuredRow.measure(0, 0);
                    totalHeight += measuredRow.getMeasuredHeight();
                }
                // For example, 3 rows of 40px with a 2px divider give 40·3 + 2·2 = 124px.
                int dividers = (rowCount - 1) * predictionsList.getDividerHeight();
                ViewGroup.LayoutParams heightParams = predictionsList.getLayoutParams();
                heightParams.height = totalHeight + dividers;
                predictionsList.setLayoutParams(heightParams);
                predictionsList.requestLayout();
            }
            predictionsList.setVisibility(View.VISIBLE);
        } else if (loaded) {
            noPredictionsText.setVisibility(View.VISIBLE);
        } else {
            unavailableText.setVisibility(View.VISIBLE);
        }

        if (markerKind.intValue() == 1) {
            orderText.setText(order);
            if (verso.equals(Percorso.VERSO_ASCENDENTE)) {
                colorCircle.setFillColorResource(R.color.verso_as);
            } else if (verso.equals(Percorso.VERSO_DISCENDENTE)) {
                colorCircle.setFillColorResource(R.color.verso_di);
            }
        } else if (markerKind.intValue() == 2) {
            colorCircle.setFillColor(AppUtils.getStopColor(this.getActivity(), palina));
            this.getActivity();
            typeIcon.setImageResource(AppUtils.getTypeIcon(palina.getTipo()));
            typeIcon.setColorFilter(AppUtils.resolveLineColorAlt(this.getActivity(), palina.getAzienda(), palina.getTipo()).intValue());
        }

        generator.setContentView(view);
        generator.setBackground(null);
        // Taller bubbles need a lower anchor
        float anchorY = adapter.getCount() == 3 ? 0.84F
                : adapter.getCount() == 4 ? 0.86F
                : adapter.getCount() == 5 ? 0.88F : adapter.getCount() == 6 ? 0.9F : adapter.getCount() >= 7 ? 0.92F : 0.82F;
        MarkerOptions options = new MarkerOptions();
        options.title(marker.getTitle());
        // makeIcon with an empty string renders the content view as is, without adding text.
        options.icon(BitmapDescriptorFactory.fromBitmap(generator.makeIcon("")));
        options.snippet("" + marker.getSnippet());
        options.position(marker.getPosition());
        options.anchor(0.5F, anchorY);
        options.zIndex(2.0F);
        markers.add(this.googleMap.addMarker(options));
        Context prefsContext = this.getActivity();
        String tipKey = prefsContext.getString(R.string.pref_tip_previsione);
        // The tip preference defaults to true. The loop stops at the first prediction whose
        // occupancy equals 1 and shows the tip once; if none matches, the method returns without a
        // dialog.
        if (PreferenceManager.getDefaultSharedPreferences(prefsContext).getBoolean(tipKey, true)) {
            Iterator iterator = TransitDao.getPrevisioni(this.getActivity(), palina).iterator();
            Previsione previsione;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                previsione = (Previsione) iterator.next();
            } while (previsione.getOccupazione() == null || previsione.getOccupazione().intValue() != 1);
            DialogUtils.showTipDialog(this.getActivity(), new BitmapDrawable(this.getResources(), generator.makeIcon("")), R.string.tip_previsione_text, R.string.pref_tip_previsione);
        }
    }

    /**
     * Returns to the default screen: restores the home icon, sets mode 0, clears the stored
     * current Linea, and persists mode 0 through routePanel. Once the map exists it flies to the
     * user, or to the default point, at zoom 13 and reapplies the saved mode.
     */
    public final void resetToMainView() {
        ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        indicationsMode = 0;
        // Storing "" rather than removing the key means later getPrefObject calls for the current
        // Linea must cope with an empty value.
        AppUtils.putPrefValue(this.getActivity(), "", this.getString(R.string.pref_key_current_line));
        this.routePanel.persistMode(0, null, true);
        if (this.googleMap == null) {
            return;
        }

        CameraPosition cameraPosition;
        // The user's fix is used only when my-location is enabled and already has a location;
        // otherwise the resource default point is used.
        if (this.googleMap.isMyLocationEnabled() && this.googleMap.getMyLocation() != null) {
            LatLng myPosition = new LatLng(this.googleMap.getMyLocation().getLatitude(), this.googleMap.getMyLocation().getLongitude());
            cameraPosition = new CameraPosition(myPosition, 13.0F, 0.0F, 0.0F);
        } else {
            double lat = Double.parseDouble(this.getString(R.string.map_init_lat));
            double lng = Double.parseDouble(this.getString(R.string.map_init_lon));
            LatLng defaultPosition = new LatLng(lat, lng);
            cameraPosition = new CameraPosition(defaultPosition, 13.0F, 0.0F, 0.0F);
        }
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Runs after persistMode(0, …), so the mode applied here is the one just saved.
        this.applyIndicationsMode();
    }

    /**
     * Opens the directions search panel. Before ready it only records mode 1 so the panel can be
     * opened later. Once the map exists it persists mode 6, recentres at zoom 13, clears overlays,
     * attaches search-history suggestions to both inputs, and shows the panel.
     */
    public final void openSearchPanel() {
        Integer searchMode = 1;
        // Nothing on screen changes here; the recorded mode also makes onMapReady skip
        // applyIndicationsMode.
        if (!this.ready) {
            this.indicationsMode = searchMode;
            return;
        }
        ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.indicationsMode = searchMode;
        if (this.googleMap == null) {
            return;
        }
        // Saving mode 6 makes applyIndicationsMode reopen the search panel on the next start.
        this.routePanel.persistMode(6, null, true);
        CameraPosition cameraPosition;
        if (this.googleMap.isMyLocationEnabled() && this.googleMap.getMyLocation() != null) {
            LatLng myPosition = new LatLng(this.googleMap.getMyLocation().getLatitude(), this.googleMap.getMyLocation().getLongitude());
            cameraPosition = new CameraPosition(myPosition, 13.0F, 0.0F, 0.0F);
        } else {
            double lat = Double.parseDouble(this.getString(R.string.map_init_lat));
            double lng = Double.parseDouble(this.getString(R.string.map_init_lon));
            LatLng defaultPosition = new LatLng(lat, lng);
            cameraPosition = new CameraPosition(defaultPosition, 13.0F, 0.0F, 0.0F);
        }
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Line refresh is stopped so a running refresh cannot redraw a line behind the search
        // panel.
        this.stopLineRefresh();
        this.resetMap(true);
        RoutePanel panel = this.routePanel;
        panel.searchForm.setVisibility(View.VISIBLE);
        panel.routeSummary.setVisibility(View.GONE);
        MainActivity activity;
        // One history adapter, built from the stored search history set, serves both the origin
        // and destination inputs.
        FavoritesAdapter historyAdapter = new FavoritesAdapter(activity = panel.activity, AppUtils.getPrefStringSet(activity, activity.getString(R.string.pref_search_history)));
        AppCompatAutoCompleteTextView originInput = panel.originInput;
        originInput.setAdapter(historyAdapter);
        AppCompatAutoCompleteTextView destinationInput = panel.destinationInput;
        destinationInput.setAdapter(historyAdapter);
        View searchPanel = panel.searchPanel;
        searchPanel.startAnimation(panel.showAnimation);
        searchPanel.setVisibility(View.VISIBLE);
        // Placeholder labels left by endpoint markers are cleared so the user types into an empty
        // field, not over the label.
        if (originInput.getText().toString().equals(activity.getString(R.string.label_origin_marker))) {
            originInput.setText("");
        }

        if (destinationInput.getText().toString().equals(activity.getString(R.string.label_destination_marker))) {
            destinationInput.setText("");
        }

        // Focus goes to the origin only when it is blank, leaving an already typed origin
        // untouched.
        if (originInput.getText().toString().trim().equals("")) {
            originInput.requestFocus();
        }
    }

    /**
     * Removes both endpoint markers and the directions path from the map. The list keeps its
     * entries, now pointing at removed markers.
     */
    public final void clearRouteMarkers() {
        ArrayList markers = this.routeEndpointMarkers;
        if (markers != null) {
            for (Marker marker : (ArrayList<Marker>) markers) {
                if (marker != null) {
                    marker.remove();
                }
            }
        }

        if (this.routePolyline != null) {
            this.routePolyline.remove();
        }
    }

    /**
     * Draws the stored current Linea according to pref_verso: 0 both directions, 1 ascending, 2
     * descending. Each path is built from the stored encoded polyline when it decodes, otherwise
     * from the stop positions. It fills the matching cluster managers, frames the stops and
     * updates the menu. It returns early without a map, a current Linea, or a matching row from
     * TransitDao.findLinea.
     */
    public final void drawLineRoute() {
        if (googleMap == null) {
            return;
        }

        Linea linea = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
        if (linea == null) {
            return;
        }

        checkDirections: {
            // Only "both" is checked; an explicit direction chosen by the user is left alone.
            if (AppUtils.getPrefInt(this.getActivity(), 0, this.getString(R.string.pref_verso)) == 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance(this.getActivity()).getWritableDatabase();
                db.beginTransaction();
                Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM percorso WHERE azienda = " + linea.getAzienda()
                        + " AND nome_linea=? GROUP BY codice_palina", new String[]{linea.getNome()});
                db.setTransactionSuccessful();
                db.endTransaction();
                // If every stop appears in both directions, show only the ascending one
                do {
                    // Reaching the end means every codice_palina counted 2, or there were no rows
                    // at all; in both cases the mode becomes 1.
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        FragmentActivity activity = this.getActivity();
                        String modeKey = this.getString(R.string.pref_verso);
                        AppUtils.putPrefValue(activity, 1, modeKey);
                        break checkDirections;
                    }
                } while (cursor.getInt(0) == 2);
                cursor.close();
            }
        }

        linea.toString();
        // The stored Linea supplies the encoded polylines; the preference copy is used only for
        // name and azienda.
        Linea storedLinea = TransitDao.findLinea(this.getActivity(), linea);
        if (storedLinea == null) {
            return;
        }

        new ArrayList<>();
        // Read again because the block above may have changed 0 to 1.
        int mode = AppUtils.getPrefInt(this.getActivity(), 0, this.getString(R.string.pref_verso));
        String logTag = this.logTag;
        if (mode != 0) {
            String[] columns = TransitDao.percorsoColumns;
            if (mode != 1) {
                if (mode == 2) {
                    // Mode 2 reads only rows with verso 'Di', ordered by ord, and any mode other
                    // than 0, 1 or 2 draws nothing.
                    SQLiteDatabase db = DatabaseHelper.getInstance(this.getActivity()).getWritableDatabase();
                    db.beginTransaction();
                    Cursor cursor = db.query("percorso", columns,
                            "nome_linea=? AND azienda = " + linea.getAzienda() + " AND verso='Di'", new String[]{linea.getNome()}, null,
                            null, "verso, ord ASC");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    ArrayList route = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        route.add(new Percorso(cursor.getString(cursor.getColumnIndex("codice_palina")),
                                cursor.getString(cursor.getColumnIndex("nome_palina")),
                                Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lat"))),
                                Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lon"))),
                                cursor.getString(cursor.getColumnIndex("verso")),
                                cursor.getInt(cursor.getColumnIndex("ord")),
                                cursor.getInt(cursor.getColumnIndex("azienda")),
                                cursor.getInt(cursor.getColumnIndex("classe")),
                                cursor.getInt(cursor.getColumnIndex("tipo"))));
                    }
                    cursor.close();
                    // A null polyline becomes "", which selects the stop-position fallback below.
                    String encodedDi = java.util.Objects.toString(storedLinea.getPolilineaDi(), "");
                    this.clearMapOverlays();
                    if (this.ascendingClusters != null) {
                        List<com.google.maps.model.LatLng> decodedDi = new ArrayList<>();
                        // A string that fails to decode is logged and treated as empty, so the
                        // line is still drawn through its stops.
                        if (!encodedDi.equals("")) {
                            try {
                                decodedDi = PolylineEncoding.decode(encodedDi);
                            } catch (Exception decodeError) {
                                Log.e(logTag, "errore polilinea di: " + decodeError.getMessage());
                                decodedDi = new ArrayList<>();
                                encodedDi = "";
                            }
                        }
                        PolylineOptions diOptions = new PolylineOptions();
                        for (Percorso percorso : (ArrayList<Percorso>) route) {
                            if (percorso.getVerso().equals(Percorso.VERSO_DISCENDENTE)) {
                                this.descendingClusters.addItem(percorso);
                                // Stop positions are added only when there is no usable encoded
                                // path, so the two sources are never mixed in one polyline.
                                if (encodedDi.equals("")) {
                                    diOptions.add(percorso.getPosition());
                                }
                            }
                        }
                        this.descendingClusters.cluster();
                        // Polylines are skipped while the traffic layer is on; the clustered stop
                        // markers are still shown.
                        if (AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_traffic, 0) == 0) {
                            for (com.google.maps.model.LatLng point : decodedDi) {
                                diOptions.add(new LatLng(point.lat, point.lng));
                            }
                            GoogleMap map = this.googleMap;
                            diOptions.color(this.getResources().getColor(R.color.verso_di_line));
                            diOptions.width(DensityUtils.dpToPx(this.getActivity(), 5));
                            this.descendingPolyline = map.addPolyline(diOptions);
                        }
                    }
                    // Framing runs even when the cluster managers are missing, so the camera still
                    // moves to the route.
                    this.fitCameraToStops(route);
                }
            } else {
                // Mode 1 mirrors the descending branch for rows with verso 'As', drawn in the
                // ascending colour.
                SQLiteDatabase db = DatabaseHelper.getInstance(this.getActivity()).getWritableDatabase();
                db.beginTransaction();
                Cursor cursor = db.query("percorso", columns,
                        "nome_linea=? AND azienda = " + linea.getAzienda() + " AND verso='As'", new String[]{linea.getNome()}, null,
                        null, "verso, ord ASC");
                db.setTransactionSuccessful();
                db.endTransaction();
                ArrayList route = new ArrayList<>();
                while (cursor.moveToNext()) {
                    route.add(new Percorso(cursor.getString(cursor.getColumnIndex("codice_palina")),
                            cursor.getString(cursor.getColumnIndex("nome_palina")),
                            Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lat"))),
                            Double.valueOf(cursor.getDouble(cursor.getColumnIndex("lon"))),
                            cursor.getString(cursor.getColumnIndex("verso")),
                            cursor.getInt(cursor.getColumnIndex("ord")),
                            cursor.getInt(cursor.getColumnIndex("azienda")),
                            cursor.getInt(cursor.getColumnIndex("classe")),
                            cursor.getInt(cursor.getColumnIndex("tipo"))));
                }
                cursor.close();
                String encodedAs = java.util.Objects.toString(storedLinea.getPolilineaAs(), "");
                this.clearMapOverlays();
                if (this.ascendingClusters != null) {
                    List<com.google.maps.model.LatLng> decodedAs = new ArrayList<>();
                    if (!encodedAs.equals("")) {
                        try {
                            decodedAs = PolylineEncoding.decode(encodedAs);
                        } catch (Exception decodeError) {
                            Log.e(logTag, "errore polilinea as: " + decodeError.getMessage());
                            decodedAs = new ArrayList<>();
                            encodedAs = "";
                        }
                    }
                    PolylineOptions asOptions = new PolylineOptions();
                    for (Percorso percorso : (ArrayList<Percorso>) route) {
                        if (percorso.getVerso().equals(Percorso.VERSO_ASCENDENTE)) {
                            this.ascendingClusters.addItem(percorso);
                            if (encodedAs.equals("")) {
                                asOptions.add(percorso.getPosition());
                            }
                        }
                    }
                    this.ascendingClusters.cluster();
                    if (AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_traffic, 0) == 0) {
                        for (com.google.maps.model.LatLng point : decodedAs) {
                            asOptions.add(new LatLng(point.lat, point.lng));
                        }
                        GoogleMap map = this.googleMap;
                        asOptions.color(this.getResources().getColor(R.color.verso_as_line));
                        asOptions.width(DensityUtils.dpToPx(this.getActivity(), 5));
                        this.ascendingPolyline = map.addPolyline(asOptions);
                    }
                }
                this.fitCameraToStops(route);
            }
        } else {
            // Both directions come from TransitDao.getPercorso in one list and are split by verso
            // below.
            ArrayList route = TransitDao.getPercorso(this.getActivity(), linea);
            String encodedAs = java.util.Objects.toString(storedLinea.getPolilineaAs(), "");
            String encodedDi = java.util.Objects.toString(storedLinea.getPolilineaDi(), "");
            this.clearMapOverlays();
            if (this.ascendingClusters != null) {
                List<com.google.maps.model.LatLng> decodedAs = new ArrayList<>();
                List<com.google.maps.model.LatLng> decodedDi = new ArrayList<>();
                if (!encodedAs.equals("")) {
                    try {
                        decodedAs = PolylineEncoding.decode(encodedAs);
                    } catch (Exception decodeError) {
                        Log.e(logTag, "errore polilinea as: " + decodeError.getMessage());
                        decodedAs = new ArrayList<>();
                        encodedAs = "";
                    }
                }

                if (!encodedDi.equals("")) {
                    try {
                        decodedDi = PolylineEncoding.decode(encodedDi);
                    } catch (Exception decodeError) {
                        Log.e(logTag, "errore polilinea di: " + decodeError.getMessage());
                        decodedDi = new ArrayList<>();
                        encodedDi = "";
                    }
                }

                PolylineOptions asOptions = new PolylineOptions();
                PolylineOptions diOptions = new PolylineOptions();
                // Any verso other than ascending goes to the descending manager and path.
                for (Percorso percorso : (ArrayList<Percorso>) route) {
                    if (percorso.getVerso().equals(Percorso.VERSO_ASCENDENTE)) {
                        this.ascendingClusters.addItem(percorso);
                        if (encodedAs.equals("")) {
                            asOptions.add(percorso.getPosition());
                        }
                        continue;
                    }
                    this.descendingClusters.addItem(percorso);
                    if (encodedDi.equals("")) {
                        diOptions.add(percorso.getPosition());
                    }
                }

                this.ascendingClusters.cluster();
                this.descendingClusters.cluster();
                if (AppUtils.getPrefIntByRes(this.getActivity(), R.string.pref_traffic, 0) == 0) {
                    for (com.google.maps.model.LatLng point : decodedAs) {
                        asOptions.add(new LatLng(point.lat, point.lng));
                    }
                    for (com.google.maps.model.LatLng point : decodedDi) {
                        diOptions.add(new LatLng(point.lat, point.lng));
                    }
                    GoogleMap asMap = this.googleMap;
                    asOptions.color(this.getResources().getColor(R.color.verso_as_line));
                    // Both paths are 4dp here, against 5dp when one direction is shown alone.
                    asOptions.width(DensityUtils.dpToPx(this.getActivity(), 4));
                    this.ascendingPolyline = asMap.addPolyline(asOptions);
                    GoogleMap diMap = this.googleMap;
                    diOptions.color(this.getResources().getColor(R.color.verso_di_line));
                    diOptions.width(DensityUtils.dpToPx(this.getActivity(), 4));
                    this.descendingPolyline = diMap.addPolyline(diOptions);
                }
            }
            this.fitCameraToStops(route);
        }
        // Uses the menu saved in onCreateOptionsMenu; false is passed where loadLine passes true.
        routePanel.updateLineInfo(menu, false);
    }

    /**
     * Fills the stop card's horizontal list with the lines serving palina; tapping one goes to a
     * StopLineClickListener holding both.
     */
    public final void showTransits(ArrayList lines, Palina palina) {
        // An empty result leaves the list as showStopDetails set it, which is empty.
        if (lines.size() > 0) {
            StopLineClickListener clickListener = new StopLineClickListener(this, lines, palina);
            RoutePanel panel = this.routePanel;
            lines.toString();
            LineArrayAdapter adapter = new LineArrayAdapter(panel.activity, R.layout.row_linea_palina, lines, 1);
            HorizontalListView linesList = panel.stopList;
            linesList.setAdapter(adapter);
            linesList.setOnItemClickListener(clickListener);
        }
    }

    /**
     * Reads each snippet without using it, removes the marker, then empties the list.
     */
    public final void clearTransitMarkers() {
        ArrayList markers = this.transitMarkers;
        for (Marker marker : (ArrayList<Marker>) markers) {
            marker.getSnippet();
            marker.remove();
        }

        markers.clear();
    }

    /**
     * Centres on palina at zoom 15 with no tilt; requires googleMap to be set, since it is not
     * checked here.
     */
    public final void moveCameraToStop(Palina palina) {
        LatLng position = palina.getPosition();
        CameraPosition cameraPosition = new CameraPosition(position, 15.0F, 0.0F, 0.0F);
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * For a marker whose snippet holds two stop codes, "from-to", it tilts the camera to 60°, zoom
     * 17, facing from the first stop to the second, over 3 seconds. Stops are looked up in the
     * current Linea's route. Other snippets just centre at zoom 15. If either stop is missing from
     * the route, the camera does not move.
     */
    public final void focusMarkerWithBearing(Marker marker, LatLng position) {
        // A null, empty or bare "-" snippet has no codes, so it falls to the plain zoom at the
        // end.
        if (marker.getSnippet() != null && !marker.getSnippet().equals("") && !marker.getSnippet().equals("-")) {
            Linea linea = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
            String fromCode = marker.getSnippet().substring(0, marker.getSnippet().indexOf("-"));
            String toCode = marker.getSnippet().substring(marker.getSnippet().indexOf("-") + 1);
            linea.toString();
            marker.getTitle();
            marker.getPosition().toString();
            // A snippet with one side empty, such as "-12", centres at zoom 15 instead of tilting.
            if (!fromCode.equals("") && !toCode.equals("")) {
                Palina fromStop = TransitDao.getPercorsoPalina(this.getActivity(), linea.getNome(), fromCode);
                Palina toStop = TransitDao.getPercorsoPalina(this.getActivity(), linea.getNome(), toCode);
                if (fromStop != null && toStop != null) {
                    // Tilt the camera along the segment between the two stops
                    Location start = new Location("starting point");
                    start.setLatitude(fromStop.getLat());
                    start.setLongitude(fromStop.getLon());
                    Location end = new Location("ending point");
                    end.setLatitude(toStop.getLat());
                    end.setLongitude(toStop.getLon());
                    float bearingTo = start.bearingTo(end);
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(position, "location must not be null.");
                    // bearingTo returns degrees east of true north, so a segment running due east
                    // gives 90 and the map rotates so the segment points up.
                    CameraPosition cameraPosition = new CameraPosition(position, 17.0F, 60.0F, bearingTo);
                    GoogleMap map = this.googleMap;
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    map.animateCamera(update, 3000, null);
                    return;
                }
                return;
            }
            // Reached only when a code is empty.
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0F));
            return;
        }
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0F));
    }

    /**
     * Flattens every step of every leg into routeSteps. Each step is then posted to the UI thread
     * as a StepRowBuilder row, followed by the pager setup and a TaskRunnable with 6.
     * runOnUiThread queues work in call order, so all rows exist before the pager is set up.
     */
    public final void showDirectionsRoute(DirectionsRoute route) {
        // A fresh list each time, so steps from an earlier search never leak into this route.
        this.routeSteps = new ArrayList<>();

        for (DirectionsLeg leg : route.legs) {
            String startAddress = leg.startAddress;
            int stepIndex = 0;
            while (true) {
                DirectionsStep[] steps = leg.steps;
                if (stepIndex >= steps.length) {
                    break;
                }
                DirectionsStep step = steps[stepIndex];
                String htmlInstructions = step.htmlInstructions;
                this.routeSteps.add(step);
                RoutePanel panel = this.routePanel;
                DirectionsStep[] legSteps = leg.steps;
                DirectionsStep rowStep = legSteps[stepIndex];
                int stepCount = legSteps.length;
                // The index and count are per leg, not positions in routeSteps; with two legs of 3
                // steps, the fourth flattened step is built as index 0 of 3.
                StepRowBuilder rowBuilder = new StepRowBuilder(panel, stepIndex, rowStep, stepCount);
                panel.activity.runOnUiThread(rowBuilder);
                stepIndex++;
            }
        }

        // Page changes go to a StepPageListener holding this fragment.
        StepPageListener pageListener = new StepPageListener(this);
        RoutePanel panel = this.routePanel;
        PagerSetup pagerSetup = new PagerSetup(panel, pageListener);
        panel.activity.runOnUiThread(pagerSetup);
        RoutePanel finishPanel = this.routePanel;
        // Posted last, so it runs after all rows and the pager are set up.
        TaskRunnable finishTask = new TaskRunnable(finishPanel, 6);
        finishPanel.activity.runOnUiThread(finishTask);
    }

    /**
     * Shows one directions step: "P" at its start, "A" at its end, its decoded path, and a camera
     * fit over that path. With no steps it toasts and leaves via the activity's back handling.
     * stepIndex must be within routeSteps.
     */
    public final void showRouteStep(int stepIndex) {
        // An empty list means the search produced no usable route.
        if (this.routeSteps.size() == 0) {
            Toast.makeText(this.getActivity(), R.string.no_route_found, Toast.LENGTH_LONG).show();
            ((MainActivity) this.getActivity()).onBackPressed();
            return;
        }
        IconGenerator generator = new IconGenerator(this.getActivity());
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.marker_endpoint, null);
        TextView label = view.findViewById(R.id.stop_label);
        label.setText("P");
        view.setBackgroundResource(R.drawable.bg_marker_partenza);
        generator.setContentView(view);
        generator.setBackground(null);
        Bitmap startIcon = generator.makeIcon();
        // Line overlays and old endpoints are cleared first so only this step is on the map.
        this.clearMapOverlays();
        this.clearRouteMarkers();
        // A new list replaces the two fixed slots; after this method it holds the start and end
        // markers at indexes 0 and 1.
        ArrayList markers = this.routeEndpointMarkers = new ArrayList<>();
        GoogleMap startMap = this.googleMap;
        MarkerOptions startOptions = new MarkerOptions();
        startOptions.title("P");
        startOptions.zIndex(1.0F);
        startOptions.icon(BitmapDescriptorFactory.fromBitmap(startIcon));
        startOptions.anchor(0.5F, 0.5F);
        startOptions.position(new LatLng(((DirectionsStep) this.routeSteps.get(stepIndex)).startLocation.lat,
                ((DirectionsStep) this.routeSteps.get(stepIndex)).startLocation.lng));
        markers.add(startMap.addMarker(startOptions));
        // The same inflated view is relabelled and re-backgrounded to produce the second icon.
        label.setText("A");
        view.setBackgroundResource(R.drawable.bg_marker_arrivo);
        generator.setContentView(view);
        generator.setBackground(null);
        Bitmap endIcon = generator.makeIcon();
        ArrayList endpoints = this.routeEndpointMarkers;
        GoogleMap endMap = this.googleMap;
        MarkerOptions endOptions = new MarkerOptions();
        endOptions.title("A");
        endOptions.zIndex(1.0F);
        endOptions.icon(BitmapDescriptorFactory.fromBitmap(endIcon));
        endOptions.anchor(0.5F, 0.5F);
        endOptions.position(new LatLng(((DirectionsStep) this.routeSteps.get(stepIndex)).endLocation.lat,
                ((DirectionsStep) this.routeSteps.get(stepIndex)).endLocation.lng));
        endpoints.add(endMap.addMarker(endOptions));
        // Drops any path still attached to the field before the new one is stored in it.
        Polyline previousPolyline = this.routePolyline;
        if (previousPolyline != null) {
            previousPolyline.remove();
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        ArrayList points = new ArrayList<>();
        // The step's encoded polyline is decoded into the library's LatLng and converted point by
        // point to the Android map's LatLng.
        for (com.google.maps.model.LatLng point : ((DirectionsStep) this.routeSteps.get(stepIndex)).polyline.decodePath()) {
            LatLng mapPoint = new LatLng(point.lat, point.lng);
            points.add(mapPoint);
            polylineOptions.add(mapPoint);
        }

        GoogleMap polylineMap = this.googleMap;
        polylineOptions.color(ContextCompat.getColor(this.getActivity(), R.color.route_step_line));
        polylineOptions.zIndex(0.8F);
        polylineOptions.width(DensityUtils.dpToPx(this.getActivity(), 2));
        this.routePolyline = polylineMap.addPolyline(polylineOptions);
        // A path with one point or none does not move the camera.
        if (points.size() > 1) {
            CameraUpdateFactory.newLatLngZoom((LatLng) points.get(1), 15.0F);
            this.fitCameraToPoints(points);
        }
    }

    /**
     * Builds a TRANSIT directions request with alternatives, in the configured language, and
     * enqueues it with a DirectionsCallback. Each end is a marker position when its input shows
     * the marker placeholder label, otherwise the typed text with the configured city appended.
     * Typed ends are saved to search history, and routePanel shows loading.
     */
    public final void requestDirections() {
        GeoApiContext context = new GeoApiContext.Builder().apiKey(this.getString(R.string.directions_api_key)).baseUrlOverride(GiraApplication.directionsBaseUrl).build();
        // Requires slot 0 to hold a marker whenever the origin input shows the origin placeholder.
        boolean originIsMarker = this.routePanel.getOriginText().equals(this.getString(R.string.label_origin_marker));
        Double destinationLat = null;
        Double originLat;
        Double originLng;
        if (originIsMarker) {
            originLat = ((Marker) this.routeEndpointMarkers.get(0)).getPosition().latitude;
            originLng = ((Marker) this.routeEndpointMarkers.get(0)).getPosition().longitude;
        } else {
            originLat = null;
            originLng = null;
        }

        Double destinationLng;
        // destinationLat stays null unless the destination input shows the destination
        // placeholder, so it selects the branch below.
        if (this.routePanel.getDestinationText().equals(this.getString(R.string.label_destination_marker))) {
            destinationLat = ((Marker) this.routeEndpointMarkers.get(1)).getPosition().latitude;
            destinationLng = ((Marker) this.routeEndpointMarkers.get(1)).getPosition().longitude;
        } else {
            destinationLng = null;
        }

        // Only typed text is added to history; marker placeholders never are.
        ArrayList history = AppUtils.getPrefStringSet(this.getActivity(), this.getString(R.string.pref_search_history));
        DirectionsApiRequest request;
        // For example, origin from a marker and destination typed as some street name sends a
        // coordinate origin and "street, city" as destination, and saves the street name to
        // history.
        if (originLat != null && destinationLat != null) {
            request = DirectionsApi.newRequest(context)
                    .origin(new com.google.maps.model.LatLng(originLat.doubleValue(), originLng.doubleValue()))
                    .destination(new com.google.maps.model.LatLng(destinationLat.doubleValue(), destinationLng.doubleValue()))
                    .mode(TravelMode.TRANSIT).alternatives(true).language(this.getString(R.string.directions_language));
        } else if (originLat != null && destinationLat == null) {
            request = DirectionsApi.newRequest(context)
                    .origin(new com.google.maps.model.LatLng(originLat.doubleValue(), originLng.doubleValue()))
                    .destination(this.routePanel.getDestinationText() + ", " + this.getString(R.string.directions_city)).mode(TravelMode.TRANSIT).alternatives(true)
                    .language(this.getString(R.string.directions_language));
            history.add(this.routePanel.getDestinationText());
            AppUtils.putPrefStringList(this.getActivity(), this.getString(R.string.pref_search_history), history);
        } else if (originLat == null && destinationLat != null) {
            request = DirectionsApi.newRequest(context).origin(this.routePanel.getOriginText() + ", " + this.getString(R.string.directions_city))
                    .destination(new com.google.maps.model.LatLng(destinationLat.doubleValue(), destinationLng.doubleValue()))
                    .mode(TravelMode.TRANSIT).alternatives(true).language(this.getString(R.string.directions_language));
            history.add(this.routePanel.getOriginText());
            AppUtils.putPrefStringList(this.getActivity(), this.getString(R.string.pref_search_history), history);
        } else {
            request = DirectionsApi.newRequest(context).origin(this.routePanel.getOriginText() + ", " + this.getString(R.string.directions_city))
                    .destination(this.routePanel.getDestinationText() + ", " + this.getString(R.string.directions_city)).mode(TravelMode.TRANSIT).alternatives(true)
                    .language(this.getString(R.string.directions_language));
            history.add(this.routePanel.getOriginText());
            history.add(this.routePanel.getDestinationText());
            AppUtils.putPrefStringList(this.getActivity(), this.getString(R.string.pref_search_history), history);
        }
        // The loading state is set before the callback is attached, so a fast response cannot
        // finish before loading is shown.
        this.routePanel.setLoading(true);
        // setCallback sends the request asynchronously; results arrive in DirectionsCallback.
        request.setCallback(new DirectionsCallback(this));
    }

    /**
     * Frames the given Percorso items with the resource padding. When ready is false the update is
     * parked in pendingCameraUpdate instead of animating.
     */
    public final void fitCameraToStops(ArrayList stops) {
        // LatLngBounds.Builder.build throws on no points, so an empty list returns first.
        if (stops.size() <= 0) {
            return;
        }

        int padding = (int) this.getResources().getDimension(R.dimen.map_bounds_padding);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (Percorso percorso : (ArrayList<Percorso>) stops) {
            boundsBuilder.include(percorso.getPosition());
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
        // Only the last fit requested before ready survives in pendingCameraUpdate.
        if (this.ready) {
            this.googleMap.animateCamera(update);
        } else {
            this.pendingCameraUpdate = update;
        }
    }

    /**
     * Same framing as fitCameraToStops, for plain LatLng points.
     */
    public final void fitCameraToPoints(ArrayList points) {
        if (points.size() <= 0) {
            return;
        }

        int padding = (int) this.getResources().getDimension(R.dimen.map_bounds_padding);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (LatLng point : (ArrayList<LatLng>) points) {
            boundsBuilder.include(point);
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
        if (this.ready) {
            this.googleMap.animateCamera(update);
        } else {
            this.pendingCameraUpdate = update;
        }
    }

    /**
     * Loads a Linea. It cancels the last request, validates the line, stores it as preferred and
     * current, and picks pref_verso from the two typed stop names. The route is drawn from storage
     * when fresh, otherwise requested; anomalies and schedule are also requested, transit markers
     * cleared and the realtime refresh started. An invalid or unnamed Linea only resets the map.
     */
    public final void loadLine(Linea linea, String fromStop, String toStop, boolean closePanels) {
        // Cancels whatever the previous load or stop tap left pending, so its callback cannot draw
        // over this line.
        Call call = this.pendingCall;
        if (call != null) {
            call.cancel();
        }

        // Null, empty-named and lines TransitDao rejects all fall to resetMap at the end.
        if (linea != null && !TextUtils.isEmpty(linea.getNome()) && TransitDao.isLineaValida(this.getActivity(), linea)) {
            linea.toString();
            TransitDao.setPreferredLinea(this.getActivity(), linea);
            AppUtils.putPrefValue(this.getActivity(), linea, this.getString(R.string.pref_key_current_line));
            // With a from-stop the map is not reset, which keeps existing markers while the line
            // is loaded.
            if (fromStop == null || TextUtils.isEmpty(fromStop)) {
                this.resetMap(closePanels);
            }

            // Menu info is refreshed with true before drawing, so the toolbar shows the new line
            // at once.
            this.routePanel.updateLineInfo(this.menu, true);
            String[] columns = TransitDao.percorsoColumns;
            // Both names must be non-empty for the direction lookup; otherwise the verso is reset
            // to 0, both directions.
            if (fromStop != null && toStop != null && !TextUtils.isEmpty(fromStop) && !TextUtils.isEmpty(toStop)) {
                FragmentActivity activity = this.getActivity();
                String lineName = linea.getNome();
                // Direction holding both typed stops: 1 ascending, 2 descending, 3 both
                int direction;
                if (!fromStop.trim().equals("") && !toStop.trim().equals("")) {
                    // Spaces are stripped and the text lowercased, matching the SQL REPLACE on
                    // nome_palina; for example " Main St " becomes "mainst".
                    String fromKey = fromStop.replace(" ", "").trim().toLowerCase();
                    String toKey = toStop.replace(" ", "").trim().toLowerCase();
                    SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
                    db.beginTransaction();
                    // An exact match is tried first and the lowest ord is taken, so the first
                    // occurrence along the route wins.
                    Cursor cursor = db.query("percorso", columns,
                            "nome_linea=? AND REPLACE(nome_palina, ' ','') =? COLLATE NOCASE",
                            new String[]{lineName, fromKey}, null, null,
                            "ord LIMIT 1");
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // When nothing matches exactly, a substring LIKE on the same normalised name
                    // is tried.
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        db = DatabaseHelper.getInstance(activity).getWritableDatabase();
                        db.beginTransaction();
                        cursor = db.query("percorso", columns,
                                "nome_linea=? AND REPLACE(nome_palina, ' ','') LIKE ? COLLATE NOCASE",
                                new String[]{lineName, "%" + fromKey + "%"}, null,
                                null, "ord LIMIT 1");
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                    cursor.moveToNext();
                    // No match leaves direction 3, and the to-stop is not looked up at all.
                    if (cursor.getCount() != 1) {
                        cursor.getCount();
                        cursor.close();
                        direction = 3;
                    } else {
                        if (cursor.getString(cursor.getColumnIndex("verso")).equals(Percorso.VERSO_ASCENDENTE)) {
                            direction = 1;
                        } else if (cursor.getString(cursor.getColumnIndex("verso")).equals(Percorso.VERSO_DISCENDENTE)) {
                            direction = 2;
                        } else {
                            direction = 3;
                        }
                        cursor.close();
                        StringHelper.describe(direction);
                        db.beginTransaction();
                        // The to-stop takes the highest ord, the last occurrence, so a stop served
                        // in both directions resolves toward the route's end.
                        Cursor toCursor = db.query("percorso", columns,
                                "nome_linea=? AND REPLACE(nome_palina, ' ','') =? COLLATE NOCASE",
                                new String[]{lineName, toKey}, null,
                                null, "ord DESC LIMIT 1");
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        if (toCursor.getCount() == 0) {
                            toCursor.close();
                            SQLiteDatabase likeDb = DatabaseHelper.getInstance(activity).getWritableDatabase();
                            likeDb.beginTransaction();
                            toCursor = likeDb.query("percorso", columns,
                                    "nome_linea=? AND REPLACE(nome_palina, ' ','') LIKE ? COLLATE NOCASE",
                                    new String[]{lineName, "%" + toKey + "%"}, null,
                                    null, "ord DESC LIMIT 1");
                            likeDb.setTransactionSuccessful();
                            likeDb.endTransaction();
                        }
                        toCursor.moveToNext();
                        if (toCursor.getCount() != 1) {
                            toCursor.close();
                            direction = 3;
                        } else {
                            int toDirection;
                            if (toCursor.getString(toCursor.getColumnIndex("verso")).equals(Percorso.VERSO_ASCENDENTE)) {
                                toDirection = 1;
                            } else if (toCursor.getString(toCursor.getColumnIndex("verso"))
                                    .equals(Percorso.VERSO_DISCENDENTE)) {
                                toDirection = 2;
                            } else {
                                toDirection = 3;
                            }
                            StringHelper.describe(toDirection);
                            toCursor.close();
                            // Stops found in different directions cannot share one verso, so both
                            // are shown.
                            if (direction != toDirection) {
                                direction = 3;
                            }
                        }
                    }
                } else {
                    direction = 3;
                }
                // Direction 1 stores verso 1, 2 stores 2, and 3 stores 0 (both), which
                // drawLineRoute reads.
                if (direction == 1) {
                    FragmentActivity modeActivity = this.getActivity();
                    String modeKey = this.getString(R.string.pref_verso);
                    AppUtils.putPrefValue(modeActivity, 1, modeKey);
                } else if (direction == 2) {
                    FragmentActivity modeActivity = this.getActivity();
                    String modeKey = this.getString(R.string.pref_verso);
                    AppUtils.putPrefValue(modeActivity, 2, modeKey);
                } else if (direction == 3) {
                    FragmentActivity modeActivity = this.getActivity();
                    String modeKey = this.getString(R.string.pref_verso);
                    AppUtils.putPrefValue(modeActivity, 0, modeKey);
                }
            } else {
                FragmentActivity modeActivity = this.getActivity();
                String modeKey = this.getString(R.string.pref_verso);
                AppUtils.putPrefValue(modeActivity, 0, modeKey);
            }

            // Read back from preferences rather than using linea, so logs and requests use exactly
            // what was stored above.
            Linea current = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
            String message = "CaricaPercorsoLinea " + current.getNome();
            String logTag = this.logTag;
            Log.e(logTag, message);
            String today = DateUtils.formatNow("yyyyMMdd");
            SQLiteDatabase db = DatabaseHelper.getInstance(null).getWritableDatabase();
            db.beginTransaction();
            // Rows are ordered by ord, so the freshness check reads last_update from the first
            // stop of the route.
            Cursor cursor = db.query("percorso", columns,
                    "nome_linea=? AND azienda = " + current.getAzienda(), new String[]{current.getNome()}, null, null, "ord ASC");
            db.setTransactionSuccessful();
            db.endTransaction();
            // A stored route whose last_update + 7 is still ahead of today (yyyyMMdd) is drawn without downloading
            loadRoute: {
                if (cursor.getCount() <= 0) {
                    cursor.close();
                } else {
                    cursor.moveToNext();
                    // last_update and today are compared as yyyyMMdd integers; a route stored
                    // today is 7 above today's number and is drawn at once. Otherwise, or with no
                    // rows, the route is requested and LineRouteCallback with 0 handles it.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_update"))) + 7
                            > Integer.parseInt(today)) {
                        cursor.getString(cursor.getColumnIndex("last_update"));
                        cursor.close();
                        this.drawLineRoute();
                        break loadRoute;
                    }
                    cursor.getString(cursor.getColumnIndex("last_update"));
                    cursor.close();
                }
                (this.pendingCall = RestAPI.getApi().getLineRoute(current.getAziendaNome(), current.getNome())).enqueue(new LineRouteCallback(this, this.getActivity(), current, 0));
            }

            // Anomalies and schedule are requested on every load. Each enqueue overwrites
            // pendingCall, so after this block only the schedule request can be cancelled through
            // it.
            Linea anomalieLinea = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
            Log.e(logTag, "CaricaAnomalieLinea " + anomalieLinea.getNome());
            (this.pendingCall = RestAPI.getApi().getLineAnomalies(anomalieLinea.getAziendaNome(), anomalieLinea.getNome())).enqueue(new ApiResultCallback(this, this.getActivity(), 2));
            Linea esercizioLinea = (Linea) AppUtils.getPrefObject(this.getActivity(), this.getString(R.string.pref_key_current_line), Linea.class);
            Log.e(logTag, "CaricaEsercizioLinea " + esercizioLinea.getNome());
            (this.pendingCall = RestAPI.getApi().getLineSchedule(esercizioLinea.getAziendaNome(), esercizioLinea.getNome())).enqueue(new LineRouteCallback(this, this.getActivity(), esercizioLinea, 1));
            // Markers from a previously loaded line are cleared before the refresh task begins
            // adding new ones.
            this.clearTransitMarkers();
            // Starts only for a realtime line of a realtime azienda; see startLineRefresh.
            this.startLineRefresh(linea);
            return;
        }
        this.resetMap(closePanels);
    }

    /**
     * Removes every line overlay, both prediction and preview markers, endpoint markers, the
     * directions path and transit markers, and hides the cards when closePanels is true. It does
     * nothing until onMapReady has created the map and the line cluster managers.
     */
    public final void resetMap(boolean closePanels) {
        // stopClusters is not checked, but it is created in onMapReady alongside the other two.
        if (this.googleMap != null && this.ascendingClusters != null && this.descendingClusters != null) {
            this.clearMapOverlays();
            ArrayList markers = this.stopMarkers;
            for (Marker marker : (ArrayList<Marker>) markers) {
                marker.remove();
            }
            markers.clear();
            ArrayList previewMarkers = this.stopPreviewMarkers;
            for (Marker marker : (ArrayList<Marker>) previewMarkers) {
                marker.remove();
            }
            previewMarkers.clear();
            // Callers pass false to keep an open card, for example when a load starts from a stop
            // already on screen.
            if (closePanels) {
                this.routePanel.hideCards();
            }

            if (this.ascendingPolyline != null) {
                this.ascendingPolyline.remove();
            }

            if (this.descendingPolyline != null) {
                this.descendingPolyline.remove();
            }

            this.clearRouteMarkers();
            this.clearTransitMarkers();
        }
    }

    /**
     * Clearing items alone leaves rendered markers on the map; each cluster() call re-renders the
     * now empty set and removes them. Both line polylines are removed too.
     */
    public final void clearMapOverlays() {
        if (this.ascendingClusters != null && this.descendingClusters != null) {
            this.descendingClusters.clearItems();
            this.descendingClusters.cluster();
            this.ascendingClusters.clearItems();
            this.ascendingClusters.cluster();
            this.stopClusters.clearItems();
            this.stopClusters.cluster();
        }

        if (this.ascendingPolyline != null) {
            this.ascendingPolyline.remove();
        }

        if (this.descendingPolyline != null) {
            this.descendingPolyline.remove();
        }
    }

    /**
     * Returns the user's position, or null while it cannot be known. Along the way it may request
     * fine location (code 11), show a toast, offer location settings when GPS and network
     * providers are both off, or install a my-location listener and wait. Callers such as
     * showNearbyStops just stop on null and rely on those paths to retry.
     */
    public final LatLng getCurrentLocation() {
        if (this.getActivity() == null) {
            return null;
        }

        // The permission answer arrives in onRequestPermissionsResult, which retries
        // showNearbyStops in mode 0.
        if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            this.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 11);
            return null;
        }

        if (this.googleMap == null) {
            Toast.makeText(this.getActivity(), R.string.location_unavailable, Toast.LENGTH_SHORT).show();
            return null;
        }

        // my-location is enabled only in onMapReady or after a grant; without it getMyLocation
        // would be useless.
        if (!this.googleMap.isMyLocationEnabled()) {
            Toast.makeText(this.getActivity(), R.string.location_unavailable, Toast.LENGTH_SHORT).show();
            return null;
        }

        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The settings dialog appears only when there is no fix yet and both providers are
        // disabled, since waiting could not help.
        if (this.googleMap.getMyLocation() == null && locationManager != null && !locationManager.isProviderEnabled("gps") && !locationManager.isProviderEnabled("network")) {
            FragmentActivity activity = this.getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(this.getActivity().getString(R.string.gps_disabled_title));
            builder.setMessage(this.getActivity().getString(R.string.gps_disabled_msg));
            builder.setIcon(R.drawable.ic_location_off);
            builder.setPositiveButton(this.getActivity().getString(R.string.settings), new ChoiceClickListener(activity, 0));
            builder.setNegativeButton(this.getActivity().getString(R.string.no), new DialogCloseListener(0));
            builder.show();
            return null;
        } else if (this.googleMap.getMyLocation() != null && locationManager != null) {
            // A fix is returned only when the LocationManager was also obtained.
            return new LatLng(this.googleMap.getMyLocation().getLatitude(), this.googleMap.getMyLocation().getLongitude());
        } else {
            // In the default mode the nearby mode (4) is saved now, so the screen shows nearby
            // stops on its next start.
            if (this.indicationsMode.intValue() == 0) {
                this.routePanel.persistMode(4, null, true);
            }

            // A Dispatcher built with this fragment and 3 receives the first location change, so
            // the nearby lookup can resume when a fix arrives.
            this.googleMap.setOnMyLocationChangeListener(new Dispatcher(this, 3));
            Toast.makeText(this.getActivity(), R.string.waiting_location, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Finds stored Palina near the user through TransitDao.findPaline and shows them with the
     * user's position in frame. It saves mode 4 only when stops are found. Offline, without a
     * location, or with no nearby stops, it shows a toast or returns.
     */
    public final void showNearbyStops() {
        if (!EventPersister.INSTANCE.isNetworkConnected(this.getActivity())) {
            Toast.makeText(this.getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }

        LatLng position = this.getCurrentLocation();
        if (position == null) {
            return;
        }

        // An empty or null result leaves the map unchanged and only shows a toast.
        List stops = TransitDao.findPaline(this.getActivity(), position, null);
        if (stops != null && stops.size() != 0) {
            this.routePanel.persistMode(4, null, true);
            this.showStopsOnMap(stops, R.drawable.ic_near_me, position);
            return;
        }

        Toast.makeText(this.getActivity(), R.string.no_stops_nearby, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the 30-second realtime refresh for a Linea, replacing any previous one. The line must
     * be valid, present in storage, flagged realtime (1), and its azienda must be enabled in the
     * realtime_aziende array. An invalid line shows a discontinued-line toast.
     */
    public final void startLineRefresh(Linea linea) {
        if (linea != null && !linea.getNome().equals("")) {
            if (!TransitDao.isLineaValida(this.getActivity(), linea)) {
                Toast.makeText(this.getActivity(), linea.getNome() + this.getString(R.string.linea_cessata), Toast.LENGTH_LONG).show();
                return;
            }

            Linea storedLinea = TransitDao.findLinea(this.getActivity(), linea);
            if (storedLinea != null && !storedLinea.getNome().equals("")) {
                int[] realtimeAziende = this.getResources().getIntArray(R.array.realtime_aziende);
                // azienda is 1-based: azienda 1 reads element 0 of the array, and azienda 3 reads
                // element 2.
                if (storedLinea.getRealtime() == 1 && realtimeAziende[storedLinea.getAzienda() - 1] == 1) {
                    // Stopping first ensures only one refresh task runs, because each start
                    // creates a new executor.
                    this.stopLineRefresh();
                    if (!storedLinea.getNome().equals("")) {
                        this.refreshExecutor = Executors.newSingleThreadScheduledExecutor();
                        // An initial delay of 0 runs a DelayedAction immediately, then every 30
                        // seconds at a fixed rate on the single background thread.
                        this.refreshTask = this.refreshExecutor.scheduleAtFixedRate(new DelayedAction(this, storedLinea, 1, false), 0L, 30L, TimeUnit.SECONDS);
                    }
                }
            }
        }
    }

    /**
     * Cancels the refresh task and shuts its executor down; it does nothing if no refresh was ever
     * started.
     */
    public final void stopLineRefresh() {
        if (this.refreshExecutor != null) {
            Future task = this.refreshTask;
            if (task != null) {
                // cancel(false) lets a refresh already running finish instead of interrupting it
                // mid-update.
                task.cancel(false);
                this.refreshExecutor.shutdown();
            }
        }
    }

    /**
     * Opens a dialog listing favourite Palina from TransitDao. Each row gets two
     * PalinaListCallback instances, built with 0 and 1, and the dialog has a show-on-map button
     * and a close button.
     */
    public final void showLineDialog() {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity(), R.style.AppCompatAlertDialogStyle).create();
        View view = inflater.inflate(R.layout.dialog_preferite, null);
        // Both callbacks hold the dialog so they can act on it from inside a row.
        PalinaListCallback openCallback = new PalinaListCallback(this, dialog, 0);
        PalinaListCallback removeCallback = new PalinaListCallback(this, dialog, 1);
        ((ListView) view.findViewById(R.id.list_preferite)).setAdapter(new StopAdapter(this.getActivity(), TransitDao.getPalinePreferite(this.getActivity()), openCallback, removeCallback));
        dialog.setTitle(this.getString(R.string.fermate_preferite));
        dialog.setView(view);
        // The show-on-map button goes to a ConfirmDialogListener with this fragment and 0; close
        // goes to a DialogCloseListener with 2.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.show_on_map), new ConfirmDialogListener(this, 0));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.close), new DialogCloseListener(2));
        dialog.show();
    }

    /**
     * Records the marker as the last stop and always builds its prediction bubble. When
     * showDetails is true it also loads the lines serving the stop, from storage when fresh or
     * otherwise from RestAPI, and requests the stop's messages. It fills and shows the stop card
     * unless the search or directions panel is open, and hides the vehicle detail card.
     */
    public final void showStopDetails(Marker marker, boolean showDetails) {
        String title = marker.getTitle();
        // The raw title, the Palina JSON, is saved under pref_last_stop.
        AppUtils.putPrefValue(this.getActivity(), title, this.getString(R.string.pref_last_stop));
        // Runs even when showDetails is false, which is how preview markers get their bubbles.
        this.addStopMarker(marker);
        if (showDetails) {
            RoutePanel panel = this.routePanel;
            ArrayList emptyLines = new ArrayList<>();
            emptyLines.toString();
            // The lines list is emptied at once, so lines from the previous stop do not linger
            // while these load.
            LineArrayAdapter emptyAdapter = new LineArrayAdapter(panel.activity, R.layout.row_linea_palina, emptyLines, 1);
            HorizontalListView linesList = panel.stopList;
            linesList.setAdapter(emptyAdapter);
            linesList.setOnItemClickListener(null);
            Palina stop = (Palina) new com.google.gson.Gson().fromJson(marker.getTitle(), Palina.class);
            String logTag = this.logTag;
            // Transits stored less than 16 (as yyyyMMdd numbers) ago are shown without downloading
            loadTransits: {
                if (stop != null) {
                    FragmentActivity activity = this.getActivity();
                    String today = DateUtils.formatNow("yyyyMMdd");
                    SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
                    db.beginTransaction();
                    Cursor cursor = db.query("transiti", TransitDao.transitiColumns,
                            "codice_palina=? AND azienda_palina = " + stop.getAzienda(), new String[]{stop.getCodice()}, null, null,
                            null);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // Stored transits count as fresh while last_update + 16 exceeds today's
                    // yyyyMMdd number; stale or missing rows fall through to a network request
                    // handled by BusApiCallback.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                    } else {
                        cursor.moveToNext();
                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_update"))) + 16
                                > Integer.parseInt(today)) {
                            cursor.close();
                            Log.e(logTag, "CaricaTransitiPalina IN CACHE " + stop.toString());
                            this.showTransits(TransitDao.getLineeDiPalina(this.getActivity(), stop), stop);
                            break loadTransits;
                        }
                        cursor.close();
                    }
                    // A null Palina from the title skips both the stored and the network transit
                    // lookup.
                    Log.e(logTag, "CaricaTransitiPalina " + stop.getCodice());
                    (this.pendingCall = RestAPI.getApi().getStopLines(stop.getAziendaNome(), stop.getCodice())).enqueue(new BusApiCallback(this, this.getActivity(), stop));
                }
            }

            // Messages are requested on every detail open, with no freshness check; the scrolling
            // title is reset to empty before the callback fills it.
            Palina messagesStop = (Palina) new com.google.gson.Gson().fromJson(marker.getTitle(), Palina.class);
            this.pendingCall = RestAPI.getApi().getStopMessages(messagesStop.getAziendaNome(), messagesStop.getCodice());
            Log.e(logTag, "CaricaMessaggiPalina " + messagesStop.getCodice());
            this.routePanel.setScrollingTitle(new ArrayList<>());
            this.pendingCall.enqueue(new ApiResultCallback(this, this.getActivity(), messagesStop));
            RoutePanel detailPanel = this.routePanel;
            // The card is filled only when neither the search nor the directions panel is visible,
            // so it never covers them.
            if (detailPanel.searchPanel.getVisibility() != View.VISIBLE && detailPanel.directionsPanel.getVisibility() != View.VISIBLE) {
                String stopTitle = marker.getTitle();
                Palina markerStop = (Palina) new com.google.gson.Gson().fromJson(stopTitle, Palina.class);
                Context context = detailPanel.activity;
                Palina storedStop = TransitDao.findPalina(context, markerStop);
                if (storedStop != null) {
                    // The street-view image is loaded with Picasso from the application's base
                    // URL, the stop's azienda name and its codice, without a fade-in.
                    RequestCreator request = Picasso.with(context)
                            .load(GiraApplication.baseUrl + "/paline/" + storedStop.getAziendaNome() + "/" + storedStop.getCodice() + "/streetview");
                    request.noFade();
                    request.into(detailPanel.streetViewImage);
                    Integer markerKind;
                    String verso;
                    String order;
                    // Same snippet rule as addStopMarker, but plain stops are kind 0 here; a plain
                    // snippet that is not a number throws NumberFormatException.
                    if (marker.getSnippet().contains("-")) {
                        markerKind = 1;
                        verso = marker.getSnippet().substring(0, marker.getSnippet().indexOf("-"));
                        order = marker.getSnippet().substring(marker.getSnippet().indexOf("-") + 1);
                    } else {
                        markerKind = 0;
                        Integer.parseInt(marker.getSnippet());
                        order = null;
                        verso = null;
                    }
                    int kind = markerKind;
                    TextView orderText = detailPanel.headerText;
                    ImageView typeIcon = detailPanel.iconView;
                    CircleImageView colorCircle = detailPanel.avatarView;
                    if (kind == 0) {
                        colorCircle.setFillColor(AppUtils.getStopColor(context, markerStop));
                        typeIcon.setImageResource(AppUtils.getTypeIcon(markerStop.getTipo()));
                        typeIcon.setColorFilter(AppUtils.resolveLineColorAlt(context, markerStop.getAzienda(), markerStop.getTipo()).intValue());
                        orderText.setVisibility(View.GONE);
                        typeIcon.setVisibility(View.VISIBLE);
                        colorCircle.setVisibility(View.VISIBLE);
                    } else if (markerKind.intValue() == 1) {
                        orderText.setText(order);
                        if (verso.equals(Percorso.VERSO_ASCENDENTE)) {
                            colorCircle.setFillColorResource(R.color.verso_as);
                        } else if (verso.equals(Percorso.VERSO_DISCENDENTE)) {
                            colorCircle.setFillColorResource(R.color.verso_di);
                        }
                        orderText.setVisibility(View.VISIBLE);
                        typeIcon.setVisibility(View.GONE);
                        colorCircle.setVisibility(View.VISIBLE);
                    } else {
                        orderText.setVisibility(View.GONE);
                        typeIcon.setVisibility(View.GONE);
                        colorCircle.setVisibility(View.GONE);
                    }

                    storedStop.toString();
                    AppUtils.getPrefString(context, context.getString(R.string.pref_home_stop), "");
                    Palina homeStop = (Palina) AppUtils.getPrefObject(context, context.getString(R.string.pref_home_stop), Palina.class);
                    ToggleCheckedListener homeStopListener = detailPanel.checkedChangeListener;
                    ToggleButton homeStopToggle = detailPanel.firstToggle;
                    // A Palina is the home stop only when both codice and azienda match the stored
                    // one.
                    if (homeStop != null && homeStop.getCodice().equals(storedStop.getCodice()) && homeStop.getAzienda() == storedStop.getAzienda()) {
                        // The listener is detached while the state is set so restoring the checked
                        // state does not fire a toggle action, then reattached.
                        homeStopToggle.setOnCheckedChangeListener(null);
                        homeStopToggle.setChecked(true);
                        homeStopToggle.setOnCheckedChangeListener(homeStopListener);
                    } else {
                        homeStopToggle.setOnCheckedChangeListener(null);
                        homeStopToggle.setChecked(false);
                        homeStopToggle.setOnCheckedChangeListener(homeStopListener);
                    }

                    // The favourite toggle is restored the same way, by stored id.
                    boolean favorite = TransitDao.isPreferita(context, storedStop.getId());
                    ToggleCheckedListener favoriteListener = detailPanel.buttonListener;
                    ToggleButton favoriteToggle = detailPanel.secondToggle;
                    if (favorite) {
                        favoriteToggle.setOnCheckedChangeListener(null);
                        favoriteToggle.setChecked(true);
                        favoriteToggle.setOnCheckedChangeListener(favoriteListener);
                    } else {
                        favoriteToggle.setOnCheckedChangeListener(null);
                        favoriteToggle.setChecked(false);
                        favoriteToggle.setOnCheckedChangeListener(favoriteListener);
                    }

                    // Html.fromHtml renders the stop code in bold, followed by a space.
                    Spanned codeHtml = Html.fromHtml("<b>" + storedStop.getCodice() + "</b> ");
                    TextView codeText = detailPanel.stopCodeText;
                    codeText.setText(codeHtml);
                    Typeface panelTypeface = detailPanel.lcdFont;
                    codeText.setTypeface(panelTypeface);
                    String stopName = storedStop.getNome();
                    TextView nameText = detailPanel.stopNameText;
                    nameText.setText(stopName);
                    nameText.setTypeface(panelTypeface);
                    // Tapping the name is handled by a ViewActionListener built with the panel and
                    // 6.
                    nameText.setOnClickListener(new ViewActionListener(detailPanel, 6));
                    View stopPanel = detailPanel.timeCard;
                    stopPanel.startAnimation(detailPanel.showAnimation);
                    stopPanel.setVisibility(View.VISIBLE);
                }
            }

            RoutePanel vehicleHost = this.routePanel;
            View vehiclePanel = vehicleHost.detailCard;
            // The vehicle card and the stop card are not meant to be open together, so opening
            // stop details hides the vehicle card.
            if (vehiclePanel.getVisibility() == View.VISIBLE) {
                vehiclePanel.startAnimation(vehicleHost.hideAnimation);
                vehiclePanel.setVisibility(View.GONE);
            }
        }
    }
}
