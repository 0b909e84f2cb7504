/*
 * Robolectric tests that drive the main screen the way the launcher opens it. Each test builds
 * SplashActivity, takes the intent it starts, and builds MainActivity from that intent with the
 * main looper idled. The default shared preferences carry state between these steps: returningUser
 * marks the first-start screens as done, and tests read the filter and consent values back from
 * the same store. Checks go through three places: the next started activity, the latest dialog
 * ShadowDialog reports, and the polylines in the map that the renderer installed before each test
 * recorded.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.ui.MapFragment;
import it.velbenor.lab.citybusnapoli.activity.AdsActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.MainDialogClickListener;
import it.velbenor.lab.citybusnapoli.activity.NewsActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import it.velbenor.lab.citybusnapoli.activity.TutorialActivity;
import maps.DrawnMap;
import maps.MapRenderer;
import search.SearchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11, jobs 3-8: the main screen as the launcher opens it, its drawer, back, intents and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Replaced before every test, so renderer.map() only ever holds what this test's screens drew.
     */
    private MapRenderer renderer;

    @Before
    public void backends() throws Exception {
        // The renderer and the transit backend are set up before any activity is built, since the
        // launcher and the map fragment use them during setup.
        renderer = MapRenderer.install();
        Backends.transit();
    }

    /**
     * The application's default preferences, the same store the activities read and write, so
     * values put here are seen by the screens under test.
     */
    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A returning user: the tutorial was seen and this version's notes were shown. */
    private static void returningUser() {
        // The version name itself is used as the key, so the release notes count as shown only for
        // the installed version.
        prefs().edit().putBoolean("pref_tutorial_done", true).putBoolean(versionName(), true).commit();
    }

    private static String versionName() {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // The empty-string prefix turns a null versionName into text instead of failing later
            // on a null key.
            return "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure to read the package info falls back to this fixed name, so the key stays
            // stable within a run.
            return "8.7.0";
        }
    }

    /** The launcher runs; returns the intent it starts MainActivity with, with the given extras. */
    private static Intent fromLauncher(Intent extras) throws Exception {
        // The extras intent is SplashActivity's own launch intent, so whatever it carries reaches
        // the launcher's logic.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
        // A one-element array because a lambda cannot assign a local variable; the condition both
        // stores and tests the intent, so the last one seen is kept.
        Intent[] started = new Intent[1];
        Backends.idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("the launcher starts the main screen", started[0]);
        return started[0];
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted during setup, such as fragment and map callbacks, before any test
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainActivity mainFromLauncher() throws Exception {
        return main(fromLauncher(new Intent()));
    }

    private static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so each call gives the next started activity
        // and null once none are left; tests rely on this to prove nothing else was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Job 3: toolbar, map in its container, the drawer's rows and version; a row opens its screen; Settings OK restarts. */
    @Test
    public void mainScreenDrawerRowsOpenWhatTheySayAndSettingsRestarts() throws Exception {
        // Without this, the first start would open the tutorial or the release notes instead of
        // leaving the screen idle.
        returningUser();
        MainActivity main = mainFromLauncher();
        assertTrue(main.getSupportActionBar() != null && main.toolbar.getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
        assertNotNull(renderer.map());
        View drawer = main.navigationDrawer.getView();
        RecyclerView rows = drawer.findViewById(R.id.drawerList);
        // The adapter holds row 0 plus the eight rows the loop below selects.
        assertEquals(9, rows.getAdapter().getItemCount()); // R.bool.buy_ticket: the long menu
        // Only the prefix is compared: the name plus four characters for " (v.". For a name of
        // length 3 that is substring(0, 7).
        assertEquals(versionName() + " (v.", ((TextView) drawer.findViewById(R.id.vname)).getText().toString()
                .substring(0, versionName().length() + 4));

        // Parallel arrays: labels only name the row in the failure message, and opens gives the
        // simple class name expected for row i + 1, with null for the row that shows a dialog
        // instead.
        String[] labels = {"drawer_section_parking", "drawer_section_payment", "drawer_section_my_tickets",
                "drawer_section_buy_ticket", "drawer_section_buy_ticket_versamobile",
                "drawer_section_buy_ticket_versamobile_viavai", "about_app", "drawer_section_info"};
        String[] opens = {"NewsActivity", null, "AlibusActivity", "PointOfSalesActivity",
                "ParkingsActivity", "ReportBusActivity", "TutorialActivity", "SettingsActivity"};
        for (int i = 0; i < labels.length; i++) {
            // Rows start at 1 because row 0 is not part of this check.
            main.navigationDrawer.selectItem(i + 1);
            Intent opened = nextStarted(main);
            if (opens[i] == null) { // the partner app is not installed: its dialog, whose button opens the store
                assertNull(opened);
                // This is a framework AlertDialog, not the appcompat one imported above, so it is
                // cast to android.app.AlertDialog.
                android.app.AlertDialog partner = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(main.getString(R.string.citymap_napoli_msg), shadowOf(partner).getTitle().toString());
                // Its positive button starts a store intent rather than an activity of the app;
                // after the check, continue skips the class-name assertion.
                partner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(nextStarted(main).getData().toString().startsWith("market://details?id="));
                continue;
            }
            // Matching on "." plus the simple name accepts the activity from any package without
            // matching a longer name that merely ends the same way.
            assertTrue(labels[i] + " opens " + opens[i], opened.getComponent().getClassName().endsWith("." + opens[i]));
        }
        // Settings (last row) answers OK: the screen restarts with its own intent
        Intent launch = main.getIntent();
        // Delivers RESULT_OK as though the settings screen opened from the last row had returned.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        // The restart starts the same intent the screen was launched with, not a new one.
        assertEquals(launch, nextStarted(main));
    }

    /** Job 4: back leaves directions mode, then closes the drawer, then leaves through AdsActivity. */
    @Test
    public void backLeavesDirectionsThenClosesDrawerThenLeavesThroughAds() throws Exception {
        returningUser();
        MainActivity main = mainFromLauncher();
        // Opening the search panel puts the fragment in indications mode 1, which the first back
        // press must undo before anything else.
        main.currentFragment.openSearchPanel();
        assertEquals(Integer.valueOf(1), main.currentFragment.indicationsMode);
        main.onBackPressed();
        assertEquals(Integer.valueOf(0), main.currentFragment.indicationsMode);
        assertFalse(main.isFinishing());

        // Opened without animation so isDrawerOpen is already true on the next line.
        main.navigationDrawer.getDrawerLayout().openDrawer(androidx.core.view.GravityCompat.START, false);
        assertTrue(main.navigationDrawer.isDrawerOpen());
        main.onBackPressed(); // the drawer starts closing (its slide does not run here): nothing leaves
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());
        // Both calls are needed so the drawer ends fully closed; otherwise the next back press
        // would count as closing the drawer again instead of leaving the screen.
        main.navigationDrawer.getDrawerLayout().closeDrawers(); // as its slide ends
        main.navigationDrawer.getDrawerLayout().closeDrawer(androidx.core.view.GravityCompat.START, false);

        // With no panel and no drawer open, back leaves: it starts AdsActivity and finishes the
        // main screen.
        main.onBackPressed();
        assertEquals(AdsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static Intent search(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH);
        // An explicit component, so Robolectric can build MainActivity straight from this search
        // intent.
        search.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        search.putExtra(SearchManager.QUERY, query);
        return search;
    }

    /** Job 5: a search for a line name shows that line on the map. */
    @Test
    public void searchByLineNameShowsTheLineOnTheMap() throws Exception {
        returningUser();
        // The launcher is run only for its side effect of loading the bundled lines; its intent is
        // discarded.
        fromLauncher(new Intent()); // the bundled lines are loaded
        // The query has spaces and lower case, and the stored value is still expected to name "R2"
        // exactly.
        MainActivity main = main(search(" r2 "));
        Backends.idleUntil(() -> !renderer.map().polylines().isEmpty());
        // Filter type 5 is what a line found by name leaves in preferences.
        assertEquals(5, prefs().getInt(main.getString(R.string.shared_pref_filter_type), 0));
        assertTrue(prefs().getString(main.getString(R.string.shared_pref_filter_value), "").contains("\"R2\""));
        assertFalse(renderer.map().polylines().isEmpty());
    }

    /** Drawer row 3, the Alibus page: its show-the-line button draws the ALIB line on the main map. */
    @Test
    public void alibusPageShowsItsLineOnTheMainMap() throws Exception {
        // No returningUser call here; Backends.mainFromLauncher prepares the screen on its own.
        MainActivity main = Backends.mainFromLauncher();
        it.velbenor.lab.citybusnapoli.activity.AlibusActivity alibus = Backends.alibusFromDrawer(main);
        alibus.findViewById(R.id.donate_button).performClick();
        // The intent the Alibus page started is handed straight to onNewIntent, the way the
        // running main screen would receive it.
        main.onNewIntent(nextStarted(alibus));
        Backends.idleUntil(() -> !renderer.map().polylines().isEmpty());
        assertTrue(prefs().getString(main.getString(R.string.shared_pref_filter_value), "").contains("\"ALIB\""));
        // LatLng equality compares the coordinates exactly, so the route must contain this exact
        // point.
        assertTrue("the route reaches the airport", renderer.map().polylines().get(0).points()
                .contains(new com.google.android.gms.maps.model.LatLng(40.8836, 14.2868)));
    }

    /** Job 5 from the toolbar: "140" typed in the main screen's search box and submitted reaches the screen and draws the line. */
    @Test
    @Config(shadows = SearchService.class)
    public void toolbarSearchBoxSubmitsTheLineToTheMainScreen() throws Exception {
        returningUser();
        MainActivity main = mainFromLauncher();
        ((androidx.appcompat.widget.SearchView) main.toolbar.findViewById(R.id.action_search)).setQuery("140", true);
        Intent submitted = nextStarted(main);
        assertNotNull("the search box submits to the searchable screen", submitted);
        assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
        assertEquals(MainActivity.class.getName(), submitted.getComponent().getClassName());
        main.onNewIntent(submitted); // singleTop: the running main screen takes it
        Backends.idleUntil(() -> !renderer.map().polylines().isEmpty());
        assertTrue(prefs().getString(main.getString(R.string.shared_pref_filter_value), "").contains("\"140\""));
    }

    /** Job 5, error paths: an unknown name changes nothing; a line JSON no longer in service gives its toast. */
    @Test
    public void unknownLineNameIsIgnoredAndACeasedLineGivesItsToast() throws Exception {
        returningUser();
        fromLauncher(new Intent());
        // Toasts accumulate across the run, so a baseline count is taken to show the unknown name
        // adds none.
        int toasts = ShadowToast.shownToastCount();
        MainActivity main = main(search("ZZ9"));
        // 0 is the default of getInt, so this proves no filter type was written.
        assertEquals(0, prefs().getInt(main.getString(R.string.shared_pref_filter_type), 0));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The query is a JSON line object rather than a name; the test expects this one to be
        // treated as out of service.
        main(search("{\"nome\":\"X9\",\"azienda\":1,\"classe\":1,\"tipo\":1,\"stato\":1}"));
        assertEquals("X9 non è più attiva", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt(main.getString(R.string.shared_pref_filter_type), 0));
    }

    /** Job 6: a notification's topic opens News, its body and title show a message dialog. */
    @Test
    public void notificationTopicOpensNewsAndBodyShowsItsMessage() throws Exception {
        returningUser();
        // The launcher's own intent is reused, with the notification fields added as extras.
        Intent toMain = fromLauncher(new Intent());
        toMain.putExtra("topics", "viabilita").putExtra("title", "Sciopero").putExtra("body", "Linee ferme");
        MainActivity main = main(toMain);
        // News is started and the message dialog is shown by the same launch, so both are checked
        // from one main screen.
        assertEquals(NewsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNotNull(shown.findViewById(android.R.id.message));
        assertEquals("Linee ferme", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    /** Job 6: EXTRA_FIND_ROUTE opens the search panel. */
    @Test
    public void findRouteExtraOpensTheSearchPanel() throws Exception {
        returningUser();
        Intent toMain = fromLauncher(new Intent());
        toMain.putExtra("EXTRA_FIND_ROUTE", true);
        MainActivity main = main(toMain);
        // The extra leads to the same indications mode 1 that openSearchPanel sets.
        assertEquals(Integer.valueOf(1), main.currentFragment.indicationsMode);
    }

    /** Job 6: the splash's url extra opens the link. */
    @Test
    public void splashUrlExtraOpensTheLink() throws Exception {
        Intent link = new Intent();
        link.putExtra("url", "https://www.example.org/avviso");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // One idle is enough here: the splash is expected to open the link, not the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.org/avviso", opened.getDataString());
    }

    /** Job 7: the first start shows the tutorial; later starts show this version's notes once. */
    @Test
    public void firstStartShowsTutorialThenReleaseNotesOncePerVersion() throws Exception {
        // No returningUser, so the tutorial flag is missing and the first start goes to
        // TutorialActivity.
        Intent toMain = fromLauncher(new Intent());
        MainActivity first = main(toMain);
        assertEquals(TutorialActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        prefs().edit().putBoolean("pref_tutorial_done", true).commit();
        // The same launch intent is used again, with only the tutorial marked as done.
        MainActivity second = main(toMain);
        assertNull(nextStarted(second));
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        assertEquals("Novità della versione " + versionName(), ((TextView) notes.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Showing the notes stores true under the version key, which is what stops them the next
        // time.
        assertTrue(prefs().getBoolean(versionName(), false));

        // Clears the latest dialog, so a null afterwards proves the third start showed none.
        ShadowDialog.reset();
        main(toMain);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Job 8: the collect dialog's buttons: OK writes to the beta testers, skip stores its value; the store link. */
    @Test
    public void collectDialogButtonsAndTheStoreLink() throws Exception {
        returningUser();
        // The consent value is written under the literal key, and later read under
        // R.string.shared_pref_consent_value, so the test assumes the two keys match.
        prefs().edit().putInt("shared_pref_consent_value", 1).commit();
        MainActivity main = mainFromLauncher();
        AlertDialog collect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(collect.isShowing());

        collect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = nextStarted(main);
        // The positive button starts a mail intent aimed at a fixed package, and its first
        // EXTRA_EMAIL recipient is checked.
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("beta@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Clicking a button dismissed the dialog, so it is shown again before the neutral button
        // can be clicked.
        collect.show();
        collect.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int stored = prefs().getInt(main.getString(R.string.shared_pref_consent_value), -1);
        // The stored value is the integer resource divided by two with integer division; a
        // resource of 5 would store 2.
        assertEquals(main.getResources().getInteger(0x7f0b0005) / 2, stored);
        ShadowDialog.reset();
        // A fresh launch after the skip reads that stored value and shows no collect dialog.
        mainFromLauncher(); // after Salta the next start shows no collect dialog
        assertNull(ShadowDialog.getLatestDialog());

        // The listener is built directly with 0, outside any dialog, to check that its positive
        // branch starts the store intent.
        new MainDialogClickListener(main, 0).onClick(collect, DialogInterface.BUTTON_POSITIVE);
        assertTrue(nextStarted(main).getDataString().startsWith("market://details?id="));
    }
}
