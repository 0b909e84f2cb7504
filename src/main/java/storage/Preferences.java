/*
 * Persists strings in the private cmp_storage file under the decimal form of an int key, and keeps
 * other values in a HashMap that lasts only as long as this object. Writes use apply(), so the
 * disk write happens later, but reads on the same preferences see the value at once. failedRoutes
 * keeps insertion order and ignores duplicates.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import http.Route;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Consent storage under int keys: strings in the app's SharedPreferences, other values in memory.
 * It also keeps the routes that failed, for RouteSelector.
 */
public final class Preferences {
    public final Set<Route> failedRoutes = new LinkedHashSet<>();
    private final SharedPreferences sharedPreferences;
    private final Map<Integer, Object> values = new HashMap<>();

    public Preferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("cmp_storage", Context.MODE_PRIVATE);
    }

    public String getString(int key) {
        return this.sharedPreferences.getString(String.valueOf(key), null);
    }

    public void putString(int key, String value) {
        this.sharedPreferences.edit().putString(String.valueOf(key), value).apply();
    }

    public String getStringValue(int key) {
        return getString(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(int key) {
        return (T) this.values.get(key);
    }

    public void putValue(int key, Object value) {
        this.values.put(key, value);
    }
}
