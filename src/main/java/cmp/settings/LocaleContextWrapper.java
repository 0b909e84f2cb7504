package cmp.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (pref "pref_lingua", a language code) to a context.
 */
public final class LocaleContextWrapper {
    private LocaleContextWrapper() {
    }

    /**
     * Returns a context whose resources use the chosen language, and makes it the default locale.
     * With no language chosen the context is returned as it is.
     */
    public static Context wrap(Context context) {
        String lingua = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_lingua", "");
        if (lingua == null || lingua.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(lingua);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
