/*
 * Stands in for the Google Maps renderer that Google Play services loads into an app (Robolectric
 * has no Play services, so the real play-services-maps classes find no renderer). The maps SDK
 * itself stays: install() hands it a renderer of its own, and every MapView or SupportMapFragment
 * then gets a DrawnMap, a GoogleMap delegate that keeps the map's state and records what the app
 * draws (markers, polylines, the camera, the listeners it registers). No tiles are drawn.
 */
package maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The renderer: MapRenderer.install() before the app builds its maps, then map() to read. */
public final class MapRenderer {

    /** One call of a delegate, by method name, as Proxy hands it on. */
    interface Calls {
        Object call(String name, Object[] args) throws Exception;
    }

    /** What a CameraUpdate stands for: the factory call that made it (newLatLngZoom, zoomTo, ...). */
    public static final class CameraMove {
        public final String kind;
        public final Object[] args;

        CameraMove(String kind, Object[] args) {
            this.kind = kind;
            this.args = args;
        }
    }

    private final List<DrawnMap> maps = new ArrayList<>();

    /**
     * Makes this renderer the one the maps SDK uses (MapsInitializer and every map view built
     * after this call), with no maps yet. Returns it for reading.
     */
    public static MapRenderer install() {
        MapRenderer renderer = new MapRenderer();
        try {
            Field creator = zzcc.class.getDeclaredField("zzc");
            creator.setAccessible(true);
            creator.set(null, proxy(zzf.class, renderer::creator));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("maps SDK without its renderer slot", e);
        }
        // MapsInitializer hands these on once per process; set them here too for later installs.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, MapRenderer::cameraMove));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, MapRenderer::icon));
        return renderer;
    }

    /** The map built last (the screen's map). */
    public DrawnMap map() {
        if (maps.isEmpty()) {
            throw new IllegalStateException("no map built yet");
        }
        return maps.get(maps.size() - 1);
    }

    private Object creator(String name, Object[] args) {
        switch (name) {
            case "zze": // the camera update factory
                return proxy(ICameraUpdateFactoryDelegate.class, MapRenderer::cameraMove);
            case "zzj": // the bitmap descriptor factory
                return proxy(com.google.android.gms.internal.maps.zzi.class, MapRenderer::icon);
            case "zzg": { // a MapView's delegate
                DrawnMap map = newMap((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]), (GoogleMapOptions) args[1]);
                return map.viewDelegate;
            }
            case "zzf": { // a MapFragment's delegate
                DrawnMap map = newMap((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]), null);
                return map.fragmentDelegate;
            }
            default:
                // Any other creator call gets null here, where Play services would return a
                // working delegate.
                return null;
        }
    }

    private DrawnMap newMap(Context context, GoogleMapOptions options) {
        DrawnMap map = new DrawnMap(context, options);
        maps.add(map);
        return map;
    }

    /** A CameraUpdate's object: the factory call that made it. */
    private static Object cameraMove(String name, Object[] args) {
        return ObjectWrapper.wrap(new CameraMove(name, args));
    }

    /** A BitmapDescriptor's object: the factory call that made it (no icon is drawn). */
    private static Object icon(String name, Object[] args) {
        return ObjectWrapper.wrap(name);
    }

    /** A delegate of the given interface whose calls go to calls; unhandled calls give plain defaults. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) {
                    return self == args[0];
                }
                return name.equals("hashCode") ? (Object) System.identityHashCode(self) : type.getSimpleName() + " stand-in";
            }
            Object result = calls.call(name, args == null ? new Object[0] : args);
            if (result != null || !method.getReturnType().isPrimitive()) {
                return result;
            }
            Class<?> returned = method.getReturnType();
            if (returned == boolean.class) {
                return false;
            }
            if (returned == float.class) {
                return 0f;
            }
            if (returned == double.class) {
                return 0d;
            }
            if (returned == long.class) {
                return 0L;
            }
            return returned == void.class ? null : (Object) 0;
        });
    }

    /** Runs later on the main thread, as the renderer calls the app back. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
