/*
 * A Robolectric test that follows the launcher into MainActivity and reads back how the map
 * fragment set up its map. The renderer and transit backend are installed first. The stored map
 * type and traffic values are then written so the fragment reads them during setup.
 * SplashActivity's next started intent builds MainActivity, and after idling the main looper the
 * DrawnMap holds the type, traffic flag, camera moves and UI settings that are checked.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.preference.PreferenceManager;

import app.bus.ui.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.DrawnMap;
import maps.MapRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 of the map screen: from the launcher, MainActivity's map fragment gets its map and sets it up. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMapTest {
    @Test
    public void mainScreenGetsItsMapFromTheLauncher() throws Exception {
        MapRenderer renderer = MapRenderer.install();
        Backends.transit();
        // Satellite map with traffic, as the settings screen stores them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_map_type", 2).putInt("pref_traffic", 1).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The lambda stores each intent it sees in the one-element array, since a lambda cannot
        // assign the local itself.
        Backends.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("the launcher starts the main screen", started[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawnMap map = renderer.map();
        assertEquals(2, map.mapType());
        assertTrue(map.trafficEnabled());
        // The first recorded camera move carries the start position as args[0] and the zoom as
        // args[1].
        LatLng start = (LatLng) map.cameraMoves().get(0).args[0];
        assertEquals(new LatLng(40.8518, 14.2681), start);
        assertEquals(13f, (Float) map.cameraMoves().get(0).args[1], 0f);
        // uiSetting returns the last value the fragment set for that UI option, here the compass.
        assertEquals(Boolean.FALSE, map.uiSetting("CompassEnabled"));
        MapFragment fragment = main.currentFragment;
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.fab_menu).getVisibility());
    }
}
