/*
 * Shared set-up for the Robolectric tests. It starts loopback servers for transit, tickets and
 * directions lazily, once per JVM, and resets their minBuild (183) and clock (system UTC) for each
 * test. It writes their addresses into GiraApplication's static base-URL fields, then clears the
 * static instance field of the lazily built RestAPI, PaymentAPI and DatabaseHelper by reflection,
 * so they are rebuilt against the new URL and the new test's data folder. It records each test's
 * MainActivity screens so their line refresh can be stopped when the next test starts, and it
 * offers looper-pumping helpers that start the app from its splash.
 */
package it.velbenor.lab.citybusnapoli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.TicketServer;
import backend.TransitServer;
import directions.DirectionsServer;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;
import it.velbenor.lab.citybusnapoli.activity.AlibusActivity;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.MapRenderer;
import org.robolectric.Robolectric;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;
import org.robolectric.RuntimeEnvironment;

/** Test set-up: the backend stand-ins on loopback, and the app's REST client pointed at them. */
final class Backends {
    private static TransitServer transit;
    private static TicketServer tickets;
    private static DirectionsServer directions;
    /** This test's application, and the main screens created in it. */
    private static Application app;
    private static final List<MainActivity> screens = new ArrayList<>();

    /** Starts the transit stand-in once per JVM and points the app's RestAPI at it. */
    static TransitServer transit() throws Exception {
        // Robolectric gives each test a new Application, so a different instance means an earlier
        // test has ended. This must run first because the later steps and the helpers below use
        // app.
        if (app != RuntimeEnvironment.getApplication()) endEarlierTest();
        if (transit == null) transit = new TransitServer().start();
        transit.minBuild = 183;
        transit.clock = java.time.Clock.systemUTC();
        String url = transit.baseUrl();
        // Drops the last character of the server's base URL before storing it; paymentBaseUrl
        // below stores its URL whole.
        GiraApplication.baseUrl = url.substring(0, url.length() - 1);
        // This reset must come after the URL change; otherwise a RestAPI built in an earlier test
        // would keep the old address.
        forget(RestAPI.class);
        // each test has a new data folder: the database singleton of an earlier test goes too
        forget(app.repo.DatabaseHelper.class);
        return transit;
    }

    /** Starts the ticket stand-in once per JVM and points the app's PaymentAPI at it. */
    static TicketServer tickets() throws Exception {
        if (tickets == null) tickets = new TicketServer().start();
        tickets.minBuild = 183;
        tickets.clock = java.time.Clock.systemUTC();
        GiraApplication.paymentBaseUrl = tickets.baseUrl();
        forget(PaymentAPI.class);
        return tickets;
    }

    /** Starts the directions stand-in once per JVM and points google-maps-services' base URL at it. */
    static DirectionsServer directions() throws Exception {
        // The directions server is built around the transit server. If no test has started transit
        // yet, it is started first through transit(), with all of transit()'s resets.
        if (directions == null) directions = new DirectionsServer(transit != null ? transit : transit()).start();
        GiraApplication.directionsBaseUrl = directions.origin();
        return directions;
    }

    /**
     * A main screen of an earlier test is never paused, so its line refresh (a real 30 s timer)
     * would go on into later tests: it is stopped as the app stops it; this test's screens are noted.
     */
    private static void endEarlierTest() {
        // Screens whose currentFragment is null have no refresh to stop and are skipped.
        for (MainActivity screen : screens) if (screen.currentFragment != null) screen.currentFragment.stopLineRefresh();
        screens.clear();
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only MainActivity instances are kept. The list is cleared above for each new test,
            // so the next test stops this test's screens only.
            @Override public void onActivityCreated(Activity a, Bundle b) { if (a instanceof MainActivity) screens.add((MainActivity) a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Drops a lazily built singleton of the app, so that it is built again for this test. */
    private static void forget(Class<?> singleton) throws Exception {
        // Requires a static field named exactly "instance"; otherwise NoSuchFieldException reaches
        // the caller. set(null, null) writes that static field because no object is given.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the REST calls answer on other threads). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of idle plus a 10 ms sleep, about 20 s. If the condition never
        // holds, the loop just ends and the caller's assertions fail rather than hang.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever was posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A returning user starts the app from the launcher: the main screen that the splash opens (a map renderer is installed). */
    static MainActivity mainFromLauncher() throws Exception {
        transit();
        // commit() writes synchronously, so the flag is stored before the splash below reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_tutorial_done", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the record.
        idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The Alibus page as the main screen's drawer row 3 opens it. */
    static AlibusActivity alibusFromDrawer() throws Exception {
        MapRenderer.install();
        return alibusFromDrawer(mainFromLauncher());
    }

    static AlibusActivity alibusFromDrawer(MainActivity main) {
        // Selecting drawer row 3 must start AlibusActivity. That activity is then built from the
        // same intent.
        main.navigationDrawer.selectItem(3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(AlibusActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(AlibusActivity.class, opened).setup().get();
    }
}
