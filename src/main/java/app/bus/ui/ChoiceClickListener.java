/*
 * Serves several dialogs through one click listener: mode picks the action and target is cast to
 * the type that action needs, so a mismatched pair fails with ClassCastException. The modes open
 * location settings, pick a directions route, close the login screen, ask for the notification
 * permission, change the app language or the map type, or rebuild a card's view. Where a mode uses
 * which, it is the index of the tapped item.
 */
package app.bus.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.route.ui.RouteChooser;
import app.util2.AppUtils;
import dialogs.Resettable;
import listeners.CardSelectionListener;
import it.velbenor.lab.citybusnapoli.activity.LoginClickListener;
import it.velbenor.lab.citybusnapoli.activity.NewsActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsItemClickListener;

import java.util.Locale;
import it.velbenor.lab.citybusnapoli.R;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Owner of the action; its expected type depends on mode.
     */
    public final Object target;

    public ChoiceClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                ((FragmentActivity) this.target).startActivity(intent);
                break;
            case 1:
                RouteChooser chooser = (RouteChooser) this.target;
                // which indexes routes directly, so the chooser's list must be in the same order
                // as result.routes.
                chooser.panel.mapFragment.showDirectionsRoute(chooser.result.routes[which]);
                chooser.panel.switchToSecondCard();
                break;
            case 2:
                CardSelectionListener selection = (CardSelectionListener) this.target;
                // The target chain must be a CardSelectionListener whose target is a
                // PalinaDialogClickListener whose owner is a LoginClickListener.
                LoginClickListener login = (LoginClickListener) ((PalinaDialogClickListener) selection.target).owner;
                login.activity.setResult(Activity.RESULT_CANCELED);
                login.activity.finish();
                break;
            case 3:
                // The grant result comes back to the activity's onRequestPermissionsResult under
                // this request code.
                ActivityCompat.requestPermissions((NewsActivity) this.target, new String[]{"android.permission.POST_NOTIFICATIONS"}, NewsActivity.PERMISSION_REQUEST_CODE);
                break;
            case 4:
                ActivityCompat.requestPermissions((SettingsActivity) this.target, new String[]{"android.permission.POST_NOTIFICATIONS"}, 321);
                break;
            case 5:
                SettingsItemClickListener listener = (SettingsItemClickListener) this.target;
                // which indexes settings_language_codes, and that code is saved under
                // "pref_lingua" before the locale is applied.
                String lingua = listener.activity.getResources().getStringArray(R.array.settings_language_codes)[which];
                SettingsActivity settings = listener.activity;
                AppUtils.putPrefValue(settings, lingua, "pref_lingua");
                Locale locale;
                // Both branches set the JVM default locale and the layout direction; API 24 and up
                // calls setLocale on the configuration, while older releases write config.locale
                // and push it with updateConfiguration.
                if (Build.VERSION.SDK_INT >= 24) {
                    locale = new Locale(lingua);
                    Locale.setDefault(locale);
                    Configuration configuration = settings.getResources().getConfiguration();
                    configuration.setLocale(locale);
                    configuration.setLayoutDirection(locale);
                    settings.createConfigurationContext(configuration);
                } else {
                    locale = new Locale(lingua);
                    Locale.setDefault(locale);
                    Resources res = settings.getResources();
                    Configuration config = res.getConfiguration();
                    config.locale = locale;
                    config.setLayoutDirection(locale);
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }

                // restartNeeded is set before recreate so the rebuilt settings screen still sees
                // it; recreate reloads the text in the new locale.
                settings.restartNeeded = true;
                settings.recreate();
                break;
            case 6:
                // Stored theme value for each choice of the list
                int[] themeValues = new int[]{1, 4, 3};
                // Example: choice 0 stores 1, choice 1 stores 4 and choice 2 stores 3; the list
                // must have exactly these three items in this order.
                int themeIdx = themeValues[which];
                SettingsItemClickListener settingsListener = (SettingsItemClickListener) this.target;
                AppUtils.putPref(settingsListener.activity, R.string.pref_map_type, themeIdx);
                // The stored value takes effect only where restartNeeded is acted on; this screen
                // is not recreated here.
                settingsListener.activity.restartNeeded = true;
                break;
            default:
                Resettable card = (Resettable) this.target;
                // A fresh view replaces the dialog content, and then the card's savedState is
                // reapplied to it.
                View view = card.createView(false);
                card.dialog.setContentView(view);
                card.restoreState(card.savedState);
        }

    }
}
