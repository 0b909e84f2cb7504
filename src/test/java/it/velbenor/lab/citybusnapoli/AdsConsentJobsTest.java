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

import java.util.Calendar;
import java.util.TimeZone;

import app.controller.AdController;
import it.velbenor.lab.citybusnapoli.activity.AdsActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.activity.SettingsActivity;
import maps.MapRenderer;
import com.ogury.ad.internal.t5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 18: the exit interstitial, the main-screen and search-screen ads, the consent card. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentJobsTest {
    private GiraApplication app;

    @Before
    public void setUp() {
        app = (GiraApplication) RuntimeEnvironment.getApplication();
        app.adsManager = null;
        t5.testFill = false;
    }

    private void putInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, value).commit();
    }

    private MainActivity mainScreen() throws Exception {
        Backends.transit();
        MapRenderer.install();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefTutorial), true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("EXTRA_FROM_SPLASH", true)).setup().get();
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

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, started).create().get();
        AdController holder = app.adsManager;
        assertNotNull(holder.highInterstitial);
        assertFalse("waits for the high tier's load", ads.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(holder.medInterstitial);
        assertNotNull(holder.lowInterstitial);
        assertTrue("the low tier's error closes the screen", ads.isFinishing());
    }

    /** Job 1, loaded path: when the high tier fills it is shown, and its closing closes the screen as its listener says. */
    @Test
    public void filledHighInterstitialIsShownAndItsCloseEndsTheScreen() throws Exception {
        t5.testFill = true;
        MainActivity main = mainScreen();
        main.onBackPressed();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        assertFalse(ads.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the shown ad's close ends the screen", ads.isFinishing());
        assertFalse(app.adsManager.highInterstitial.isLoaded());
    }

    /** Job 2: with consent at the consent version the main screen creates its ads on the one holder; without, none. */
    @Test
    public void mainScreenCreatesItsAdsOnlyWithConsent() throws Exception {
        mainScreen();
        assertNull(app.adsManager.progressInterstitial);
        assertNull(app.adsManager.footerThumbnail);

        app.adsManager = null;
        putInt(app.getString(R.string.shared_pref_consent_value), app.getResources().getInteger(R.integer.oguryCmpVersion));
        mainScreen();
        AdController holder = app.adsManager;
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
        assertNull("too few visits", app.adsManager.thumbnailAd);

        putInt(app.getString(R.string.pref_activity_index), app.getResources().getInteger(R.integer.reachable_activities_ad_boundary));
        putInt("OguryThumbnailAdShownDay", Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR));
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        assertNull("already shown today", app.adsManager.thumbnailAd);

        putInt("OguryThumbnailAdShownDay", -1);
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        assertNotNull(app.adsManager.thumbnailAd);
        assertNotNull(app.adsManager.i_feed1);
        shadowOf(Looper.getMainLooper()).idle(); // the load error leaves the day unset
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("OguryThumbnailAdShownDay", 0));
    }

    /** Job 4: the consent card in Settings reopens the consent screen through the consent SDK. */
    @Test
    public void settingsConsentCardReopensTheConsentScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.settings_activity_darkmode_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
}
