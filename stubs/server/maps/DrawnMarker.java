/*
 * Part of the map renderer stand-in (see MapRenderer): a marker as the renderer keeps it, behind
 * the marker delegate the app's Marker wraps, made from the app's MarkerOptions.
 */
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** One marker the app added: read it, or tap it through DrawnMap.tapMarker. */
public final class DrawnMarker {
    final zzah delegate = MapRenderer.proxy(zzah.class, this::markerCall);
    private final DrawnMap map;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private IObjectWrapper tag;
    private float alpha;
    private float rotation;
    private float zIndex;
    private boolean visible;
    private boolean draggable;
    private boolean flat;
    private boolean removed;
    boolean infoWindowShown;

    DrawnMarker(DrawnMap map, MarkerOptions options, int index) {
        this.map = map;
        this.id = "m" + index;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        alpha = options.getAlpha();
        rotation = options.getRotation();
        zIndex = options.getZIndex();
        visible = options.isVisible();
        draggable = options.isDraggable();
        flat = options.isFlat();
    }

    public LatLng position() {
        return position;
    }

    public String title() {
        return title;
    }

    public float zIndex() {
        return zIndex;
    }

    public boolean removed() {
        return removed;
    }

    void remove() {
        map.hideInfoWindow(this);
        removed = true;
    }

    @Override
    public String toString() {
        return "marker " + title + " at " + position + (visible ? "" : " (hidden)");
    }

    // The marker delegate's calls, by what Marker calls them for.
    private Object markerCall(String name, Object[] args) {
        switch (name) {
            case "zzd": return alpha;
            case "zze": return rotation;
            case "zzf": return zIndex;
            case "zzg": return System.identityHashCode(this); // hashCode
            case "zzi": return tag;
            case "zzj": return position;
            case "zzk": return id;
            case "zzl": return snippet;
            case "zzm": return title;
            case "zzn": map.hideInfoWindow(this); return null;
            case "zzo": remove(); return null;
            case "zzp": alpha = (Float) args[0]; return null;
            case "zzr": draggable = (Boolean) args[0]; return null;
            case "zzs": flat = (Boolean) args[0]; return null;
            case "zzw": position = (LatLng) args[0]; return null;
            case "zzx": rotation = (Float) args[0]; return null;
            case "zzy": snippet = (String) args[0]; return null;
            case "zzz": tag = (IObjectWrapper) args[0]; return null;
            case "zzA": title = (String) args[0]; return null;
            case "zzB": visible = (Boolean) args[0]; return null;
            case "zzC": zIndex = (Float) args[0]; return null;
            case "zzD": map.showInfoWindow(this); return null;
            case "zzE": return args[0] == delegate; // equals
            case "zzF": return draggable;
            case "zzG": return flat;
            case "zzH": return infoWindowShown;
            case "zzI": return visible;
            // Calls not listed, including the anchor setters, are dropped, and any getter among
            // them reads null, zero or false through MapRenderer.proxy, unlike Google Maps, where
            // a Marker keeps what the app set.
            default: return null; // anchors
        }
    }
}
