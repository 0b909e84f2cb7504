/*
 * Part of the map renderer stand-in (see MapRenderer): one map as the renderer keeps it, behind
 * the GoogleMap delegate the app's GoogleMap wraps, with its view, camera, projection, settings,
 * markers, polylines and listeners. The projection is linear around the camera (256 dp a world
 * width at zoom 0), so visible-region queries give bounds that fit the zoom. The my-location layer
 * takes its fixes from the platform's LocationManager.
 */
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.internal.zzbb;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.internal.zzv;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One map: read its state, and act as the user or the renderer would (taps, camera idle, map loaded). */
public final class DrawnMap {
    /** onCameraMoveStarted's reason for a move the app asked for. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    final IGoogleMapDelegate delegate = MapRenderer.proxy(IGoogleMapDelegate.class, this::mapCall);
    final IMapViewDelegate viewDelegate = MapRenderer.proxy(IMapViewDelegate.class, this::viewCall);
    final IMapFragmentDelegate fragmentDelegate = MapRenderer.proxy(IMapFragmentDelegate.class, this::viewCall);
    private final IUiSettingsDelegate uiSettings = MapRenderer.proxy(IUiSettingsDelegate.class, this::uiCall);

    private Context context;
    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final List<MapRenderer.CameraMove> cameraMoves = new ArrayList<>();
    private int mapType = 1;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private int[] padding = new int[4];
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private Location myLocation;
    private final Map<String, Boolean> uiSettingValues = new HashMap<>();
    private final Map<String, Object> listeners = new HashMap<>();
    final List<DrawnMarker> markers = new ArrayList<>();
    private final List<DrawnPolyline> polylines = new ArrayList<>();

    DrawnMap(Context context, GoogleMapOptions options) {
        this.context = context;
        if (options != null) {
            if (options.getCamera() != null) {
                camera = options.getCamera();
            }
            if (options.getMapType() != -1) {
                mapType = options.getMapType();
            }
        }
    }

    // ---- reading ----

    public CameraPosition camera() {
        return camera;
    }

    /** Every camera update the app applied, oldest first. */
    public List<MapRenderer.CameraMove> cameraMoves() {
        return new ArrayList<>(cameraMoves);
    }

    public int mapType() {
        return mapType;
    }

    public boolean trafficEnabled() {
        return trafficEnabled;
    }

    public boolean myLocationEnabled() {
        return myLocationEnabled;
    }

    /** A UiSettings switch by its name without set/is, e.g. "CompassEnabled"; null when never set. */
    public Boolean uiSetting(String name) {
        return uiSettingValues.get(name);
    }

    /** Markers on the map now (not removed), in the order added. */
    public List<DrawnMarker> markers() {
        List<DrawnMarker> shown = new ArrayList<>();
        for (DrawnMarker marker : markers) {
            if (!marker.removed()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** Polylines on the map now (not removed), in the order added. */
    public List<DrawnPolyline> polylines() {
        List<DrawnPolyline> shown = new ArrayList<>();
        for (DrawnPolyline line : polylines) {
            if (!line.removed()) {
                shown.add(line);
            }
        }
        return shown;
    }

    /** The area the camera shows now. */
    public LatLngBounds visibleBounds() {
        return new Projection(camera).visibleRegion().latLngBounds;
    }

    // ---- acting ----

    /** Taps the first shown marker with this title, through the app's marker-click listener. */
    public boolean tapMarker(String title) {
        for (DrawnMarker marker : markers()) {
            if (title.equals(marker.title())) {
                return tapMarker(marker);
            }
        }
        throw new IllegalArgumentException("no marker titled " + title + " among " + markers());
    }

    /**
     * Taps a marker: the app's listener first; when it does not consume the tap, the map's own
     * answer (camera to the marker, its info window opened). Returns whether the listener consumed it.
     */
    public boolean tapMarker(DrawnMarker marker) {
        zzav listener = (zzav) listeners.get("OnMarkerClickListener");
        boolean consumed = listener != null && call(() -> listener.zzb(marker.delegate));
        if (!consumed) {
            // This move is recorded and posted like one the app made, so
            // OnCameraMoveStartedListener hears reason 3 (REASON_DEVELOPER_ANIMATION), whereas
            // Google Maps reports REASON_API_ANIMATION for the camera move that a marker tap
            // makes.
            move(new MapRenderer.CameraMove("newLatLng", new Object[] {marker.position()}), null);
            if (marker.title() != null || listeners.get("InfoWindowAdapter") != null) {
                showInfoWindow(marker);
            }
        }
        return consumed;
    }

    /** Taps the map where no marker is. */
    public void tapMap(LatLng point) {
        // Only the app's listener is called here, so a tap on the map leaves any open info window
        // shown, unlike Google Maps, which closes it.
        zzan listener = (zzan) listeners.get("OnMapClickListener");
        if (listener != null) {
            call(() -> {
                listener.zzb(point);
                return null;
            });
        }
    }

    /** The camera came to rest. */
    public void fireCameraIdle() {
        zzp listener = (zzp) listeners.get("OnCameraIdleListener");
        if (listener != null) {
            call(() -> {
                listener.zzb();
                return null;
            });
        }
    }

    /** The map finished drawing. */
    public void fireMapLoaded() {
        zzap callback = (zzap) listeners.get("OnMapLoadedCallback");
        if (callback != null) {
            call(() -> {
                callback.zzb();
                return null;
            });
        }
    }

    /** The my-location layer got a fix. */
    public void fireMyLocationChange(Location location) {
        myLocation = location;
        zzbb listener = (zzbb) listeners.get("OnMyLocationChangeListener");
        if (listener != null) {
            call(() -> {
                listener.zzb(ObjectWrapper.wrap(location));
                return null;
            });
        }
    }

    // ---- the delegates ----

    private boolean destroyed;

    private Object viewCall(String name, Object[] args) {
        switch (name) {
            case "getView":
                return ObjectWrapper.wrap(ensureView());
            case "onCreateView": // a fragment's view, made with its inflater's context
                context = ((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext();
                return ObjectWrapper.wrap(ensureView());
            case "onCreate":
                ensureView();
                return null;
            case "onDestroy": // a destroyed view calls no one back
                destroyed = true;
                return null;
            case "getMap":
                return delegate;
            case "isReady":
                return true;
            case "getMapAsync":
                zzat callback = (zzat) args[0];
                MapRenderer.post(() -> call(() -> {
                    if (!destroyed) callback.zzb(delegate);
                    return null;
                }));
                return null;
            default:
                return null;
        }
    }

    private View ensureView() {
        if (view == null && context != null) {
            view = new View(context);
            view.setBackgroundColor(0xFFE8E4D8);
        }
        return view;
    }

    private Object mapCall(String name, Object[] args) {
        switch (name) {
            case "getCameraPosition": return camera;
            case "moveCamera":
            // The update is applied at once, unlike Google Maps, whose animateCamera moves the
            // camera over time; here the camera already holds its end position when the call
            // returns, and any duration argument is ignored.
            case "animateCamera": move(camera(args[0]), null); return null;
            case "animateCameraWithCallback": move(camera(args[0]), (zzd) args[1]); return null;
            case "animateCameraWithDurationAndCallback": move(camera(args[0]), (zzd) args[2]); return null;
            case "getMapType": return mapType;
            case "setMapType": mapType = (Integer) args[0]; return null;
            case "isTrafficEnabled": return trafficEnabled;
            case "setTrafficEnabled": trafficEnabled = (Boolean) args[0]; return null;
            case "isMyLocationEnabled": return myLocationEnabled;
            case "setMyLocationEnabled":
                // the layer's fixes come from the platform's location providers (Robolectric's shadow)
                if ((Boolean) args[0] && !myLocationEnabled && context != null) {
                    LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        locations.requestLocationUpdates(provider, 0L, 0f, this::fireMyLocationChange, Looper.getMainLooper());
                    }
                }
                myLocationEnabled = (Boolean) args[0];
                return null;
            case "getMyLocation": return myLocation;
            case "isBuildingsEnabled": return buildingsEnabled;
            case "setBuildingsEnabled": buildingsEnabled = (Boolean) args[0]; return null;
            case "isIndoorEnabled": return indoorEnabled;
            case "setIndoorEnabled": indoorEnabled = (Boolean) args[0]; return true;
            // The style is ignored and always reported as applied, unlike Google Maps, which
            // returns false when the style cannot be parsed.
            case "setMapStyle": return true;
            case "setPadding": padding = new int[] {(Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]}; return null;
            case "getMinZoomLevel": return minZoom;
            case "getMaxZoomLevel": return maxZoom;
            case "setMinZoomPreference": minZoom = (Float) args[0]; return null;
            case "setMaxZoomPreference": maxZoom = (Float) args[0]; return null;
            case "resetMinMaxZoomPreference": minZoom = 2f; maxZoom = 21f; return null;
            case "getProjection": return new Projection(camera).delegate;
            case "getUiSettings": return uiSettings;
            case "addMarker": {
                DrawnMarker marker = new DrawnMarker(this, (MarkerOptions) args[0], markers.size());
                markers.add(marker);
                return marker.delegate;
            }
            case "addPolyline": {
                DrawnPolyline line = new DrawnPolyline((PolylineOptions) args[0], polylines.size());
                polylines.add(line);
                return line.delegate;
            }
            case "clear":
                for (DrawnMarker marker : markers) {
                    marker.remove();
                }
                for (DrawnPolyline line : polylines) {
                    line.remove();
                }
                return null;
            case "getMapAsync":
                return viewCall(name, args);
            default:
                if (name.startsWith("set") && args.length == 1 && (name.endsWith("Listener") || name.endsWith("Callback") || name.endsWith("Adapter"))) {
                    listeners.put(name.substring(3), args[0]);
                    if (name.equals("setOnMapLoadedCallback") && args[0] != null) {
                        MapRenderer.post(this::fireMapLoaded); // the renderer tells once its map is drawn
                    }
                }
                return null;
        }
    }

    private Object uiCall(String name, Object[] args) {
        if (name.startsWith("set")) {
            uiSettingValues.put(name.substring(3), (Boolean) args[0]);
            return null;
        }
        Boolean value = uiSettingValues.get(name.substring(2));
        return value == null || value;
    }

    // ---- the camera ----

    private static MapRenderer.CameraMove camera(Object update) {
        return (MapRenderer.CameraMove) ObjectWrapper.unwrap((IObjectWrapper) update);
    }

    /** Applies a camera update now, and tells the app's camera listeners and callback later, as the renderer would. */
    private void move(MapRenderer.CameraMove move, zzd callback) {
        cameraMoves.add(move);
        CameraPosition before = camera;
        camera = applied(move);
        boolean moved = !camera.equals(before);
        MapRenderer.post(() -> call(() -> {
            if (moved && listeners.get("OnCameraMoveStartedListener") != null) {
                ((zzv) listeners.get("OnCameraMoveStartedListener")).zzb(REASON_DEVELOPER_ANIMATION);
            }
            if (moved && listeners.get("OnCameraMoveListener") != null) {
                ((zzt) listeners.get("OnCameraMoveListener")).zzb();
            }
            if (moved && listeners.get("OnCameraChangeListener") != null) {
                ((zzn) listeners.get("OnCameraChangeListener")).zzb(camera);
            }
            if (callback != null) {
                callback.zzc(); // onFinish
            }
            if (moved) {
                fireCameraIdle();
            }
            return null;
        }));
    }

    private CameraPosition applied(MapRenderer.CameraMove move) {
        Object[] args = move.args;
        float zoom = camera.zoom;
        LatLng target = camera.target;
        switch (move.kind) {
            case "newCameraPosition":
                CameraPosition position = (CameraPosition) args[0];
                return new CameraPosition(position.target, clampZoom(position.zoom), position.tilt, position.bearing);
            case "newLatLng":
                target = (LatLng) args[0];
                break;
            case "newLatLngZoom":
                target = (LatLng) args[0];
                zoom = (Float) args[1];
                break;
            case "newLatLngBounds":
                return fit((LatLngBounds) args[0], width() - padding[0] - padding[2], height() - padding[1] - padding[3], (Integer) args[1]);
            case "newLatLngBoundsWithSize":
                return fit((LatLngBounds) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
            case "scrollBy": {
                Point centre = new Projection(camera).centre();
                target = new Projection(camera).fromScreen(centre.x + (Float) args[0], centre.y + (Float) args[1]);
                break;
            }
            case "zoomBy":
                zoom += (Float) args[0];
                break;
            case "zoomByWithFocus": {
                Projection before = new Projection(camera);
                float x = (Integer) args[1];
                float y = (Integer) args[2];
                LatLng focus = before.fromScreen(x, y);
                zoom = clampZoom(zoom + (Float) args[0]);
                Projection after = new Projection(new CameraPosition(target, zoom, camera.tilt, camera.bearing));
                Point centre = after.centre();
                target = new LatLng(focus.latitude + (y - centre.y) / after.pixelsPerDegree,
                        focus.longitude - (x - centre.x) / after.pixelsPerDegree);
                break;
            }
            case "zoomIn":
                zoom += 1f;
                break;
            case "zoomOut":
                zoom -= 1f;
                break;
            default: // zoomTo
                zoom = (Float) args[0];
                break;
        }
        return new CameraPosition(target, clampZoom(zoom), camera.tilt, camera.bearing);
    }

    private CameraPosition fit(LatLngBounds bounds, int width, int height, int edge) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double pixels = Math.min(Math.max(1, width - 2 * edge) / Math.max(lngSpan, 1e-9), Math.max(1, height - 2 * edge) / Math.max(latSpan, 1e-9));
        float zoom = (float) (Math.log(pixels * 360 / (256 * density())) / Math.log(2));
        return new CameraPosition(bounds.getCenter(), clampZoom(zoom), camera.tilt, camera.bearing);
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private float density() {
        return context == null ? 1f : context.getResources().getDisplayMetrics().density;
    }

    private int width() {
        View shown = view;
        // Without a laid-out view, the size falls back to the screen's pixels, or to 320 by 480
        // without a context; Google Maps instead throws IllegalStateException for newLatLngBounds
        // without a size before the map has been laid out.
        if (shown != null && shown.getWidth() > 0) {
            return shown.getWidth();
        }
        return context == null ? 320 : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        View shown = view;
        if (shown != null && shown.getHeight() > 0) {
            return shown.getHeight();
        }
        return context == null ? 480 : context.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- info windows ----

    void showInfoWindow(DrawnMarker marker) {
        for (DrawnMarker other : markers) {
            other.infoWindowShown = false;
        }
        marker.infoWindowShown = true;
        com.google.android.gms.maps.internal.zzi adapter = (com.google.android.gms.maps.internal.zzi) listeners.get("InfoWindowAdapter");
        if (adapter != null) {
            call(() -> {
                // The adapter's view is only fetched and then dropped, never drawn, whereas Google
                // Maps shows it as the marker's info window.
                IObjectWrapper window = adapter.zzc(marker.delegate); // getInfoWindow
                if (window == null || ObjectWrapper.unwrap(window) == null) {
                    window = adapter.zzb(marker.delegate); // getInfoContents
                }
                return window;
            });
        }
    }

    void hideInfoWindow(DrawnMarker marker) {
        marker.infoWindowShown = false;
    }

    interface RemoteCall<T> {
        T run() throws Exception;
    }

    static <T> T call(RemoteCall<T> remote) {
        try {
            return remote.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera's projection as it stood when the app asked for it: linear around the target. */
    final class Projection {
        final CameraPosition position;
        final double pixelsPerDegree;
        final IProjectionDelegate delegate = MapRenderer.proxy(IProjectionDelegate.class, this::projectionCall);

        Projection(CameraPosition position) {
            this.position = position;
            // Tilt and bearing are ignored and latitude scales linearly, so away from the centre,
            // screen positions differ from those of Google Maps' rotated, tilted Web Mercator
            // projection.
            this.pixelsPerDegree = 256 * density() * Math.pow(2, position.zoom) / 360;
        }

        Point centre() {
            return new Point((padding[0] + width() - padding[2]) / 2, (padding[1] + height() - padding[3]) / 2);
        }

        LatLng fromScreen(float x, float y) {
            Point centre = centre();
            double lat = position.target.latitude - (y - centre.y) / pixelsPerDegree;
            return new LatLng(Math.max(-85, Math.min(85, lat)), position.target.longitude + (x - centre.x) / pixelsPerDegree);
        }

        Point toScreen(LatLng point) {
            Point centre = centre();
            return new Point((int) Math.round(centre.x + (point.longitude - position.target.longitude) * pixelsPerDegree),
                    (int) Math.round(centre.y - (point.latitude - position.target.latitude) * pixelsPerDegree));
        }

        VisibleRegion visibleRegion() {
            int width = width();
            int height = height();
            LatLng nearLeft = fromScreen(0, height);
            LatLng nearRight = fromScreen(width, height);
            LatLng farLeft = fromScreen(0, 0);
            LatLng farRight = fromScreen(width, 0);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
        }

        private Object projectionCall(String name, Object[] args) {
            switch (name) {
                case "toScreenLocation":
                case "toScreenLocationWithAltitude":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                case "fromScreenLocation":
                    Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return fromScreen(point.x, point.y);
                default:
                    return visibleRegion();
            }
        }
    }
}
