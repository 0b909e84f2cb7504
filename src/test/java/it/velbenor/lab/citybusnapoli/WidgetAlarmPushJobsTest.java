/*
 * Robolectric tests drive the widget voice lookup, the favourites read-out, the stop alarm and
 * push notifications end to end, with backend replies fetched through RestAPI. Before each test,
 * startApp fixes Backends.transit()'s clock and launches SplashActivity, so the bundled lines and
 * stops are in the database first. awaitRest is the one way tests wait for asynchronous replies:
 * it polls RestAPI's OkHttp dispatcher until it is empty, then runs the main looper. Activities
 * that speak go through passTtsCheck, and askStop for the voice path, which plays the host's part
 * by returning the engine check and the recogniser result. Assertions read Robolectric shadows of
 * TextToSpeech, AlarmManager, NotificationManager and toasts.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.adapters.StopAdapter;
import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import it.velbenor.lab.citybusnapoli.alarm.VehicleAlarmReceiver;
import it.velbenor.lab.citybusnapoli.alarm.VehicleAlarmService;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.fcm.MyFirebaseMessagingService;
import it.velbenor.lab.citybusnapoli.widget.WidgetCercaActivity;
import it.velbenor.lab.citybusnapoli.widget.WidgetPreferitiActivity;
import it.velbenor.lab.citybusnapoli.widget.WidgetProvider;

/** Jobs of issue 19: home-screen widget with spoken arrivals, the stop alarm, push messages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAlarmPushJobsTest {
    private Application app;
    private SplashActivity splash;

    @Before
    public void startApp() throws Exception {
        // 10:00 in Rome today: R2 every 10 minutes, so a vehicle is just leaving 1001 for 1002.
        Backends.transit().clock = Clock.fixed(LocalDate.now(ZoneOffset.UTC).atTime(10, 0).atZone(ZoneId.of("Europe/Rome")).toInstant(), ZoneOffset.UTC);
        app = RuntimeEnvironment.getApplication();
        // The launcher loads the bundled lines and stops into the database.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drains any RestAPI calls made while the splash starts, so their replies do not run
        // during a test's own steps; it returns at once if RestAPI was never created.
        awaitRest();
    }

    /**
     * Runs every task already posted to the main looper; tests call it after broadcasts and
     * backend replies, or the callbacks they post would never run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reflects on RestAPI's private fields "instance" and "retrofit"; renaming either makes every
     * test that waits on the backend fail with NoSuchFieldException.
     */
    private static Field restField(String name) throws NoSuchFieldException {
        Field field = RestAPI.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Waits, bounded, until RestAPI's OkHttp calls have handed their replies to the main looper,
     * then runs them there.
     */
    private static void awaitRest() throws Exception {
        // "instance" is static, hence get(null); null means no RestAPI exists yet, so no call can
        // be in flight.
        Object api = restField("instance").get(null);
        if (api == null) return;
        // Retrofit's call factory is cast to OkHttpClient to reach the Dispatcher, which counts
        // the running and queued calls.
        Dispatcher calls = ((OkHttpClient) ((Retrofit) restField("retrofit").get(api)).callFactory()).dispatcher();
        // Polls every 10 ms, at most 1000 times (about ten seconds), until no call is running or
        // queued.
        for (int i = 0; i < 1000 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) Thread.sleep(10);
        // If calls are still busy after the bound, the test fails here with a clear message
        // instead of asserting on stale results.
        assertEquals("RestAPI calls still running", 0, calls.runningCallsCount() + calls.queuedCallsCount());
        // The replies have been handed to the main looper, so idling it runs the app's callbacks.
        idle();
    }

    /**
     * The shadow records each text passed to speak, in the order it was spoken.
     */
    private static List<String> spoken(TextToSpeech tts) {
        return shadowOf(tts).getSpokenTextList();
    }

    /** The widget's TTS check passes and the engine reports ready, as the host does. */
    private static TextToSpeech passTtsCheck(android.app.Activity activity) {
        // The activity must have started the ACTION_CHECK_TTS_DATA check as its next activity for
        // result; otherwise the assertion fails.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Answering with CHECK_VOICE_DATA_PASS is what makes the activity create its TextToSpeech,
        // which is then taken as the last instance built.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never initialises the engine on its own, so onInit(SUCCESS) is called by hand
        // to let the activity start speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * The order matters: the TTS check is answered first, and only then is the speech recogniser
     * expected; the given words come back as its single result.
     */
    private WidgetCercaActivity askStop(String words) {
        WidgetCercaActivity cerca = Robolectric.buildActivity(WidgetCercaActivity.class).setup().get();
        passTtsCheck(cerca);
        Intent recognise = shadowOf(cerca).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
        shadowOf(cerca).receiveResult(recognise, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
        return cerca;
    }

    // Job 1: the provider puts both buttons on each widget, each opening its widget activity.
    @Test
    public void widgetButtonsOpenVoiceLookupAndFavourites() {
        // createWidget runs the provider's update for a new widget id and inflates the views it
        // sets.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);

        widget.findViewById(R.id.ButtonWidgetCerca).performClick();
        // Started activities are taken in order, so each click's target is checked before the next
        // click.
        assertEquals(WidgetCercaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.ButtonWidgetPreferiti).performClick();
        assertEquals(WidgetPreferitiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2: a spoken stop code speaks the stop and its arrivals from the backend, then finishes.
    @Test
    public void voiceLookupSpeaksArrivalsOfSpokenStop() throws Exception {
        WidgetCercaActivity cerca = askStop("palina 1003");
        TextToSpeech tts = cerca.tts;
        // The lookup goes to the backend, so the spoken arrivals appear only after its reply has
        // run.
        awaitRest();

        // The expected minutes follow from the 10:00 clock fixed in startApp.
        assertEquals(List.of("Fermata 1003. ", "R2 in 4 minuti.", "R1 in 6 minuti."), spoken(tts));
        String last = "R2 in 4 minuti.";
        // The utterance id is the text's hashCode, so this reports the end of the last spoken
        // line, which is what makes the activity finish.
        shadowOf(tts).getUtteranceProgressListener().onDone(String.valueOf(last.hashCode()));
        idle();
        assertTrue(cerca.isFinishing());
    }

    // Job 3: each favourite stop is read out with its arrivals.
    @Test
    public void favouritesReadOutSpeaksEachFavouriteStop() throws Exception {
        TransitDao.addPreferita(app, "1$1002");
        WidgetPreferitiActivity preferiti = Robolectric.buildActivity(WidgetPreferitiActivity.class).setup().get();
        TextToSpeech tts = passTtsCheck(preferiti);
        awaitRest();

        // With one favourite, the read-out is that stop's line followed by its arrivals.
        assertEquals(List.of("Fermata : 1002. ", "R2 in 2 minuti."), spoken(tts));
    }

    // Job 4: the alert toggle on a favourite stop arms the alarm; each tick the foreground service
    // polls the backend and notifies each arriving vehicle once.
    @Test
    public void stopAlarmTogglePollsAndNotifiesArrivingVehicleOnce() throws Exception {
        TransitDao.addPreferita(app, "1$1002");
        ArrayList<?> favourites = TransitDao.getPalinePreferite(splash);
        Palina stop = (Palina) favourites.get(0);
        // Line R2 is saved as served at the favourite stop before the row is built from the real
        // StopAdapter.
        TransitDao.saveTransiti(splash, new ArrayList<>(List.of(TransitDao.findLinea(app, new Linea(1, "R2")))), stop, "20240101");
        StopAdapter adapter = new StopAdapter(splash, favourites, null, null);
        View row = adapter.getView(0, null, new FrameLayout(splash));

        ((ToggleButton) row.findViewById(R.id.favoriteBtn)).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute.
        assertEquals(60000, alarm.getIntervalMs());
        // The alarm host delivers a fresh copy of the PendingIntent's intent on each tick (the
        // receiver retargets the intent it gets).
        Intent tick = new Intent(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(VehicleAlarmReceiver.class.getName(), tick.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two ticks. Each broadcast makes the receiver start VehicleAlarmService, which
        // Robolectric does not run on its own, so it is created and started here with start id i.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(tick));
            idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(VehicleAlarmService.class.getName(), start.getComponent().getClassName());
            ServiceController<VehicleAlarmService> service = Robolectric.buildService(VehicleAlarmService.class, start).create().startCommand(0, i);
            // The service goes foreground under id 999999, the same id as the predictions
            // notification read below.
            assertEquals(999999, shadowOf(service.get()).getLastForegroundNotificationId());
            awaitRest();
        }
        // After two ticks there are exactly two notifications: the foreground one and one arrival
        // for vehicle R2-60, posted under the hash of its name.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        Notification arriving = shadowOf(notifications).getNotification("R2-60".hashCode());
        assertTrue(arriving.extras.getString(Notification.EXTRA_TEXT).contains("R2-60 sta arrivando alla fermata 1002"));
        assertEquals("Avviso in fermata 1002", shadowOf(notifications).getNotification(999999).extras.getString(Notification.EXTRA_TITLE));
        String predictions = shadowOf(notifications).getNotification(999999).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(predictions, predictions.startsWith("R2 in 2 minuti"));
        // The channel must exist, since notifications are posted to it.
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.notification_channel_id)));
    }

    // Job 5: a push message with a notification part posts a notification opening MainActivity
    // with the message's data.
    @Test
    public void pushMessagePostsNotificationOpeningMainActivityWithData() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The gcm.n.* data keys are how Firebase encodes a message's notification part, so this
        // RemoteMessage carries a title and a body, not only data.
        service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Viabilità").addData("gcm.n.body", "Deviazione C16")
                .addData("topics", "viabilita").build());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Deviazione C16", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("viabilita", open.getStringExtra("topics"));
    }

    // Job 5, a second message before the first is tapped: its notification opens with its own data.
    @Test
    public void secondPushMessageOpensWithItsOwnData() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (String topic : new String[] {"viabilita", "scioperi"}) {
            service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com")
                    .addData("gcm.n.e", "1").addData("gcm.n.title", "Avviso").addData("gcm.n.body", topic)
                    .addData("topics", topic).build());
        }
        // Both messages are posted under id 0, so the second replaces the first; its content
        // intent must carry the second topic and not the extras of the first PendingIntent.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("scioperi", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("topics"));
    }

    // Rules the jobs rest on.

    @Test
    public void voiceLookupOfUnknownCodeSpeaksNotFoundAndFinishesAfterIt() {
        WidgetCercaActivity cerca = askStop("9999");
        // Code 9999 is not among the bundled stops, so the not-found line is spoken at once, with
        // no backend wait.
        assertEquals(List.of("Fermata non trovata: 9999"), spoken(cerca.tts));
        shadowOf(cerca.tts).getUtteranceProgressListener().onDone(String.valueOf("Fermata non trovata: 9999".hashCode()));
        idle();
        assertTrue(cerca.isFinishing());
    }

    @Test
    public void voiceLookupWithoutBackendSpeaksNoNetwork() throws Exception {
        // Binding port 0 picks a free loopback port; closing it leaves a port with nothing
        // listening, so connections to it are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        GiraApplication.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        // Clearing the static instance makes RestAPI be built again with the new baseUrl the next
        // time it is used.
        restField("instance").set(null, null);
        WidgetCercaActivity cerca = askStop("1003");
        awaitRest();
        assertEquals("Nessuna connessione di rete", shadowOf(cerca.tts).getLastSpokenText());
    }

    @Test
    public void stopAlarmCancelsItselfWhenToggledOffAndAfterAnHour() throws Exception {
        TransitDao.addPreferita(app, "1$1002");
        StopAdapter adapter = new StopAdapter(splash, TransitDao.getPalinePreferite(splash), null, null);
        ToggleButton alert = adapter.getView(0, null, new FrameLayout(splash)).findViewById(R.id.favoriteBtn);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One click arms the alarm and the second disarms it; the service start left by the
        // toggling is then run.
        alert.performClick();
        alert.performClick();
        Robolectric.buildService(VehicleAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("Avvisi in fermata disattivati", ShadowToast.getTextOfLatestToast());
        // Disarming leaves the stored alarm stop as an empty string, not removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_alarm_palina), null));

        alert.performClick();
        // Backdating the registration by 61 minutes puts it past the one-hour limit, so the next
        // tick's service cancels the alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(app.getString(R.string.pref_alarm_registered_on), System.currentTimeMillis() - 61 * 60 * 1000).commit();
        // The toast is reset so that the one asserted next can only come from this second
        // cancellation.
        ShadowToast.reset();
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        idle();
        Robolectric.buildService(VehicleAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("Avvisi in fermata disattivati", ShadowToast.getTextOfLatestToast());
    }
}
