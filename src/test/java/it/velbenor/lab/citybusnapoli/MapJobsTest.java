package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.bus.ui.MapFragment;
import app.repo.DatabaseHelper;
import it.lumilab.utils.HorizontalListView;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.DrawnMap;
import maps.DrawnMarker;
import maps.MapRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2-5 of the map screen (issue 12), each from the launcher with the map renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private DrawnMap map;

    /** Saves the map's startup mode, then starts the launcher and the main screen it opens. */
    private MainActivity launch(int mode, String modeData) throws Exception {
        MapRenderer renderer = MapRenderer.install();
        Backends.transit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_map_mode", mode).putString("pref_map_mode_data", modeData).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        Backends.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("the launcher starts the main screen", started[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        map = renderer.map();
        map.fireMapLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private long markersTitled(String prefix) {
        return map.markers().stream().filter(m -> m.title() != null && m.title().startsWith(prefix)).count();
    }

    @Test
    public void exploreShowsTheVisibleStopsClusteredAndAClusterTapZoomsIn() throws Exception {
        launch(2, null);
        map.fireCameraIdle();
        Backends.idleUntil(() -> !map.markers().isEmpty());
        assertTrue("the stops in the visible area are drawn clustered", markersTitled("C") > 0);
        map.tapMarker("C");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15f, map.camera().zoom, 0f);
    }

    /** Explore mode: the camera comes to rest, clusters are tapped until a stop shows, and a stop is tapped. */
    private String tapAStop(MainActivity main) throws Exception {
        map.fireCameraIdle();
        Backends.idleUntil(() -> !map.markers().isEmpty());
        for (int i = 0; i < 4 && markersTitled("{") == 0; i++) {
            map.tapMarker("C");
            shadowOf(Looper.getMainLooper()).idle();
            map.fireCameraIdle();
            Backends.idleUntil(() -> markersTitled("{") > 0);
        }
        DrawnMarker stop = map.markers().stream().filter(m -> m.title() != null && m.title().startsWith("{"))
                .findFirst().get();
        map.tapMarker(stop);
        shadowOf(Looper.getMainLooper()).idle();
        return new com.google.gson.Gson().fromJson(stop.title(), it.velbenor.lab.citybusnapoli.dao.Palina.class).getCodice();
    }

    @Test
    public void tappingAStopOpensItsPanelWithTheLinesPassing() throws Exception {
        MainActivity main = launch(2, null);
        MapFragment fragment = main.currentFragment;
        String code = tapAStop(main);
        HorizontalListView lines = fragment.binding.stopList;
        Backends.idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        assertTrue("the lines passing the stop " + code, lines.getAdapter().getCount() > 0);
    }

    @Test
    public void aStopsBubbleShowsItsArrivalPredictions() throws Exception {
        MainActivity main = launch(2, null);
        String code = tapAStop(main);
        Backends.idleUntil(() -> predictionRows(main, code) > 0);
        assertTrue("predictions for the stop are stored for this minute", predictionRows(main, code) > 0);
    }

    private static int predictionRows(MainActivity main, String code) {
        try (Cursor c = DatabaseHelper.getInstance(main).getReadableDatabase()
                .rawQuery("SELECT * FROM previsione WHERE codice = ?", new String[] {code})) {
            return c.getCount();
        }
    }

    @Test
    public void aLineFromTheStopsStripDrawsItsRoute() throws Exception {
        MainActivity main = launch(2, null);
        MapFragment fragment = main.currentFragment;
        String code = tapAStop(main);
        HorizontalListView lines = fragment.binding.stopList;
        Backends.idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        lines.performItemClick(null, 0, 0);
        Backends.idleUntil(() -> !map.polylines().isEmpty());
        assertFalse("the line's route is drawn", map.polylines().isEmpty());
    }
}
