/*
 * Robolectric tests of the news, settings, language, tutorial, credits and support screens, each
 * started directly with the intent the drawer would send. Before each test a local NewsFeedServer
 * starts and the JVM's default ProxySelector is pointed at it, so feed requests reach that server;
 * the time zone is set to UTC, and the default locale is saved because the language test can
 * change it; all three are restored afterwards. Started activities are checked through the intent
 * they pop, except in the language test, which builds the next screen from that intent. Feed loads
 * finish off the main thread, so waitFor keeps idling the main looper until the list shows the
 * expected rows.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.adapters.TabPagerAdapter;
import app.bus.ui.RssFeedFragment;
import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.activity.AdsActivity;
import it.velbenor.lab.citybusnapoli.activity.CreditsActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.NewsActivity;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsActivity;
import it.velbenor.lab.citybusnapoli.activity.SupportActivity;
import it.velbenor.lab.citybusnapoli.activity.TutorialActivity;
import maps.MapRenderer;
import news.NewsFeedServer;

/**
 * Issue 14: news feed, social tab, topic subscription, tutorial, settings, credits, support. The
 * screens are started with the intents MainActivity's drawer sends (its map cannot start yet).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSettingsJobsTest {
    /**
     * The one application whose default SharedPreferences every screen and assertion here reads
     * and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change feeds.feeds before a load or refresh to decide what the screen receives.
     */
    private NewsFeedServer feeds;
    private ProxySelector savedProxy;
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void startFeeds() throws Exception {
        // Started first, because the proxy installed just after comes from the running server.
        feeds = new NewsFeedServer().start();
        savedProxy = ProxySelector.getDefault();
        ProxySelector.setDefault(feeds.proxy());
        savedZone = TimeZone.getDefault();
        // Dates in the rows are formatted in UTC, so the expected text does not depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        savedLocale = Locale.getDefault();
    }

    @After
    public void stopFeeds() {
        // Restored so later tests in the same JVM get the real proxy, zone and locale; the server
        // stops last, after nothing points at it any more.
        ProxySelector.setDefault(savedProxy);
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
        feeds.stop();
    }

    // ---- Jobs ----

    @Test
    public void newsFeedLoadsRefreshesAndOpensItsLinks() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        RssFeedFragment tab = rssTab(news, 0);
        // Tab 0 is the feed served as "viabilita"; its two items must arrive before the rows are
        // read.
        waitFor(() -> tab.listView.getAdapter().getCount() == 2);
        assertEquals(View.GONE, tab.emptyView.getVisibility());
        assertFalse(tab.refreshLayout.isRefreshing());
        View row = tab.listView.getAdapter().getView(0, null, tab.listView);
        assertEquals("Via Toledo chiusa al traffico", text(row, R.id.news_row_title));
        // Trimmed because the subtitle comes from an HTML description and can carry surrounding
        // whitespace.
        assertEquals("Deviate le linee R2 e C16 fino alle 18.", text(row, R.id.news_row_subtitle).trim());
        assertEquals("Martedì, 15 Dicembre 08:30", text(row, R.id.news_row_date));
        // The first item has an image and the second has none, so the image view is shown in one
        // row and GONE in the other.
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_row_image).getVisibility());
        View second = tab.listView.getAdapter().getView(1, null, tab.listView);
        assertEquals(View.GONE, second.findViewById(R.id.news_row_image).getVisibility());

        // Inserted at index 0 with a null image; after the refresh it must be the first row, so
        // the list keeps the feed's order.
        feeds.feeds.get("viabilita").add(0, new NewsFeedServer.Item("Nuova fermata in piazza Garibaldi",
                "https://news.example/viabilita/3", "<p>Da luned&#236;.</p>", "Wed, 16 Dec 2026 07:00:00 +0000", null));
        // SwipeRefreshLayout has no public way to fire its listener without a gesture, so the
        // listener is read by reflection and called directly.
        refreshListener(tab.refreshLayout).onRefresh();
        waitFor(() -> tab.listView.getAdapter().getCount() == 3);
        assertEquals("Nuova fermata in piazza Garibaldi",
                text(tab.listView.getAdapter().getView(0, null, tab.listView), R.id.news_row_title));

        // After the insert, position 1 holds the item that used to be first, so its link ends in
        // "/1"; a null view is allowed here.
        tab.listView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/viabilita/1", opened.getDataString());
    }

    @Test
    public void socialTabLoadsThePagePluginForItsPage() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        ViewPager pager = news.findViewById(R.id.pager1);
        ((TabLayout) news.findViewById(R.id.tab__layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // fragments[1] is the social tab; its WebView needs JavaScript enabled.
        WebView web = ((TabPagerAdapter) pager.getAdapter()).fragments[1].getView().findViewById(R.id.facebookPage);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String html = shadowOf(web).getLastLoadData().data;
        // getLastLoadData returns the HTML passed to the WebView, which must embed the page plugin
        // URL with the page address URL-encoded and tabs=timeline.
        assertTrue(html, html.contains("https://www.facebook.com/plugins/page.php?href=https%3A%2F%2Fwww.facebook.com%2Fanm&tabs=timeline"));
    }

    @Test
    public void newsSwitchUnsubscribesAndSubscribesAndSettingsShowsTheChoice() {
        // Granted before start so the news screen offers unsubscribe straight away and shows no
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        assertTrue(menu(news).findItem(R.id.action_alertunsubscribe).isVisible());

        // performIdentifierAction runs the item as if the user chose it; reading notifiche_enabled
        // with a default of 1 makes a missing write fail.
        menu(news).performIdentifierAction(R.id.action_alertunsubscribe, 0);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.notifiche_enabled), 1));
        assertEquals(app.getString(R.string.toast_notifications_off), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(news).findItem(R.id.action_alertsubscribe).isVisible());

        // A new settings screen reads the stored choice, so its news switch must start off;
        // tapping it must then store 1 under generic_news_topic.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        SwitchCompat newsSwitch = settings.findViewById(R.id.settings_activity_notifications_news);
        assertFalse(newsSwitch.isChecked());
        newsSwitch.performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.generic_news_topic), 0));
        assertEquals(app.getString(R.string.toast_notifications_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialPagesAndDoneFlagThatTheStartReads() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        // Seven pages; two Next taps go from page 0 to 2, and Previous goes back to 1.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.tutorial_00), ((TextView) tutorial.findViewById(R.id.sectionTitle)).getText().toString());
        tutorial.findViewById(R.id.sectionNext).performClick();
        tutorial.findViewById(R.id.sectionNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        tutorial.findViewById(R.id.sectionPrevious).performClick();
        assertEquals(1, pager.getCurrentItem());
        VideoView video = tutorial.pagerAdapter.sectionTwo.getView().findViewById(R.id.sectionVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.tutorial1, shadowOf(video).getVideoURIString());

        // Back asks for confirmation; the positive button finishes the screen and stores
        // prefTutorial as true.
        tutorial.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vuoi uscire dal tutorial?", shadowOf(confirm).getMessage().toString());
        assertEquals("Uscire?", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tutorial.isFinishing());
        // MainActivity opens the tutorial while this key is false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.prefTutorial), false));

        // A second tutorial, started after the flag is set, must be finishing right after back.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsSwitchesListsAndCardsStoreWhatTheMapReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // Three switches are tapped; afterwards pref_traffic and pref_bubble_style must hold 1 and
        // pref_measure_system 0, and prefInt's -1 default fails on any key that was never written.
        settings.findViewById(R.id.settings_activity_service_notifications).performClick();
        assertFalse("a fresh install shows the bubble style the map reads (0)",
                ((SwitchCompat) settings.findViewById(R.id.settings_activity_notifications_tuscan)).isChecked());
        settings.findViewById(R.id.settings_activity_notifications_tuscan).performClick();
        settings.findViewById(R.id.settings_activity_notifications_others).performClick();
        assertEquals(1, prefInt(R.string.pref_traffic));
        assertEquals(1, prefInt(R.string.pref_bubble_style));
        assertEquals(0, prefInt(R.string.pref_measure_system));

        settings.findViewById(R.id.settings_activity_appinfo_option).performClick();
        // Choosing item 1 in the list dialog must store 4 under pref_map_type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(4, prefInt(R.string.pref_map_type));

        settings.findViewById(R.id.settings_activity_notifications_categories).performClick();
        // The intent must open the store page for this app's own package id.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settings_activity_locateon_option).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.settings_activity_units_option).performClick();
        assertEquals(CreditsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.settings_activity_darkmode_option).performClick();
        assertEquals("Privacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // After changes, back must return RESULT_OK; without any change it returns
        // RESULT_CANCELED, as settingsNewsSwitchWithoutPermissionStaysOffAndAsks shows.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // A fresh instance must show the stored values, which proves they were persisted and not
        // kept only in the views.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.settings_activity_service_notifications)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.settings_activity_notifications_tuscan)).isChecked());
    }

    /**
     * Issue 26, from the launcher (an Italian phone, robolectric.properties): Settings -> Lingua -> English, back to the
     * main screen, shows the English texts; Italiano brings the Italian ones back; the stored
     * favourites, consent and notification choice stay through both switches.
     */
    @Test
    public void languageChoiceShowsEnglishThenItalianAndKeepsTheStoredSettings() throws Exception {
        MapRenderer.install();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Consent 2 and topic 0 are committed before launch so the final assertions can show both
        // survive two language switches.
        prefs.edit().putInt("shared_pref_consent_value", 2).putInt("generic_news_topic", 0).commit();
        MainActivity main = Backends.mainFromLauncher();
        TransitDao.setPreferredLinea(main, TransitDao.getLineaByNome(main, "R2")); // as the map stores a shown line
        // Snapshot of the stored favourite lines after R2 is added, compared with the value after
        // both switches.
        String favourites = prefs.getString("pref_linee_preferite", null);

        // Choice 1 gives the English texts and choice 0 the Italian ones; each call returns a new
        // MainActivity that replaces the old one.
        main = chooseLanguage(main, 1, "Settings", "Language", "Map type", "Traffic on the map", "News notifications");
        assertShows(main, "News", "Points of sale", "Parking", "Report a bus", "Guide", "Settings",
                "Explore", "Nearby stops", "Routes", "Favourite stops", "Lines", "Stop code");
        // The search screen is opened from the restarted main screen, so its tab titles must
        // follow the chosen language too.
        assertShows(lineSearch(main), "Lines", "Stops", "Places", "Shops");

        main = chooseLanguage(main, 0, "Impostazioni", "Lingua", "Tipo di mappa", "Traffico sulla mappa", "Notifiche delle notizie");
        assertShows(main, "Notizie", "Punti vendita", "Parcheggi", "Segnala un bus", "Guida", "Impostazioni",
                "Esplora", "Fermate vicine", "Percorsi", "Fermate preferite", "Linee", "Codice della fermata");
        assertShows(lineSearch(main), "Linee", "Fermate", "Luoghi", "Negozi");
        assertEquals(favourites, prefs.getString("pref_linee_preferite", null));
        assertEquals(2, prefs.getInt("shared_pref_consent_value", 0));
        assertEquals(0, prefs.getInt("generic_news_topic", 1));
    }

    @Test
    public void creditsCardsOpenTheirPages() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, new Intent(app, CreditsActivity.class)).setup().get();
        int[] cards = {R.id.artistCard, R.id.creditsCard, R.id.aboutCard, R.id.privacyCard};
        int[] urls = {R.string.credits_artist_url, R.string.credits_url, R.string.credits_about_url, R.string.credits_privacy_url};
        for (int i = 0; i < cards.length; i++) {
            credits.findViewById(cards[i]).performClick();
            Intent opened = shadowOf(credits).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(app.getString(urls[i]), opened.getDataString());
        }
    }

    @Test
    public void supportButtonsDialMailAndOpenLinks() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, new Intent(app, SupportActivity.class)).setup().get();
        support.findViewById(R.id.support_call_rimborsi_ztl).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.enti_rimborsi_aree_di_traffico_limitato), dial.getDataString());
        support.findViewById(R.id.support_mail_info).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.custom_email_1), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Richiesta informazioni", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        support.findViewById(R.id.support_open_info).performClick();
        assertEquals(app.getString(R.string.info_url), shadowOf(support).getNextStartedActivity().getDataString());
    }

    // ---- Rules and error paths ----

    @Test
    public void unreachableFeedKeepsThePlaceholder() {
        // With this key gone the server has no feed for tab 0, so the load fails and the list
        // stays empty.
        feeds.feeds.remove("viabilita");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        RssFeedFragment tab = rssTab(news, 0);
        // Waits for the spinner to stop instead of a row count, since no row will ever arrive.
        waitFor(() -> !tab.refreshLayout.isRefreshing());
        assertEquals(0, tab.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
    }

    @Test
    public void topicDeepLinkSelectsItsTabAndBackGoesThroughTheAdScreen() {
        // The topics extra "eventi" must select tab 3 when the screen starts.
        Intent intent = new Intent(app, NewsActivity.class).putExtra("topics", "eventi");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        assertEquals(3, ((ViewPager) news.findViewById(R.id.pager1)).getCurrentItem());
        // Leaving the news screen goes through AdsActivity rather than straight back.
        news.onBackPressed();
        assertEquals(AdsActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribeWithoutPermissionAsksFirstAndSubscribesOnGrant() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        // The first start asks once and remembers that it asked.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.shared_pref_notifications_launch), false));
        // Clears the dialog from the first start, so the next latest dialog is the one the
        // subscribe action opens.
        ShadowAlertDialog.reset();
        assertTrue(menu(news).findItem(R.id.action_alertsubscribe).isVisible());
        menu(news).performIdentifierAction(R.id.action_alertsubscribe, 0);
        // The positive button of that dialog must request the permission with request code 321.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(321, shadowOf(news).getLastRequestedPermission().requestCode);
        // Granted before the result arrives, so a permission check made in
        // onRequestPermissionsResult agrees with PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        news.onRequestPermissionsResult(321, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.notifiche_enabled), 0));
        assertEquals(app.getString(R.string.toast_notifications_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialVideoErrorShowsItsStillAndPermissionPromptRequests321() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
        // The tutorial's first start shows the permission prompt; its positive button requests
        // code 321, as in the news screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(321, shadowOf(tutorial).getLastRequestedPermission().requestCode);
        tutorial.findViewById(R.id.sectionNext).performClick();
        TutorialActivity.TutorialSectionFragment page = tutorial.pagerAdapter.sectionTwo;
        // Calls the VideoView's error listener directly with no player, which must hide the video
        // and show the still built from R.drawable.tutorial1.
        shadowOf(page.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, page.videoView.getVisibility());
        assertEquals(View.VISIBLE, page.imageView.getVisibility());
        assertEquals(R.drawable.tutorial1, shadowOf(page.imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsNewsSwitchWithoutPermissionStaysOffAndAsks() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        SwitchCompat newsSwitch = settings.findViewById(R.id.settings_activity_notifications_news);
        // Without POST_NOTIFICATIONS the tap must leave the switch off and write no key at all,
        // which contains() checks.
        newsSwitch.performClick();
        assertFalse(newsSwitch.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(app.getString(R.string.generic_news_topic)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(321, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onBackPressed();
        // Nothing was stored, so back must return RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void supportMailWithNoMailAppShowsItsToast() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; none is registered here, so the screen must show its toast.
        shadowOf(app).checkActivities(true);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, new Intent(app, SupportActivity.class)).setup().get();
        support.findViewById(R.id.public_clickandride).performClick();
        assertEquals(app.getString(R.string.alert_gmail_not_found), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /**
     * The drawer's Settings row, the language list's choice, the recreated settings screen (which
     * must show the given texts and the stored news choice, off), back: the main screen restarts.
     */
    private static MainActivity chooseLanguage(MainActivity main, int choice, String... settingsTexts) {
        // Drawer item 8 is Settings; its intent is popped and used to build the settings screen,
        // so main can later receive a result for that same intent.
        main.navigationDrawer.selectItem(8);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        // This option opens the language list; choice is the row's index in it.
        settings.get().findViewById(R.id.settings_activity_contractinfo_option).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // Idled so the language change is applied before the texts are read.
        idle();
        assertShows(settings.get(), settingsTexts);
        assertFalse(((SwitchCompat) settings.get().findViewById(R.id.settings_activity_notifications_news)).isChecked());
        settings.get().onBackPressed();
        // Robolectric passes no results between activities, so settings' result code is handed to
        // main by hand, after which main must finish itself.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings.get()).getResultCode(), null);
        assertTrue(main.isFinishing());
        // The restart is a new instance built from the intent the old one started; the looper is
        // idled so its posted start-up work runs.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return restarted;
    }

    /** The map's line search button and the search screen it opens, on its favourites tab. */
    private static SearchActivity lineSearch(MainActivity main) {
        // The search screen is built from the intent the button started; the idle lets its tabs
        // settle.
        main.findViewById(R.id.fab_search_line).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Tab 0 means the screen found a favourite line, such as the R2 stored earlier in the
        // language test.
        assertEquals("the favourite line is read", 0, search.tabLayout.getSelectedTabPosition());
        return search;
    }

    /** Lays the screen out (so that the drawer's rows and the FAB menu's labels exist) and checks its texts. */
    private static void assertShows(Activity screen, String... expected) {
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 1080x1920 before its texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        java.util.List<String> shown = new java.util.ArrayList<>();
        collectTexts(root, shown);
        // On failure the message lists every text found, which shows what the screen had in the
        // other language.
        for (String text : expected) assertTrue(text + " in " + shown, shown.contains(text));
    }

    /**
     * Walks the view tree depth-first and gathers every TextView's text, hidden ones included, so
     * it checks that a text exists, not that it is visible.
     */
    private static void collectTexts(View view, java.util.List<String> shown) {
        if (view instanceof TextView) shown.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The News screen's menu, on its toolbar (the action bar). */
    private static android.view.Menu menu(NewsActivity news) {
        // Idles first so a menu rebuilt after the last action is up to date before its items are
        // read.
        idle();
        // The menu is read from the Toolbar that serves as the action bar.
        return ((androidx.appcompat.widget.Toolbar) news.findViewById(R.id.toolbar)).getMenu();
    }

    private int prefInt(int key) {
        // A -1 default never matches a stored value the tests expect, so an unwritten key fails.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(key), -1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RssFeedFragment rssTab(NewsActivity news, int index) {
        // Reads the adapter's fragments array; the assertNotNull fails early if the tab has no
        // view yet.
        ViewPager pager = news.findViewById(R.id.pager1);
        RssFeedFragment tab = (RssFeedFragment) ((TabPagerAdapter) pager.getAdapter()).fragments[index];
        assertNotNull(tab.listView);
        return tab;
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private field, reached by reflection since the class
        // gives no getter.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    /** Idles the main looper until the background feed load has delivered, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) {
        // Ten seconds in nanoseconds; the L suffix is needed because the value is beyond int
        // range.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idles before each check, so a load that has already been delivered passes without
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("feed did not load");
            try {
                // A short sleep gives the background load time to post its result before the next
                // idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
