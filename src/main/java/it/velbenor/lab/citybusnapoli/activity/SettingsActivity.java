package it.velbenor.lab.citybusnapoli.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import it.velbenor.lab.citybusnapoli.R;

import app.util2.AppUtils;

/**
 * Activity con le impostazioni per l'utente:
 * preferenze di visualizzazione e preferenze di notifica.
 * <p>
 * Inoltre contiene anche altre opzioni selezionabili dall'utente:
 * informazioni su App e informazioni contrattuali.
 */
public class SettingsActivity extends BaseActivity {

    /** Default of the last news notification result, read by SettingsSwitchListener. */
    public static final int DEFAULT_RESULT = 0;

    /**
     * Set when a changed preference needs the caller to restart. It is carried across recreation
     * through the "RESTART_KEY" bundle entry, and onBackPressed reads it to pick the result.
     */
    public boolean restartNeeded;

    /**
     * This is the same view as notificationNewsSwitch. It is kept as a field so
     * onRequestPermissionsResult can turn it on once the permission is granted.
     */
    public SwitchCompat notificationSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recupero lo stato dell'activity
        if (savedInstanceState != null) {
            // in questo caso la restartNeeded viene ripristinata dallo stato salvato...
            restartNeeded = savedInstanceState.getBoolean("RESTART_KEY");
        } else {
            // On a fresh start nothing has changed yet, so no restart is requested.
            restartNeeded = false;
        }

        // Inflating del layout
        setContentView(R.layout.activity_settings);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // This must run before the getSupportActionBar calls below, which depend on this toolbar
        // being installed as the action bar.
        setSupportActionBar(toolbar);

        // Show back arrow as toolbar indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_activity_title);

        // CollapsingToolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);

        // Switch per selezionare le opzioni
        SwitchCompat notificationTrafficSwitch = findViewById(
                R.id.settings_activity_notifications_tuscan);

        SwitchCompat notificationNewsSwitch = findViewById(R.id.settings_activity_notifications_news);

        notificationSwitch = notificationNewsSwitch;

        SwitchCompat notificationTransportSwitch = findViewById(
                R.id.settings_activity_notifications_others);

        SwitchCompat notificationServiceSwitch = findViewById(
                R.id.settings_activity_service_notifications);

        // CardView preferenze di notifica
        CardView viewNotificationsServices = findViewById(
                R.id.settings_activity_notifications_categories);

        CardView viewLocateOption = findViewById(R.id.settings_activity_locateon_option);

        // CardView preferenze visualizzazione
        CardView viewDarkModeOption = findViewById(R.id.settings_activity_darkmode_option);

        CardView viewStandardUnitOfMeasurement = findViewById(R.id.settings_activity_units_option);

        // CardView altre opzioni
        CardView viewAppInfo = findViewById(R.id.settings_activity_appinfo_option);

        CardView viewContractInfo = findViewById(R.id.settings_activity_contractinfo_option);

        // The notification category card is shown only when the ticketing resource flag is true.
        // Its click listener is attached further down either way.
        if (getResources().getBoolean(R.bool.ticketing_enabled)) {
            viewNotificationsServices.setVisibility(View.VISIBLE);
        } else {
            viewNotificationsServices.setVisibility(View.GONE);
        }

        // The same card opens a different option depending on the resource flag: option code 0
        // when two search options are used, and 1 otherwise.
        if (getResources().getBoolean(R.bool.use_two_option_for_search_type)) {
            viewLocateOption.setOnClickListener(
                    new SettingsItemClickListener(this, 0));
        } else {
            viewLocateOption.setOnClickListener(
                    new SettingsItemClickListener(this, 1));
        }

        // The units card follows its resource flag for visibility only. Its listener is still
        // attached below.
        if (getResources().getBoolean(R.bool.print_unit_show)) {
            viewStandardUnitOfMeasurement.setVisibility(View.VISIBLE);
        } else {
            viewStandardUnitOfMeasurement.setVisibility(View.GONE);
        }

        // Each card passes a distinct option code from 0 to 6 to SettingsItemClickListener. The
        // codes are positional, so changing one changes which option the card opens.
        viewNotificationsServices
                .setOnClickListener(
                        new SettingsItemClickListener(this, 2));
        viewContractInfo
                .setOnClickListener(
                        new SettingsItemClickListener(this, 3));
        viewAppInfo.setOnClickListener(
                new SettingsItemClickListener(this, 4));

        viewDarkModeOption
                .setOnClickListener(
                        new SettingsItemClickListener(this, 6));

        viewStandardUnitOfMeasurement
                .setOnClickListener(
                        new SettingsItemClickListener(this, 5));

        // Imposto i listener sugli Switch associati alle varie opzioni disponibili
        SettingsSwitchListener listenerDarkMode = new SettingsSwitchListener(this, 2);

        SettingsSwitchListener listenerUnitOfMeasurement = new SettingsSwitchListener(this, 3);

        SettingsSwitchListener listenerTicket = new SettingsSwitchListener(this, 0);

        SettingsSwitchListener listenerNotification = new SettingsSwitchListener(this, 1);

        // Dark mode Switch
        int currentNightMode = AppUtils
                .getPrefInt(this, 0, getString(R.string.dark_mode_status_key));

        // Any non-zero stored value counts as on. The listener is removed before setChecked and
        // put back right after, so restoring the saved state does not run it as if the user had
        // toggled the switch.
        if (currentNightMode == 0) {
            // Swipe-off del dark mode Switch
            notificationServiceSwitch.setOnCheckedChangeListener(null);
            notificationServiceSwitch.setChecked(false);
            notificationServiceSwitch.setOnCheckedChangeListener(listenerTicket);
        } else {
            // Swipe-on del dark mode Switch
            notificationServiceSwitch.setOnCheckedChangeListener(null);
            notificationServiceSwitch.setChecked(true);
            notificationServiceSwitch.setOnCheckedChangeListener(listenerTicket);
        }

        // Locate user Switch
        int currentSearchByMap = AppUtils
                .getPrefInt(this, getResources().getInteger(R.integer.map_search_type),
                        getString(R.string.locate_on_map));
        // This uses the same detach, set and reattach sequence as above, so loading the stored
        // value triggers no listener.
        if (currentSearchByMap == 0) {
            // Swipe-off dello Switch
            notificationTrafficSwitch.setOnCheckedChangeListener(null);
            notificationTrafficSwitch.setChecked(false);
            notificationTrafficSwitch.setOnCheckedChangeListener(listenerDarkMode);
        } else {
            // Swipe-on dello Switch
            notificationTrafficSwitch.setOnCheckedChangeListener(null);
            notificationTrafficSwitch.setChecked(true);
            notificationTrafficSwitch.setOnCheckedChangeListener(listenerDarkMode);
        }

        // Units of measurement Switch
        int currentMeasureSystem = AppUtils
                .getPrefInt(this,
                        1,
                        getString(R.string.measure_system));

        // Same sequence again. Only 0 turns the switch off.
        if (currentMeasureSystem == 0) {
            // Swipe-off dello Switch
            notificationTransportSwitch.setOnCheckedChangeListener(null);
            notificationTransportSwitch.setChecked(false);
            notificationTransportSwitch.setOnCheckedChangeListener(listenerUnitOfMeasurement);
        } else {
            // Swipe-on dello Switch
            notificationTransportSwitch.setOnCheckedChangeListener(null);
            notificationTransportSwitch.setChecked(true);
            notificationTransportSwitch.setOnCheckedChangeListener(listenerUnitOfMeasurement);
        }

        // Notifications Switch
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // Swipe-off del notification Switch se l'applicazione non ha i permessi
            notificationNewsSwitch.setOnCheckedChangeListener(null);
            notificationNewsSwitch.setChecked(false);
            notificationNewsSwitch.setOnCheckedChangeListener(listenerNotification);
            // This returns early: without the notification permission the stored news preference
            // is not read and the switch stays off.
            return;
        }

        // Dopo aver controllato i permessi si guarda se l'utente ha disabilitato le notifiche per l'applicazione all'interno dell'activity
        int notificationValue = AppUtils
                .getPrefInt(this, 1, getString(R.string.generic_news_topic));
        // This is reached only with the permission granted, so the stored preference alone decides
        // the switch state.
        if (notificationValue == 0) {
            // Swipe-off del notification Switch
            notificationNewsSwitch.setOnCheckedChangeListener(null);
            notificationNewsSwitch.setChecked(false);
            notificationNewsSwitch.setOnCheckedChangeListener(listenerNotification);
        } else {
            // Swipe-on del notification Switch
            notificationNewsSwitch.setOnCheckedChangeListener(null);
            notificationNewsSwitch.setChecked(true);
            notificationNewsSwitch.setOnCheckedChangeListener(listenerNotification);
        }
    }

    @Override
    public final void onBackPressed() {
        // RESULT_OK tells the caller a restart-requiring preference changed. Otherwise no result
        // is set, and the caller receives RESULT_CANCELED.
        if (restartNeeded) {
            // Ritorno con RESULT_OK se è stata modificata una preferenza che richiede il riavvio
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            // The up arrow takes the same path as back, so the restart result is returned in both
            // cases.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo richiamato dal sistema in risposta alla richiesta permessi.
     *
     * @param requestCode  Il request code iniziale che indica il valore di ritorno alla callback
     * @param permissions  Lista contenente i permessi richiesti
     * @param grantResults Lista contenente l'esito per ciascun permesso richiesto
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 321 is handled. An empty grantResults array means the request was
            // cancelled and nothing changes.
            case 321:
                // Se la request permessi non è stata cancellata
                if (grantResults.length > 0) {
                    // Se l'utente abilita i permessi di notifica
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // This only ever turns the switch on, and a denial leaves it as it was.
                        // The listener is attached at this point, so it fires as for a user
                        // toggle.
                        notificationSwitch.setChecked(true);
                    }
                }
                break;
        }
    }

    /**
     * Metodo richiamato per salvare lo stato dell'activity prima della transizione a uno stato di
     * "stop" (ad esempio su rotazione schermo), per ricostruire correttamente l'activity.
     *
     * @param outState Il bundle nel quale sono salvati i dati
     */
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Salvo il flag di riavvio...
        outState.putBoolean("RESTART_KEY", restartNeeded);
        // The key must match the one read in onCreate.
        super.onSaveInstanceState(outState);
    }
}
