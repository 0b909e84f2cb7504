/*
 * Robolectric tests that drive the map screen's nearby-stops and favourite-stops features through
 * a shared MapJobsTest instance, which launches MainActivity, searches stop codes and exposes the
 * DrawnMap of the latest launch. Each test feeds in the permission answer, provider states and
 * location fixes through shadows, then checks drawn markers, toasts, camera bounds and the stored
 * map mode. Stop markers are recognised by a title that starts with "{" and contains the quoted
 * stop code. Almost every tap is followed by idling the main looper, because the screen posts its
 * work instead of doing it inside the click.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import maps.DrawnMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 9 of the map screen (issue 12): my location with the stops near it, and the favourite stops. */
@RunWith(RobolectricTestRunner.class)
public class MapPlacesJobsTest {
    /**
     * Used both to check which permission the tap requests and to grant it on the shadow
     * application.
     */
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Supplies launch and searchCode; its map field belongs to the last launch, so it is read only
     * after launch returns.
     */
    private final MapJobsTest screen = new MapJobsTest();

    /**
     * Runs every task that is due on the main looper now, so posted redraws, dialogs and toasts
     * exist before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts only markers whose title starts with "{", so other markers such as the location one
     * are left out; markers with no title are skipped instead of throwing.
     */
    private long stopMarkers(DrawnMap map) {
        return map.markers().stream().filter(m -> m.title() != null && m.title().startsWith("{")).count();
    }

    @Test
    public void nearbyStopsAskThePermissionOfferTheLocationSettingsWaitForAFixThenShowTheStopsAroundIt() throws Exception {
        MainActivity main = screen.launch(0, null);
        DrawnMap map = screen.map;
        ShadowLocationManager providers = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, the first tap after the grant must take the path that offers
        // the location settings.
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        main.findViewById(R.id.fab_nearby).performClick();
        idle();
        // Robolectric records the request but never answers it, so its code and permission names
        // are sent back through onRequestPermissionsResult by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(FINE, request.requestedPermissions[0]);
        // Granting on the shadow application first keeps permission checks consistent with the
        // result array, where 0 is PERMISSION_GRANTED.
        shadowOf(main.getApplication()).grantPermissions(FINE, "android.permission.ACCESS_COARSE_LOCATION");
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        idle();
        assertTrue("the my-location layer is on after the grant", map.myLocationEnabled());

        // both providers off: the dialog, whose positive button opens the location settings
        AlertDialog off = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(off.isShowing());
        off.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen is not really opened; getNextStartedActivity pops the intent the
        // positive button started.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // a provider on, no fix yet: the waiting toast, and the fix shows the stops around it
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no fix yet, the tap may only show the waiting toast, and stopMarkers
        // stays 0.
        main.findViewById(R.id.fab_nearby).performClick();
        idle();
        assertEquals(main.getString(R.string.waiting_location), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stopMarkers(map));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.8442);
        fix.setLongitude(14.2563);
        // simulateLocation hands the fix to listeners registered on the shadow manager; the idle
        // lets the posted update draw the stops.
        providers.simulateLocation(fix);
        idle();
        assertTrue("the stop next to the fix (1003) is drawn", map.markers().stream()
                .anyMatch(m -> m.title() != null && m.title().contains("\"1003\"")));
        // Reads with a default of -1 so that an unwritten key fails instead of passing by chance.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref_map_mode", -1));
        assertTrue("the camera shows the fix", map.visibleBounds().contains(new LatLng(40.8442, 14.2563)));

        // a fix far from every stop: the toast says none is near
        fix.setLatitude(41.0);
        providers.simulateLocation(fix);
        idle();
        // The tap uses the far fix delivered just before, so the latest toast must be
        // no_stops_nearby.
        main.findViewById(R.id.fab_nearby).performClick();
        idle();
        assertEquals(main.getString(R.string.no_stops_nearby), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLocationPermissionGivesItsToast() throws Exception {
        MainActivity main = screen.launch(0, null);
        main.findViewById(R.id.fab_nearby).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED and nothing is granted on the shadow application, so the
        // my-location layer must stay off.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        idle();
        assertEquals(main.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.map.myLocationEnabled());
    }

    /** The favourite-stops dialog's list, as shown now. */
    private static ListView favourites() {
        // Reads whatever dialog was shown last, so after a rename this expects the favourites
        // dialog to have been shown again on top.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_preferite);
    }

    /**
     * Builds a new row from the adapter without a recycled view, so the text reflects the
     * adapter's current data rather than an old layout.
     */
    private static String nameShown(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.fermataNomeTxt)).getText().toString();
    }

    /** Taps a row's button that opens the name dialog, types the name and confirms. */
    private static void rename(int row, String name) {
        ListView list = favourites();
        // The row's mapButton is the one that opens the name dialog.
        list.getAdapter().getView(row, null, list).findViewById(R.id.mapButton).performClick();
        idle();
        AlertDialog alias = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.palina_alias_edittext)).setText(name);
        alias.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void favouriteStopsAreListedRenamedWithABlankNameGoingBackAndShownAllOnTheMap() throws Exception {
        // the predictions tip (a stop's bus full at this hour) would come over the dialogs whenever its answer arrives
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_tip_previsione", false).commit();
        MainActivity main = screen.launch(0, null);
        DrawnMap map = screen.map;
        // Each code is searched, then its panel's toggle is tapped, which leaves exactly two
        // favourites.
        for (String code : new String[] {"1003", "1001"}) {
            screen.searchCode(main, code);
            main.currentFragment.routePanel.secondToggle.performClick(); // the stop panel's favourite toggle
        }
        main.findViewById(R.id.fab_favorites).performClick();
        idle();
        assertEquals(2, favourites().getAdapter().getCount());
        assertEquals("Piazza Bovio", nameShown(favourites(), 0));

        rename(0, "Casa");
        assertEquals("the list comes back with the new name", "Casa", nameShown(favourites(), 0));
        // Two spaces count as blank, so the row must show the stop's own name again.
        rename(0, "  ");
        assertEquals("a blank name goes back to the stop's", "Piazza Bovio", nameShown(favourites(), 0));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref_map_mode", -1));
        for (String code : new String[] {"1003", "1001"}) {
            assertTrue(code + " is drawn", map.markers().stream().anyMatch(m -> m.title() != null && m.title().contains("\"" + code + "\"")));
        }
        // Both points must fall inside the camera's bounds, so the camera frames all the
        // favourites and not only one.
        assertTrue(map.visibleBounds().contains(new LatLng(40.8440, 14.2560)) && map.visibleBounds().contains(new LatLng(40.8530, 14.2720)));
    }
}
