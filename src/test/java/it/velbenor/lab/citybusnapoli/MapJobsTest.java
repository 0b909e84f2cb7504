/*
 * Robolectric tests of the map screen's modes, each started from the launcher with a start mode
 * saved in preferences. launch installs a renderer, takes the transit server and optionally pins
 * its clock, saves the mode, then goes from splash to MainActivity and fires the map-loaded
 * callback; the drawn map is kept in the map field for the helpers. Tests drive the map through
 * camera-idle events, marker taps, zoom changes, the stop-code dialog via searchCode, or a
 * DelayedAction run by hand. They wait with Backends.idleUntil on markers, polylines, dialogs or
 * rows of the previsione table. Markers are told apart by title: "C" and "{" prefixes, "VEICOLO:",
 * or JSON with a "verso" key.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import java.util.stream.Collectors;

import app.bus.ui.MapFragment;
import app.repo.DatabaseHelper;
import it.lumilab.utils.HorizontalListView;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.DrawnMap;
import maps.DrawnMarker;
import maps.MapRenderer;

import backend.TransitServer;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import refresh.DelayedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-5 of the map screen (issue 12), each from the launcher with the map renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * Set by each launch call; the helpers below read it, so they need a launch first.
     */
    DrawnMap map;
    /** The transit stand-in's clock for this test, or null for the wall clock. */
    private Clock clock;

    /** Saves the map's startup mode, then starts the launcher and the main screen it opens. */
    MainActivity launch(int mode, String modeData) throws Exception {
        MapRenderer renderer = MapRenderer.install();
        TransitServer transit = Backends.transit();
        // The clock reaches the transit server only here, so inServiceHours must run before
        // launch; later changes are assigned to the server directly.
        if (clock != null) transit.clock = clock;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_map_mode", mode).putString("pref_map_mode_data", modeData).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        Backends.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("the launcher starts the main screen", started[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        map = renderer.map();
        // The map-loaded callback is fired by hand after setup, and the second idle runs what it
        // posted, such as opening the panel for a saved start mode.
        map.fireMapLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theSearchPanelSavedAsTheStartModeOpensOnceTheMapIsLoaded() throws Exception {
        // Start mode 6 opens the search panel, but only once the map is loaded.
        MainActivity main = launch(6, null);
        assertEquals(android.view.View.VISIBLE, main.currentFragment.routePanel.searchPanel.getVisibility());
    }

    private static String message(android.app.Dialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePredictionsTipShowsItsTextUntilItsButtonTurnsItOff() throws Exception {
        inServiceHours(); // R2's next bus at 1003 is full
        MainActivity main = launch(0, null);
        // searchCode returns the code dialog, so the wait below ends when some other dialog, the
        // tip, becomes the latest.
        android.app.Dialog code = searchCode(main, "1003");
        Backends.idleUntil(() -> ShadowDialog.getLatestDialog() != code);
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tip_previsione_text), message(tip));
        // The negative button turns the tip off, so a second search of the same stop must show no
        // new dialog.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        android.app.Dialog again = searchCode(main, "1003");
        // Waiting for stored predictions shows the search finished before the latest dialog is
        // compared.
        Backends.idleUntil(() -> predictionRows(main, "1003") > 0);
        assertSame("turned off, the tip does not come back", again, ShadowDialog.getLatestDialog());
    }

    private long markersTitled(String prefix) {
        // Counts every marker in map.markers() whose title starts with the prefix; markers without
        // a title are skipped, and removed() is not checked.
        return map.markers().stream().filter(m -> m.title() != null && m.title().startsWith(prefix)).count();
    }

    @Test
    public void exploreShowsTheVisibleStopsClusteredAndAClusterTapZoomsIn() throws Exception {
        MainActivity main = launch(2, null);
        // Explore mode loads stops only when the camera comes to rest, so the idle event is fired
        // by hand.
        map.fireCameraIdle();
        Backends.idleUntil(() -> !map.markers().isEmpty());
        assertTrue("the stops in the visible area are drawn clustered", markersTitled("C") > 0);
        map.tapMarker("C");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a cluster zooms the camera to 15.
        assertEquals(15f, map.camera().zoom, 0f);

        main.currentFragment.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(9f));
        // At zoom 9 the screen clears its clusters and stops, and shows a toast asking to zoom
        // back in.
        Backends.idleUntil(() -> markersTitled("C") + markersTitled("{") == 0);
        assertEquals(main.getString(R.string.cluster_reset_zoom), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("below zoom 10 no stop is drawn", 0, markersTitled("C") + markersTitled("{"));
    }

    @Test
    public void aStopsPanelShowsItsMessagesAndStreetViewAndKeepsTheHomeStopToggle() throws Exception {
        MainActivity main = launch(0, null);
        app.route.ui.RoutePanel panel = main.currentFragment.routePanel;
        searchCode(main, "1003");
        Backends.idleUntil(() -> panel.lineTitle.getText().length() > 0 && panel.streetViewImage.getDrawable() != null);
        assertEquals("Fermata spostata di 50 metri per lavori", panel.lineTitle.getText().toString());
        // A scrolling (marquee) TextView in Android runs only while selected, so isSelected shows
        // the messages are set to scroll.
        assertTrue("the messages scroll", panel.lineTitle.isSelected());
        assertNotNull("the stop's street-view picture", panel.streetViewImage.getDrawable());
        assertFalse(panel.firstToggle.isChecked());
        // The click makes 1003 the home stop; searching 1002 and then 1003 again checks that the
        // toggle follows the stop shown.
        panel.firstToggle.performClick();

        searchCode(main, "1002");
        assertEquals("no message of the stop before", "", panel.lineTitle.getText().toString());
        assertFalse("another stop is not the home stop", panel.firstToggle.isChecked());
        searchCode(main, "1003");
        assertTrue("the home stop's toggle stays on", panel.firstToggle.isChecked());
    }

    private java.util.Set<Integer> routeColours() {
        // A set, so every route of one direction collapses to a single colour.
        return map.polylines().stream().map(maps.DrawnPolyline::color).collect(Collectors.toSet());
    }

    @Test
    public void aLinesServiceBarCountsItsVehiclesAndAlertsAndTheToolbarToggleSwitchesItsDirection() throws Exception {
        inServiceHours();
        // The current line is saved as the Gson JSON of a Linea, the form start mode 5 reads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_current_line", new com.google.gson.Gson().toJson(new Linea(1, "C16"))).commit();
        MainActivity main = launch(5, null);
        // All three must be ready before reading: the vehicle markers, the count text and the
        // drawn route.
        Backends.idleUntil(() -> !vehicles().isEmpty() && main.vehicleCountText.getText().length() > 0 && !map.polylines().isEmpty());
        assertEquals(String.valueOf(vehicles().size()), main.vehicleCountText.getText().toString());
        assertEquals(android.view.View.VISIBLE, main.vehicleBar.getVisibility());
        assertEquals("C16's anomaly raises the alert", android.view.View.VISIBLE, main.currentFragment.routePanel.firstAlertView.getVisibility());
        // the stand-in's routes pass the same stops both ways, so 'both' shows the outbound one
        assertEquals(java.util.Set.of(main.getColor(R.color.verso_as_line)), routeColours());
        // Each toolbar click switches direction: from both to the opposite one, then back to both,
        // as the toasts show.
        shadowOf(main).clickMenuItem(R.id.action_verso);
        assertEquals(main.getString(R.string.verso_di_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Set.of(main.getColor(R.color.verso_di_line)), routeColours());
        shadowOf(main).clickMenuItem(R.id.action_verso);
        assertEquals(main.getString(R.string.verso_both_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Set.of(main.getColor(R.color.verso_as_line)), routeColours());
        // Stops the scheduled line refresh so it does not run after the test ends.
        main.currentFragment.stopLineRefresh();
    }

    /** Explore mode: the camera comes to rest, clusters are tapped until a stop shows, and a stop is tapped. */
    private String tapAStop(MainActivity main) throws Exception {
        map.fireCameraIdle();
        Backends.idleUntil(() -> !map.markers().isEmpty());
        // At most four cluster taps, stopping as soon as a single stop marker appears; each tap
        // zooms in, and the camera-idle event re-clusters at the new zoom.
        for (int i = 0; i < 4 && markersTitled("{") == 0; i++) {
            map.tapMarker("C");
            shadowOf(Looper.getMainLooper()).idle();
            map.fireCameraIdle();
            Backends.idleUntil(() -> markersTitled("{") > 0);
        }
        // If no stop appeared after four taps, get() throws NoSuchElementException and the test
        // fails here.
        DrawnMarker stop = map.markers().stream().filter(m -> m.title() != null && m.title().startsWith("{"))
                .findFirst().get();
        map.tapMarker(stop);
        shadowOf(Looper.getMainLooper()).idle();
        // A stop marker's title is the stop's JSON, so its code is read back with Gson.
        return new com.google.gson.Gson().fromJson(stop.title(), it.velbenor.lab.citybusnapoli.dao.Palina.class).getCodice();
    }

    /** Fixes the stand-in's clock at 10:00:45 in Naples, today (UTC), so that the lines run. */
    private ZonedDateTime inServiceHours() {
        // Today's UTC date at 10:00:45, taken as Europe/Rome local time and turned into a fixed
        // instant. The moment is returned so refresh tests can move the clock 30 s ahead of it.
        ZonedDateTime at = java.time.LocalDate.now(ZoneOffset.UTC).atTime(10, 0, 45).atZone(java.time.ZoneId.of("Europe/Rome"));
        clock = Clock.fixed(at.toInstant(), ZoneOffset.UTC);
        return at;
    }

    @Test
    public void aStopsBubbleShowsItsArrivalPredictions() throws Exception {
        inServiceHours();
        MainActivity main = launch(2, null);
        String code = tapAStop(main);
        // Predictions for the tapped stop are written to the previsione table, so a row count
        // shows they arrived.
        Backends.idleUntil(() -> predictionRows(main, code) > 0);
        assertTrue("predictions for the stop are stored for this minute", predictionRows(main, code) > 0);

        // The bubble is the only marker drawn at z-index 2.
        DrawnMarker bubble = map.markers().stream().filter(m -> m.zIndex() == 2f).findFirst().get();
        map.tapMarker(bubble);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a second tap removes the bubble", bubble.removed());
        assertEquals(android.view.View.GONE, main.currentFragment.routePanel.timeCard.getVisibility());
    }

    private static int predictionRows(MainActivity main, String code) {
        // A parameterised query on the stop code; try-with-resources closes the cursor after
        // counting.
        try (Cursor c = DatabaseHelper.getInstance(main).getReadableDatabase()
                .rawQuery("SELECT * FROM previsione WHERE codice = ?", new String[] {code})) {
            return c.getCount();
        }
    }

    @Test
    public void aStopsPanelListsItsLinesAndOneFromTheStripDrawsItsRouteWhoseStopsShowTheirPanel() throws Exception {
        inServiceHours();
        MainActivity main = launch(2, null);
        MapFragment fragment = main.currentFragment;
        String code = tapAStop(main);
        HorizontalListView lines = fragment.routePanel.stopList;
        Backends.idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        assertTrue("the lines passing the stop " + code, lines.getAdapter().getCount() > 0);
        // Clicks the first line in the strip; no view is passed, which the list's click handling
        // must accept.
        lines.performItemClick(null, 0, 0);
        Backends.idleUntil(() -> !map.polylines().isEmpty());
        assertFalse("the line's route is drawn", map.polylines().isEmpty());

        // the user zooms in: at the camera idle the line's stops, grouped otherwise, are rendered again
        Backends.idleUntil(() -> rendered(fragment.ascendingClusters) && !routeStops().isEmpty());
        fragment.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(map.camera().zoom + 2));
        shadowOf(Looper.getMainLooper()).idle();
        Backends.idleUntil(() -> rendered(fragment.ascendingClusters));
        DrawnMarker stop = routeStops().get(0);
        // A route stop's title is a Percorso JSON, which gives the code and the order on the line
        // that are checked below.
        it.velbenor.lab.citybusnapoli.dao.Percorso tapped = new com.google.gson.Gson().fromJson(stop.title(), it.velbenor.lab.citybusnapoli.dao.Percorso.class);
        map.tapMarker(stop);
        Backends.idleUntil(() -> predictionRows(main, tapped.getCodice()) > 0);
        assertEquals(android.view.View.VISIBLE, fragment.routePanel.timeCard.getVisibility());
        // The panel header shows the stop's order on the line as plain text.
        assertEquals("the stop's order on the line", String.valueOf(tapped.getOrd()), fragment.routePanel.headerText.getText().toString());
        assertTrue("predictions for the tapped stop", predictionRows(main, tapped.getCodice()) > 0);
    }

    private List<DrawnMarker> routeStops() {
        // Non-removed markers whose title contains a "verso" key, which only route stops carry
        // here.
        return map.markers().stream().filter(m -> !m.removed() && m.title() != null && m.title().contains("\"verso\""))
                .collect(Collectors.toList());
    }

    /** Whether a cluster manager has clustered and rendered all it was asked to (the library keeps this private). */
    private static boolean rendered(com.google.maps.android.clustering.ClusterManager<?> manager) {
        try {
            // The clustering library keeps these fields private, so reflection reads the cluster
            // task and the renderer's view modifier.
            java.lang.reflect.Field task = manager.getClass().getDeclaredField("mClusterTask");
            java.lang.reflect.Field viewModifier = com.google.maps.android.clustering.view.DefaultClusterRenderer.class.getDeclaredField("mViewModifier");
            task.setAccessible(true);
            viewModifier.setAccessible(true);
            Object modifier = viewModifier.get(manager.getRenderer());
            java.lang.reflect.Field next = modifier.getClass().getDeclaredField("mNextClusters");
            java.lang.reflect.Field inProgress = modifier.getClass().getDeclaredField("mViewModificationInProgress");
            next.setAccessible(true);
            inProgress.setAccessible(true);
            // Done only when the cluster task has finished, no next clusters are queued, and no
            // view change is in progress.
            return ((android.os.AsyncTask<?, ?, ?>) task.get(manager)).getStatus() == android.os.AsyncTask.Status.FINISHED
                    && next.get(modifier) == null && !inProgress.getBoolean(modifier);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of being read as not yet rendered.
            throw new AssertionError(e);
        }
    }

    private List<DrawnMarker> vehicles() {
        // Vehicle markers are the non-removed ones titled with the "VEICOLO:" prefix followed by
        // the vehicle's id.
        return map.markers().stream().filter(m -> !m.removed() && m.title() != null && m.title().startsWith("VEICOLO:"))
                .collect(Collectors.toList());
    }

    /** The main screen started in line mode with the realtime line R2 saved, once its vehicles are drawn. */
    private MainActivity realtimeLineShown() throws Exception {
        // Callers set the clock with inServiceHours first, because launch applies it and the
        // vehicles are only expected in service hours.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_current_line", new com.google.gson.Gson().toJson(new Linea(1, "R2"))).commit();
        MainActivity main = launch(5, null);
        Backends.idleUntil(() -> !vehicles().isEmpty());
        return main;
    }

    @Test
    public void aRealtimeLineShowsItsVehiclesMovesThemAtTheNextRefreshAndFollowsATappedOne() throws Exception {
        ZonedDateTime at = inServiceHours();
        MainActivity main = realtimeLineShown();
        MapFragment fragment = main.currentFragment;
        assertFalse("the line's vehicles are drawn from veicoli", vehicles().isEmpty());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("the first bus is full", main.getString(R.string.tip_occupancy), message(notice));
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // refreshTask is a ScheduledFuture, so its remaining delay shows when the next refresh is
        // due.
        long next = ((ScheduledFuture<?>) fragment.refreshTask).getDelay(TimeUnit.SECONDS);
        assertTrue("the next refresh is due within 30 s: " + next, next > 0 && next <= 30);

        DrawnMarker bus = vehicles().get(0);
        LatLng before = bus.position();
        map.tapMarker(bus);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a vehicle stores its title as the selected one, which later camera moves follow.
        assertEquals("a tapped vehicle is followed", bus.title(), fragment.selectedTitle);

        // the scheduler's next run, 30 s later on the stand-in's clock
        Backends.transit().clock = Clock.fixed(at.plusSeconds(30).toInstant(), ZoneOffset.UTC);
        // The refresh is run by hand with the saved line instead of waiting for the scheduler.
        new DelayedAction(fragment, new Linea(1, "R2"), 1, false).run();
        Backends.idleUntil(() -> !bus.position().equals(before));
        // Advances the main looper by 5 s, running anything posted with a delay up to then, before
        // the camera target is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("the vehicle moved", bus.position().equals(before));
        assertEquals(bus.position().latitude, map.camera().target.latitude, 1e-6);
        assertEquals(bus.position().longitude, map.camera().target.longitude, 1e-6);
        // The same dialog object is still the latest, so the refresh showed no new notice.
        assertSame("turned off, the notice does not come back at the refresh", notice, ShadowDialog.getLatestDialog());
        fragment.stopLineRefresh();
    }

    @Test
    public void aVehicleListedWithoutAPositionKeepsItsMarkerAtTheNextRefresh() throws Exception {
        ZonedDateTime at = inServiceHours();
        MainActivity main = realtimeLineShown();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // This time the positive button is pressed, and the notice is expected to show again at
        // the refresh.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawnMarker bus = vehicles().get(0);
        LatLng before = bus.position();

        // at the next refresh the bus is listed with an empty lat and lon; its full-bus notice shows again
        TransitServer transit = Backends.transit();
        transit.clock = Clock.fixed(at.plusSeconds(30).toInstant(), ZoneOffset.UTC);
        // The vehicle's id is the title without its prefix; the server lists that vehicle without
        // a position at the next refresh.
        transit.lostFix = bus.title().substring("VEICOLO:".length());
        try {
            new DelayedAction(main.currentFragment, new Linea(1, "R2"), 1, false).run();
            Backends.idleUntil(() -> ShadowDialog.getLatestDialog() != notice);
        } finally {
            // Cleared in finally so the lost fix is undone even when the wait fails.
            transit.lostFix = null;
        }
        assertFalse("the listed bus keeps its marker", bus.removed());
        assertEquals("where it was last seen", before, bus.position());
        main.currentFragment.stopLineRefresh();
    }

    @Test
    public void theDrawersMainViewRowLeavesTheSavedLineAndRecentresTheCamera() throws Exception {
        inServiceHours();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("pref_key_current_line", new com.google.gson.Gson().toJson(new Linea(1, "R2"))).commit();
        MainActivity main = launch(5, null);
        Backends.idleUntil(() -> !map.polylines().isEmpty());
        assertFalse("the saved line is drawn", map.polylines().isEmpty());
        // Row 0 of the drawer leaves the line: mode 0, an empty saved line, and the camera back at
        // the start position and zoom 13.
        main.navigationDrawer.selectItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("pref_map_mode", -1));
        assertEquals("", prefs.getString("pref_key_current_line", null));
        assertEquals(13f, map.camera().zoom, 0f);
        // The start position comes from string resources, so it is parsed before comparing.
        assertEquals(Double.parseDouble(main.getString(R.string.map_init_lat)), map.camera().target.latitude, 1e-6);
        assertEquals(Double.parseDouble(main.getString(R.string.map_init_lon)), map.camera().target.longitude, 1e-6);
        main.currentFragment.stopLineRefresh();
    }

    /** Types a code in the dialog of the menu's stop-code button and sends the editor action. */
    android.app.Dialog searchCode(MainActivity main, String code) {
        // Opens the stop-code dialog through the menu button with this id.
        main.findViewById(2131362176).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog with the field: a stop's predictions tip may have come over it
        android.app.Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> editText(d.getWindow().getDecorView()) != null).reduce((a, b) -> b).get();
        android.widget.EditText field = editText(dialog.getWindow().getDecorView());
        field.setText(code);
        // Sends the done action the keyboard would send, which submits the code.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so callers can check whether it closed.
        return dialog;
    }

    private static android.widget.EditText editText(android.view.View v) {
        // A depth-first search that returns the first EditText in child order, or null when the
        // tree has none.
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText found = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aStopCodeShowsItsStopAnUnknownOneOrOfflineGivesItsToast() throws Exception {
        MainActivity main = launch(0, null);
        // The spaces around the code are expected to be ignored: the toast and the camera use
        // 1003.
        android.app.Dialog dialog = searchCode(main, " 1003 ");
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.stop_found) + "1003", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A found stop switches the map to mode 3 and moves the camera to the stop.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref_map_mode", -1));
        assertEquals(40.8440, map.camera().target.latitude, 1e-4);
        assertEquals(14.2560, map.camera().target.longitude, 1e-4);

        searchCode(main, "999999");
        assertEquals(main.getString(R.string.stop_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // With no active network the search is expected to fail with the no-network toast and keep
        // the dialog open.
        shadowOf((android.net.ConnectivityManager) main.getSystemService("connectivity")).setActiveNetworkInfo(null);
        dialog = searchCode(main, "1003");
        assertTrue("offline, the dialog stays open for another try", dialog.isShowing());
        assertEquals(main.getString(R.string.no_network), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
