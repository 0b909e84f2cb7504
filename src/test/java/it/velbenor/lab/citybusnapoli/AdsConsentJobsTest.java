/*
 * Robolectric tests that drive real activities and check ad creation and consent handling through
 * the app's shared state. app.adsManager holds the ad objects a screen created, default
 * SharedPreferences hold the consent value and visit counters, and the consent SDK's callback is
 * wrapped so that saved US-privacy data is also recorded in received. Each test builds screens,
 * then idles the main looper so that posted loads, dialog clicks and callbacks finish before it
 * asserts. BaseAd.testFill decides whether ad loads succeed; setUp and resetConsent restore the
 * static state the tests change.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.events.EventPersister;
import com.inmobi.cmp.ChoiceCmp;
import com.inmobi.cmp.ChoiceCmpCallback;
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents;
import com.inmobi.cmp.core.model.mspa.USRegulationData;
import com.inmobi.cmp.model.ChoiceError;
import shared.CmpState;
import v4.MspaBanner;
import v4.MspaConfig;
import v4.MspaItem;
import v4.MspaSection;

import app.controller.AdController;
import it.velbenor.lab.citybusnapoli.activity.AdsActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.MapRenderer;
import com.ogury.ad.internal.BaseAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 18: the exit interstitial, the main-screen and search-screen ads, the consent card. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentJobsTest {
    private GiraApplication app;
    /** What the consent SDK handed the app's callback from the US-privacy screen. */
    private final List<USRegulationData> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = (GiraApplication) RuntimeEnvironment.getApplication();
        // Cleared so each test's screens create a fresh AdController, and ads from earlier tests
        // cannot satisfy the checks.
        app.adsManager = null;
        // Ads do not fill unless a test turns this on.
        BaseAd.testFill = false;
        ChoiceCmp.setCallback(new ChoiceCmpCallback() {
            // Records the data before forwarding, so tests can read what the SDK handed over while
            // the app still stores its consent.
            @Override public void onReceiveUSRegulationsConsent(USRegulationData data) { received.add(data); app.onReceiveUSRegulationsConsent(data); }
            @Override public void onCmpError(ChoiceError error) { app.onCmpError(error); }
            @Override public void onGoogleBasicConsentChange(GoogleBasicConsents consents) { app.onGoogleBasicConsentChange(consents); }
        });
    }

    /** The consent SDK's state is static: later tests get no US sections and the app's own callback. */
    @After
    public void resetConsent() {
        CmpState.setMspaConfig(new MspaConfig(null));
        CmpState.setEnabled(false);
        EventPersister.INSTANCE.setEnabled(false);
        EventPersister.consentRegion = null;
        // Puts the app itself back as the callback, dropping the recording wrapper set in setUp.
        ChoiceCmp.setCallback(app);
    }

    private void putInt(String key, int value) {
        // commit() writes before returning, so the screen built next reads the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, value).commit();
    }

    private MainActivity mainScreen() throws Exception {
        Backends.transit();
        MapRenderer.install();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefTutorial), true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("EXTRA_FROM_SPLASH", true)).setup().get();
        // Runs the main-looper work queued during setup, such as ad load results, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Job 1: back on the main screen opens AdsActivity; each tier's load error (the ad stand-in never fills) falls to the next, the last closes it. */
    @Test
    public void backFromMainScreenRunsTheInterstitialCascadeAndCloses() throws Exception {
        MainActivity main = mainScreen();
        main.onBackPressed();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Only create() runs, so the high tier's load has started but none of its callbacks have
        // run until the looper idles.
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, started).create().get();
        AdController holder = app.adsManager;
        assertNotNull(holder.highInterstitial);
        assertFalse("waits for the high tier's load", ads.isFinishing());
        // A single idle is enough for all three tiers to settle before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(holder.medInterstitial);
        assertNotNull(holder.lowInterstitial);
        assertTrue("the low tier's error closes the screen", ads.isFinishing());
    }

    /** Job 1, loaded path: when the high tier fills it is shown, and its closing closes the screen as its listener says. */
    @Test
    public void filledHighInterstitialIsShownAndItsCloseEndsTheScreen() throws Exception {
        BaseAd.testFill = true;
        MainActivity main = mainScreen();
        main.onBackPressed();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        assertFalse(ads.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the shown ad's close ends the screen", ads.isFinishing());
        // After being shown and closed, the high interstitial no longer reports loaded.
        assertFalse(app.adsManager.highInterstitial.isLoaded());
    }

    /** Job 2: with consent at the consent version the main screen creates its ads on the one holder; without, none. */
    @Test
    public void mainScreenCreatesItsAdsOnlyWithConsent() throws Exception {
        mainScreen();
        // No consent value is stored at this point, so no main-screen ads are created.
        assertNull(app.adsManager.progressInterstitial);
        assertNull(app.adsManager.footerThumbnail);

        // Reset so the second launch builds a new holder instead of reusing the first.
        app.adsManager = null;
        // The consent version is what an accepted consent stores (see the US-path tests); a
        // refusal stores 0.
        putInt(app.getString(R.string.shared_pref_consent_value), app.getResources().getInteger(R.integer.oguryCmpVersion));
        BaseAd.testFill = true;
        mainScreen();
        AdController holder = app.adsManager;
        assertTrue("the footer thumbnail loads when filled", holder.footerThumbnail.isLoaded());
        assertNotNull(holder.progressInterstitial);
        assertNotNull(holder.mapRedirectInterstitial);
        assertNotNull(holder.inAppInterstitial);
        assertNotNull(holder.footerThumbnail);
    }

    /** Job 3: after enough screen visits and not yet today, the search screen creates its thumbnail; once shown today, not. */
    @Test
    public void searchScreenThumbnailAfterVisitsAndOncePerDay() throws Exception {
        Backends.transit();
        Intent search = new Intent(app, SearchActivity.class);
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        // With no visit count stored, the boundary is not reached.
        assertNull("too few visits", app.adsManager.thumbnailAd);

        // Exactly the boundary count is enough, as the step with the shown day cleared proves.
        putInt(app.getString(R.string.pref_activity_index), app.getResources().getInteger(R.integer.reachable_activities_ad_boundary));
        putInt("OguryThumbnailAdShownDay", Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR));
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        assertNull("already shown today", app.adsManager.thumbnailAd);

        // -1 matches no day of year, which runs from 1, so the thumbnail is allowed again.
        putInt("OguryThumbnailAdShownDay", -1);
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        assertNotNull(app.adsManager.thumbnailAd);
        assertNotNull(app.adsManager.i_feed1);
        shadowOf(Looper.getMainLooper()).idle(); // the load error leaves the day unset
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("OguryThumbnailAdShownDay", 0));

        BaseAd.testFill = true; // filled: loaded, shown, and its impression stores today
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR),
                PreferenceManager.getDefaultSharedPreferences(app).getInt("OguryThumbnailAdShownDay", 0));
    }

    /** Job 4: the consent card in Settings reopens the consent screen through the consent SDK. */
    @Test
    public void settingsConsentCardReopensTheConsentScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // Clicking settings_activity_darkmode_option opens the consent dialog, which shows once
        // the looper idles.
        settings.findViewById(R.id.settings_activity_darkmode_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowAlertDialog keeps the last AlertDialog built, which is how the test finds the
        // dialog without a view reference.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    /** Job 4: accepting on the consent screen (Settings card) enables the main-screen ads on the next start; rejecting turns them off again. */
    @Test
    public void consentAnswerDecidesTheMainScreenAdsOnTheNextStart() throws Exception {
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        mainScreen();
        assertNotNull(app.adsManager.progressInterstitial);
        assertNotNull(app.adsManager.footerThumbnail);

        // The holder is reset so the second launch is judged on its own, after the negative answer
        // has overwritten the stored value.
        app.adsManager = null;
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        mainScreen();
        assertNull(app.adsManager.progressInterstitial);
        assertNull(app.adsManager.footerThumbnail);
    }

    private void answerConsent(int button) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.settings_activity_darkmode_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3's counter: the search thumbnail's visit count is the launcher's count of app starts. */
    @Test
    public void searchThumbnailLoadsFromTheThirdAppStart() throws Exception {
        Backends.transit();
        Intent search = new Intent(app, SearchActivity.class);
        // Each pass starts the app through SplashActivity, which counts a start, then opens
        // search; only the third pass may create the thumbnail, and app.adsManager is not reset
        // between passes.
        for (int start = 1; start <= 3; start++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Robolectric.buildActivity(SearchActivity.class, search).setup();
            assertEquals(start == 3, app.adsManager.thumbnailAd != null);
        }
    }

    /** The portal's US-privacy configuration: sections 1-4 (3 off), section 5 with items 7 and 8, section 6. */
    private static void usSections() {
        List<MspaSection> sections = new ArrayList<>();
        for (int id = 1; id <= 6; id++) {
            List<MspaItem> items = id != 5 ? null : Arrays.asList(new MspaItem(7, "Item 7", true, null), new MspaItem(8, "Item 8", true, null));
            // Section 3 starts off; each banner reads "Section <id>", the text the row labels
            // show.
            sections.add(new MspaSection(id, id != 3, null, new MspaBanner("Section " + id), items));
        }
        // Kept in CmpState, static state that resetConsent clears after each test.
        CmpState.setMspaConfig(new MspaConfig(sections));
    }

    private SettingsActivity usScreen() {
        usSections();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.settings_activity_darkmode_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private int storedConsent() {
        // -1 when nothing is stored, which tells a missing value apart from a refusal stored as 0.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.shared_pref_consent_value), -1);
    }

    /** Job 4, US path: the Settings card shows the US-privacy screen's toggles; one turned on and saved hands every choice, given, to the app's callback, which stores the ads consent; the screen closes. */
    @Test
    public void settingsCardShowsTheUsScreenAndSaveHandsItsTogglesToTheCallback() {
        SettingsActivity settings = usScreen();
        RecyclerView first = settings.findViewById(R.id.in_cmp_consentFirstList);
        // Rows follow the section ids: sections 1 to 4 in the first list, the items of section 5
        // in the second, section 6 alone in the third.
        assertEquals(4, first.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) settings.findViewById(R.id.in_cmp_consentSecondList)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) settings.findViewById(R.id.in_cmp_consentThirdList)).getAdapter().getItemCount());
        // The rows are SwitchCompat views, so child 2 of the first list is section 3's toggle.
        SwitchCompat third = (SwitchCompat) first.getChildAt(2);
        assertEquals("Section 3", third.getText().toString());
        assertFalse(third.isChecked());
        // performClick toggles the switch, turning section 3 on, so every section and item is
        // given when saved.
        third.performClick();

        settings.findViewById(R.id.in_cmp_consentPrimaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest entry of received is the data from this save.
        USRegulationData saved = received.get(received.size() - 1);
        assertEquals(1, saved.fields.get("TargetedAdvertisingOptOutNotice"));
        assertEquals(1, saved.fields.get("TargetedAdvertisingOptOut"));
        // No field holds 2, the refused value, since every choice is now on.
        assertFalse(saved.fields.containsValue(2));
        assertEquals(app.getResources().getInteger(R.integer.oguryCmpVersion), storedConsent());
        // findViewById returns null once the screen's views are gone, which is how the closing is
        // seen.
        assertNull("saving closes the screen", settings.findViewById(R.id.in_cmp_consentPrimaryButton));
    }

    /** Reject all switches every section and item off and saves each as refused (2): no ads consent. */
    @Test
    public void rejectAllRefusesEverySectionAndItem() {
        SettingsActivity settings = usScreen();
        settings.findViewById(R.id.in_cmp_consentSecondaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        USRegulationData saved = received.get(received.size() - 1);
        // Field numbers 1 to 8 are turned into names by the section adapter in use, so the check
        // holds whichever region section is active.
        for (int field = 1; field <= 8; field++) assertEquals(2, saved.fields.get(EventPersister.INSTANCE.getSectionAdapter().getFieldName(field)));
        // Reject also writes back into the shared config: every section and item object is
        // switched off.
        for (MspaSection section : CmpState.getMspaConfig().getSections()) {
            assertFalse(section.getEnabled());
            if (section.getItems() != null) for (MspaItem item : section.getItems()) assertFalse(item.getEnabled());
        }
        // 0 is the stored refusal, unlike -1 for nothing stored.
        assertEquals(0, storedConsent());
    }

    /** A stored state region (Connecticut) saves its own GPP section: three-value entries, without the fields it lacks; an item row turned off is saved refused and withholds the ads consent. */
    @Test
    public void connecticutSavesItsOwnSection() {
        // The region settings are written to cmp_storage before the screen opens, so saving picks
        // the Connecticut section.
        app.getSharedPreferences("cmp_storage", 0).edit().putString("69", "STATE_AND_NATIONAL").putString("70", "ct").commit();
        SettingsActivity settings = usScreen();
        ((RecyclerView) settings.findViewById(R.id.in_cmp_consentSecondList)).getChildAt(1).performClick();
        // Child 1 of the second list is item 8, which starts on, so the click above turned it off
        // before this save.
        settings.findViewById(R.id.in_cmp_consentPrimaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // usctv1 is the section name the adapter reports for this region.
        assertEquals("usctv1", EventPersister.INSTANCE.getSectionAdapter().getSectionName());
        USRegulationData saved = received.get(received.size() - 1);
        // This region's entries are three-value lists, and the refused row shows as 2 in each.
        assertEquals(Arrays.asList(2, 2, 2), saved.fields.get("TargetedAdvertisingOptOut"));
        assertEquals(Arrays.asList(1, 1, 1), saved.fields.get("SaleOptOutNotice"));
        // A field this section lacks is left out rather than written empty.
        assertFalse(saved.fields.containsKey("SharingOptOutNotice"));
        assertEquals(0, storedConsent());
    }

    /** With the vendor list on, the US screen rebuilt after a rotation still shows one vendor list. */
    @Test
    public void usScreenRebuiltAfterRotationShowsOneVendorList() {
        // Turns the vendor list on, so the US screen adds a vendor view.
        CmpState.setEnabled(true);
        usSections();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        controller.get().findViewById(R.id.settings_activity_darkmode_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds it again from saved state, as a rotation
        // does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 2 would mean the vendor view was added again on top of the restored one.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.in_cmp_vendorFragmentContainer)).getChildCount());
    }
}
