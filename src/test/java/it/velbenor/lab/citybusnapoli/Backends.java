package it.velbenor.lab.citybusnapoli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.TicketServer;
import backend.TransitServer;
import directions.DirectionsServer;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

/** Test set-up: the backend stand-ins on loopback, and the app's REST client pointed at them. */
final class Backends {
    private static TransitServer transit;
    private static TicketServer tickets;
    private static DirectionsServer directions;

    /** Starts the transit stand-in once per JVM and points the app's RestAPI at it. */
    static TransitServer transit() throws Exception {
        if (transit == null) transit = new TransitServer().start();
        transit.minBuild = 183;
        transit.clock = java.time.Clock.systemUTC();
        String url = transit.baseUrl();
        GiraApplication.baseUrl = url.substring(0, url.length() - 1);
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
        if (directions == null) directions = new DirectionsServer(transit != null ? transit : transit()).start();
        GiraApplication.directionsBaseUrl = directions.baseUrl();
        return directions;
    }

    /** Drops a lazily built singleton of the app, so that it is built again for this test. */
    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the REST calls answer on other threads). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
