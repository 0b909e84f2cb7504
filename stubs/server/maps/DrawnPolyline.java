/*
 * Part of the map renderer stand-in (see MapRenderer): a polyline as the renderer keeps it, behind
 * the polyline delegate the app's Polyline wraps, made from the app's PolylineOptions.
 */
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** One polyline the app drew. */
public final class DrawnPolyline {
    final zzap delegate = MapRenderer.proxy(zzap.class, this::lineCall);
    private final String id;
    private List<LatLng> points;
    private List<?> pattern;
    private IObjectWrapper tag;
    private int color;
    private float width;
    private float zIndex;
    private boolean visible;
    private boolean clickable;
    private boolean geodesic;
    private boolean removed;

    DrawnPolyline(PolylineOptions options, int index) {
        id = "pl" + index;
        points = new ArrayList<>(options.getPoints());
        pattern = options.getPattern();
        color = options.getColor();
        width = options.getWidth();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        clickable = options.isClickable();
        geodesic = options.isGeodesic();
    }

    public List<LatLng> points() {
        return new ArrayList<>(points);
    }

    public int color() {
        return color;
    }

    public float zIndex() {
        return zIndex;
    }

    public boolean removed() {
        return removed;
    }

    void remove() {
        removed = true;
    }

    @Override
    public String toString() {
        return "polyline of " + points.size() + " points, colour " + Integer.toHexString(color);
    }

    // The polyline delegate's calls, by what Polyline calls them for.
    @SuppressWarnings("unchecked")
    private Object lineCall(String name, Object[] args) {
        switch (name) {
            case "zzd": return width;
            case "zze": return zIndex;
            case "zzf": return color;
            case "zzh": return System.identityHashCode(this); // hashCode
            case "zzi": return tag;
            case "zzl": return id;
            case "zzm": return pattern;
            case "zzn": return new ArrayList<>(points);
            case "zzp": remove(); return null;
            case "zzq": clickable = (Boolean) args[0]; return null;
            case "zzr": color = (Integer) args[0]; return null;
            case "zzt": geodesic = (Boolean) args[0]; return null;
            case "zzv": pattern = (List<?>) args[0]; return null;
            case "zzw": points = new ArrayList<>((List<LatLng>) args[0]); return null;
            case "zzz": tag = (IObjectWrapper) args[0]; return null;
            case "zzA": visible = (Boolean) args[0]; return null;
            case "zzB": width = (Float) args[0]; return null;
            case "zzC": zIndex = (Float) args[0]; return null;
            case "zzD": return args[0] == delegate; // equals
            case "zzE": return clickable;
            case "zzF": return geodesic;
            case "zzG": return visible;
            // Cap, joint and span setters are dropped, and their getters read null or zero through
            // MapRenderer.proxy, unlike Google Maps, where a Polyline returns the caps and joint
            // type the app set.
            default: return null; // caps, joints, spans
        }
    }
}
