/*
 * Robolectric tests of the app's first launch. Each test points the app at the transit server
 * through Backends.transit(), builds SplashActivity, and runs the main looper with
 * Backends.idleUntil until the splash either finishes or shows a dialog. The normal path checks
 * three things: the splash starts MainActivity flagged EXTRA_FROM_SPLASH, the database holds both
 * bundled rows and server changes, and today's update date is stored. The gate tests change the
 * server's clock or minBuild so the splash shows an error dialog instead; its positive button
 * opens a settings or store intent and never the main screen.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Clock;
import java.time.Duration;

import app.repo.DatabaseHelper;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs COUNT(*) on the app's database singleton with the table and WHERE text pasted into the
     * SQL, so callers put their own quotes around literals. A COUNT query yields exactly one row,
     * but moveToFirst is still needed before getInt(0). The cursor is closed by
     * try-with-resources.
     */
    private static int count(String table, String where) {
        try (Cursor c = DatabaseHelper.getInstance(null).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void firstLaunchLoadsBundledDataAndServerChangesThenOpensMain() throws Exception {
        Backends.transit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's network answers arrive on other threads; once it is finishing, it has
        // stored its data and queued the next screen.
        Backends.idleUntil(() -> splash.get().isFinishing());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_FROM_SPLASH", false));
        // bundled lines and stops, plus what the backend changed since the bundled data's date
        assertEquals(1, count("linee_anm", "nomeLinea = 'R2'"));
        assertEquals(1, count("linee_anm", "nomeLinea = 'L1' AND classe = 2"));
        assertEquals(1, count("paline", "codice = '1013' AND nome_fermata = 'Museo'"));
        // Today as a yyyyMMdd integer, the form compared with the update-date preference. The
        // default of 0 would fail the check if nothing was stored.
        int today = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        assertEquals(today, PreferenceManager.getDefaultSharedPreferences(splash.get())
                .getInt(splash.get().getString(R.string.update_date_pref_key), 0));
    }

    /** Starts the splash on a first run and returns it once the backend's answer has shown a dialog. */
    private static SplashActivity splashUntilDialog() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Backends.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash.get();
    }

    /**
     * Checks the latest dialog's title, then taps its positive button. The looper idle lets the
     * click handler run before the started intent is read. The splash must then be finishing and
     * must have started an intent with the expected action.
     */
    private static void assertGateDialog(SplashActivity splash, int title, String expectedAction) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(splash.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(expectedAction, opened.getAction());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes what it returns, so null here shows the action intent was
        // the only screen started.
        assertNull("the main screen is not opened after a gate", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void wrongDateIsRefusedWithTheDateDialog() throws Exception {
        // the signature is keyed by the day: a server on another day refuses it (errore 600)
        Backends.transit().clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(3));
        SplashActivity splash = splashUntilDialog();
        assertGateDialog(splash, R.string.api_errore_600_titolo, "android.settings.DATE_SETTINGS");
    }

    @Test
    public void oldClientIsSentToTheStore() throws Exception {
        // Raises the server's minimum build above the 183 that Backends.transit() restores for
        // every test, so this client is refused with errore 607.
        Backends.transit().minBuild = 184;
        SplashActivity splash = splashUntilDialog();
        assertGateDialog(splash, R.string.api_errore_607_titolo, Intent.ACTION_VIEW);
    }
}
