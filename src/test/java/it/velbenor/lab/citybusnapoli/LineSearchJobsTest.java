/*
 * Robolectric tests of the line search screen. Each test runs the splash to MainActivity and may
 * store favourite lines through TransitDao. It then taps a map button that starts SearchActivity
 * and reads its tab pages, which are LineListFragments taken from TabsPagerAdapter.fragments. Page
 * 0 lists favourites with a LineAdapter. Each later page lists one class of lines grouped by
 * company with a CompanyLineAdapter, and the tab's tag is that class number. The tests drive the
 * search input, the keyboard action, row and card taps, the card menu and the speech button. They
 * then check either the MainActivity intent (ACTION_SEARCH with the line as JSON in QUERY) or the
 * toast shown.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.CompanyLineAdapter;
import app.adapters.LineAdapter;
import app.adapters.LineCardViewHolder;
import app.adapters.TabsPagerAdapter;
import app.bus.ui.LineListFragment;
import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import maps.MapRenderer;

/** Jobs of the line search screen (issue 13), from the launcher through the map's search button. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchJobsTest {

    /** Launcher run (bundled lines R1 R2 C16 140 N1 ALIB of class 1, F1 and the server's L1 of class 2), then the map. */
    private static MainActivity mainFromLauncher(String... favourites) throws Exception {
        // transit() resets the servers and forgets the database singleton, so each test starts
        // from bundled data plus the server's changes.
        Backends.transit();
        MapRenderer.install();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once the splash is finishing, it has queued the main screen's intent read below.
        Backends.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the map stores each line it shows as the most recent favourite
        for (String name : favourites) TransitDao.setPreferredLinea(main, TransitDao.getLineaByNome(main, name));
        return main;
    }

    /** The map's search button (RoutePanel's FAB, ViewActionListener 8) and the screen it opens. */
    private static SearchActivity openSearch(MainActivity main) {
        // The click must start SearchActivity, which is then built from that same intent and made
        // visible.
        main.findViewById(2131362171).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, sent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Started intents are kept in one record shared by the activities. Clearing it here means
        // openedOnMap later sees only starts made by the search screen.
        drain(main);
        return search;
    }

    private static LineListFragment page(SearchActivity search, int position) {
        ViewPager pager = search.findViewById(R.id.pager);
        // Pages are read from the adapter's fragment list by tab position, so a page can be
        // checked without its tab being selected.
        return (LineListFragment) ((TabsPagerAdapter) pager.getAdapter()).fragments.get(position);
    }

    private static void type(SearchActivity search, String text) {
        search.searchInput.setText(text);
        // The idle lets the input's filtering and tab choice run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent openedOnMap(Activity from) {
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertNotNull("a line is opened on the map", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, opened.getAction());
        return opened;
    }

    private static String lineName(Intent opened) {
        // The QUERY extra carries the whole line as JSON; Gson rebuilds a Linea only to read its
        // name.
        return new com.google.gson.Gson().fromJson(opened.getStringExtra(SearchManager.QUERY), Linea.class).getNome();
    }

    @Test
    public void linesByClassShowFavouritesFirstAndEachClassGroupedByCompany() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher("R1", "R2"));
        // The tests expect tabs for favourites and classes 1 to 3 even without lines. A tab for
        // class 4 or 5 appears only when that class has an active line, as the next two tests
        // check.
        assertEquals("no class 4 or 5 lines: four tabs", 4, search.tabLayout.getTabCount());
        assertEquals(0, search.tabLayout.getSelectedTabPosition());

        LineAdapter favourites = (LineAdapter) page(search, 0).recyclerView.getAdapter();
        assertEquals(Arrays.asList("R2", "R1"), names(favourites.lines));

        CompanyLineAdapter buses = (CompanyLineAdapter) page(search, 1).recyclerView.getAdapter();
        // one company node, expanded, followed by its six class-1 lines in line order
        assertEquals(7, buses.getItemCount());
        assertTrue(buses.getListItem(1) instanceof Linea);
        assertEquals("a tab with lines shows no empty text", View.GONE, page(search, 1).emptyViewLines.getVisibility());
        assertEquals(View.GONE, page(search, 1).emptyViewSearch.getVisibility());

        search.tabLayout.getTabAt(3).select(); // no class-3 line: only its own empty text
        shadowOf(Looper.getMainLooper()).idle();
        // On a class page without lines only emptyViewSearch shows; emptyViewLines is the
        // favourites page's empty text.
        assertEquals(View.VISIBLE, page(search, 3).emptyViewSearch.getVisibility());
        assertEquals(View.GONE, page(search, 3).emptyViewLines.getVisibility());
    }

    @Test
    public void aClassWithActiveLinesGetsItsTabAndAnInactiveOneDoesNot() throws Exception {
        MainActivity main = mainFromLauncher();
        android.database.sqlite.SQLiteDatabase db = app.repo.DatabaseHelper.getInstance(main).getWritableDatabase();
        // The SQL fixes azienda and tipo at 1. P1 is class 4 with stato 1, and X5 is class 5 with
        // stato 0. The screen is opened after the inserts so it reads both rows.
        db.execSQL("INSERT INTO linee_anm (nomeLinea, partenza, arrivo, tratta, azienda, classe, tipo, stato)"
                + " VALUES (?, ?, ?, ?, 1, ?, 1, ?)", new Object[] {"P1", "Molo", "Porto", "Molo - Porto", 4, 1});
        db.execSQL("INSERT INTO linee_anm (nomeLinea, partenza, arrivo, tratta, azienda, classe, tipo, stato)"
                + " VALUES (?, ?, ?, ?, 1, ?, 1, ?)", new Object[] {"X5", "Molo", "Porto", "Molo - Porto", 5, 0});
        SearchActivity search = openSearch(main);
        assertEquals(5, search.tabLayout.getTabCount());
        // The fifth tab's tag is the class it lists, 4; the inactive class-5 line adds no tab.
        assertEquals(4, search.tabLayout.getTabAt(4).getTag());
    }

    /** With class-5 lines and no class-4 line, the class-5 tab is at position 4: live search selects it. */
    @Test
    public void liveSearchSelectsTheClass5TabWhenThereIsNoClass4Tab() throws Exception {
        MainActivity main = mainFromLauncher();
        app.repo.DatabaseHelper.getInstance(main).getWritableDatabase().execSQL("INSERT INTO linee_anm (nomeLinea, partenza, arrivo, tratta, azienda, classe, tipo, stato)"
                + " VALUES (?, ?, ?, ?, 1, ?, 1, ?)", new Object[] {"X5", "Molo", "Porto", "Molo - Porto", 5, 1});
        SearchActivity search = openSearch(main);
        // "x5" matches only X5. With no class-4 tab, its class-5 tab sits at position 4 and live
        // search selects it.
        type(search, "x5");
        assertEquals(4, search.tabLayout.getSelectedTabPosition());
        assertEquals(5, search.tabLayout.getTabAt(4).getTag());
    }

    @Test
    public void withoutFavouritesTheFirstTabShowsItsEmptyTextAndTheStopsTabIsSelected() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher());
        // With no favourites, the screen opens on the first class tab instead of page 0.
        assertEquals(1, search.tabLayout.getSelectedTabPosition());
        LineListFragment lines = page(search, 0);
        assertEquals(0, lines.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lines.emptyViewLines.getVisibility());
    }

    @Test
    public void liveSearchFiltersTheTabsAndMovesToOneWithResults() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher("R1", "R2"));
        type(search, "f");
        // The input is upper-cased as it is typed.
        assertEquals("upper-cased", "F", search.searchInput.getText().toString());
        // no favourite and no class-1 line matches F; the class-2 tab has F1
        assertEquals(2, search.tabLayout.getSelectedTabPosition());
        CompanyLineAdapter metro = (CompanyLineAdapter) page(search, 2).recyclerView.getAdapter();
        assertEquals("F1", ((Linea) metro.getListItem(1)).getNome());

        type(search, "r");
        // the class-2 tab has no R line: the first tab whose class has one (the favourites page only
        // stands in when no class page has results); the favourites page lists its matches
        assertEquals(1, search.tabLayout.getSelectedTabPosition());
        // The favourites page is filtered too, even though its tab is not the one selected.
        assertEquals(Arrays.asList("R2", "R1"), names(((LineAdapter) page(search, 0).recyclerView.getAdapter()).lines));
    }

    @Test
    public void keyboardActionOpensAKnownLineOnTheMapAndNamesAnUnknownOne() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher());
        type(search, "c16");
        // IME_ACTION_SEARCH is the action the keyboard's search key sends. "c16" is upper-cased
        // and matches the stored line C16.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("C16", lineName(openedOnMap(search)));

        type(search, "zz9");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown name starts nothing. The toast appends ": " and the upper-cased text to
        // line_not_found.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.line_not_found) + ": ZZ9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingALineRowOpensItOnTheMap() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher());
        RecyclerView list = page(search, 1).recyclerView;
        // Exact 1080 by 1920 specs plus layout let the RecyclerView create holders. Position 1 is
        // the first line, after the company node at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        // The expected name is read from the adapter instead of being fixed, so it follows the
        // adapter's line order.
        Linea first = (Linea) ((CompanyLineAdapter) list.getAdapter()).getListItem(1);
        assertEquals(first.getNome(), lineName(openedOnMap(search)));
    }

    /** Job 3, the favourites cards: a line opened on the map joins them; its card opens it; its menu removes it for good. */
    @Test
    public void aLineOpenedOnTheMapBecomesAFavouriteWhoseCardOpensItAndWhoseMenuRemovesIt() throws Exception {
        MainActivity main = mainFromLauncher("R1");
        SearchActivity search = openSearch(main);
        type(search, "c16");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric only records the start. Handing the intent to the existing map by hand makes
        // it show C16, which stores C16 as the newest favourite.
        main.onNewIntent(openedOnMap(search)); // CLEAR_TOP hands the intent to the running map
        shadowOf(Looper.getMainLooper()).idle();

        search = openSearch(main);
        RecyclerView cards = page(search, 0).recyclerView;
        // C16, the newest favourite, comes before R1.
        assertEquals(Arrays.asList("C16", "R1"), names(((LineAdapter) cards.getAdapter()).lines));
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        LineCardViewHolder card = (LineCardViewHolder) cards.findViewHolderForAdapterPosition(0);
        card.itemView.performClick();
        assertEquals("C16", lineName(openedOnMap(search)));

        pickFromCardMenu(card, 0); // favorites_menu: remove
        // Only the card's own line is removed; R1 stays.
        assertEquals(Arrays.asList("R1"), names(((LineAdapter) cards.getAdapter()).lines));
        search = openSearch(main);
        // A new search screen rebuilds page 0 from stored data, so R1 alone here shows the removal
        // was kept.
        assertEquals("the removal is saved", Arrays.asList("R1"), names(((LineAdapter) page(search, 0).recyclerView.getAdapter()).lines));

        // The new screen has new views, so its list is measured and laid out again before a card
        // is taken.
        cards = page(search, 0).recyclerView;
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        pickFromCardMenu((LineCardViewHolder) cards.findViewHolderForAdapterPosition(0), 1); // remove all
        assertEquals(0, cards.getAdapter().getItemCount());
        // The stored list that TransitDao.getLinee reads is empty too, not only the adapter.
        assertTrue(TransitDao.getLinee(search).isEmpty());
    }

    /** Taps the card's edit icon and picks an item of the popup menu the app shows. */
    private static void pickFromCardMenu(LineCardViewHolder card, int item) {
        card.editIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the latest popup window on the application's shadow, so the menu the
        // app showed is found there.
        View shown = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView menu = firstList(shown);
        // The item index serves as the child index, the position and the id lookup. The menu's
        // rows therefore need to exist as children after the idle above.
        menu.performItemClick(menu.getChildAt(item), item, menu.getAdapter().getItemId(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static android.widget.ListView firstList(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = firstList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void spokenLineNameOpensTheLineByItsAlias() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher());
        Intent ask = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "speech.host";
        recogniser.activityInfo.name = "speech.host.Recognise";
        // Registers an activity that resolves the speech intent. With activity checking on, the
        // app then sees that a recogniser exists; the next test leaves this out and gets
        // speech_not_supported.
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(ask, recogniser);
        shadowOf(search.getApplication()).checkActivities(true);

        assertTrue(shadowOf(search).clickMenuItem(R.id.search_menu_speech_button));
        // The speech request is started for a result. receiveResult below answers that same
        // intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // Clears the record so that openedOnMap below sees only the line intents.
        drain(search);

        // Spoken text is matched by alias rather than by line name: "funicolare di Chiaia" opens
        // F1, and "metro linea I" opens L1.
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, spoken("funicolare di Chiaia"));
        assertEquals("F1", lineName(openedOnMap(search)));
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, spoken("metro linea I"));
        assertEquals("L1", lineName(openedOnMap(search)));

        // Text that matches no alias starts nothing. The toast appends the words in parentheses to
        // speech_not_understandable.
        shadowOf(search).receiveResult(asked.intent, Activity.RESULT_OK, spoken("banana"));
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.speech_not_understandable) + " (banana)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutARecogniserTheSpeechButtonSaysSo() throws Exception {
        SearchActivity search = openSearch(mainFromLauncher());
        // No resolver is registered here, so with checking on, the speech intent has no activity
        // to run.
        shadowOf(search.getApplication()).checkActivities(true);
        assertTrue(shadowOf(search).clickMenuItem(R.id.search_menu_speech_button));
        assertEquals(search.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }

    /** Forgets the screens started so far (the started-activity record is the application's). */
    private static void drain(Activity activity) {
        // The empty body is intended: each call removes one recorded intent until none remain.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    private static Intent spoken(String words) {
        // EXTRA_RESULTS holds the recogniser's candidate texts; here there is exactly one.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
    }

    private static ArrayList<String> names(ArrayList<?> lines) {
        ArrayList<String> out = new ArrayList<>();
        // Casts every element to Linea; an item of any other type throws ClassCastException.
        for (Object l : lines) out.add(((Linea) l).getNome());
        return out;
    }
}
