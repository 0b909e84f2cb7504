/*
 * Robolectric tests of trip directions on the map screen. openSearchPanel installs the map
 * renderer, points the app at the transit and directions servers, and runs the splash until it
 * starts MainActivity. It then fires the map's loaded event and opens the route panel, filling the
 * map, main and panel fields, so every test must call it first. search() types origin and
 * destination and taps go. The tests wait for the panel's pager or recycler to fill, then read the
 * recorded markers and polylines and the current line stored in preferences.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import java.util.stream.Collectors;

import app.route.ui.RoutePanel;
import app.util2.AppUtils;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import maps.DrawnMap;
import maps.DrawnPolyline;
import maps.MapRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8 of the map screen (issue 12), directions, from the launcher with the directions stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsJobsTest {
    private DrawnMap map;
    private MainActivity main;
    private RoutePanel panel;

    /** Starts the launcher and the main screen it opens, then opens the search panel from its menu button. */
    private void openSearchPanel() throws Exception {
        // Installed before MainActivity is built, so the map the screen creates is the one
        // renderer.map() returns.
        MapRenderer renderer = MapRenderer.install();
        Backends.transit();
        Backends.directions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // Keeps the polled intent in started[0], because polling removes it from the record.
        Backends.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        map = renderer.map();
        // Delivers the map-loaded event before the panel is used, so the screen's handling of that
        // event has run.
        map.fireMapLoaded();
        // The panel is taken from the current fragment; the FAB click below shows it.
        panel = main.currentFragment.routePanel;
        main.findViewById(R.id.fab_route).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types origin and destination in the search panel and taps its search button. */
    private void search(String origin, String destination) {
        panel.originInput.setText(origin);
        panel.destinationInput.setText(destination);
        main.findViewById(R.id.image_search_go).performClick();
    }

    private String stepLine(int page) {
        // Reads the line label of the step view at the given pager page; views are held by page
        // index, so page 0 is the first step.
        return ((TextView) panel.pagerAdapter.views.get(page).findViewById(R.id.text_step_line)).getText().toString();
    }

    private LatLng marker(String title) {
        // Position of the first marker with this title. get() throws NoSuchElementException when
        // no marker has it, which fails the test.
        return map.markers().stream().filter(m -> title.equals(m.title())).findFirst().get().position();
    }

    @Test
    public void aTypedOriginAndDestinationShowTheStepsWithTheirMarkersPolylineAndLine() throws Exception {
        openSearchPanel();
        search("Piazza Bovio", "mergellina");
        // Waits until the route answer has filled the step pager.
        Backends.idleUntil(() -> panel.pager.getAdapter() != null && panel.pager.getAdapter().getCount() > 0);
        assertEquals("a change at Piazza Vanvitelli: two steps", 2, panel.pager.getAdapter().getCount());
        assertEquals("R1", stepLine(0));
        assertEquals("C16", stepLine(1));

        // Page 1 is the C16 step. After the idle, its start marker P, its end marker A and its
        // step polyline are drawn.
        panel.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(40.8430, 14.2290), marker("P"));
        assertEquals(new LatLng(40.8300, 14.2160), marker("A"));
        // The step's own path is told apart from other drawn polylines by its z-index of 0.8.
        List<DrawnPolyline> step = map.polylines().stream().filter(p -> p.zIndex() == 0.8f).collect(Collectors.toList());
        assertEquals(1, step.size());
        assertEquals("the step's path through its 4 stops", 4, step.get(0).points().size());
        // The line's route comes from a later request, so the test waits for a second polyline.
        Backends.idleUntil(() -> map.polylines().size() > 1);
        Linea current = (Linea) AppUtils.getPrefObject(main, main.getString(R.string.pref_key_current_line), Linea.class);
        assertEquals("the transit step's line is shown", "C16", current.getNome());
        assertTrue("the line's route is drawn", map.polylines().size() > 1);

        // Reopening the panel fills the origin field's suggestions from the search history. Both
        // places appear with the case they were typed in; their order is not fixed, hence the set
        // comparison.
        main.findViewById(R.id.fab_route).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListAdapter history = panel.originInput.getAdapter();
        assertEquals("the typed places are offered again", 2, history.getCount());
        assertEquals(java.util.Set.of("Piazza Bovio", "mergellina"), java.util.Set.of(history.getItem(0), history.getItem(1)));
    }

    @Test
    public void severalRoutesAreOfferedAndThePickedOneIsShown() throws Exception {
        openSearchPanel();
        search("Piazza Bovio", "Piazza Municipio");
        // When two routes join the places, the panel shows a list of choices rather than steps.
        Backends.idleUntil(() -> panel.recycler.getAdapter() != null);
        assertEquals("R1 and R2 both join them", 2, panel.recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, panel.toCard.getVisibility());
        // RecyclerView creates view holders only in layout, and layout does not happen unprompted
        // here. Without measure and layout, findViewHolderForAdapterPosition would return null.
        panel.recycler.measure(0, 0);
        panel.recycler.layout(0, 0, 1080, 1920);
        // Position 1 is the second route, R2.
        panel.recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.stopCard.getVisibility());
        assertEquals(1, panel.pager.getAdapter().getCount());
        assertEquals("R2", stepLine(0));
        assertEquals("the one step is drawn without a swipe", new LatLng(40.8440, 14.2560), marker("P"));
        assertEquals(new LatLng(40.8395, 14.2525), marker("A"));
        Linea current = (Linea) AppUtils.getPrefObject(main, main.getString(R.string.pref_key_current_line), Linea.class);
        assertEquals("the step's line is shown", "R2", current.getNome());
    }

    @Test
    public void noRouteGivesItsToastAndABlankOriginAsksNothing() throws Exception {
        openSearchPanel();
        // An origin of only spaces counts as blank.
        search("   ", "Mergellina");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no request: the form stays", View.VISIBLE, panel.searchForm.getVisibility());
        assertEquals(View.GONE, panel.progress.getVisibility());
        // A blank origin also adds nothing to the search history.
        assertTrue(AppUtils.getPrefStringSet(main, main.getString(R.string.pref_search_history)).isEmpty());

        search("Stazione Centrale", "Mergellina");
        String noRoute = main.getString(R.string.no_route_found);
        // The no-route answer arrives on another thread, so the test waits for its toast.
        Backends.idleUntil(() -> noRoute.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noRoute, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.progress.getVisibility());
    }
}
