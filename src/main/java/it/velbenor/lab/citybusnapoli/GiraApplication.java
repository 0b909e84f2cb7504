package it.velbenor.lab.citybusnapoli;

import app.util.AuthConfig;

import concurrent.IndexedRunnable;

import crash.CrashlyticsComponent;

import reporting.CrashRecord;
import reporting.CrashReporter;
import reporting.RecordTask;

import cmp.settings.LocaleContextWrapper;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Log;

import app.util2.AppUtils;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import listeners.TaskCompleteListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import control.AdController;

/**
 * Loads shared settings from resources into static fields once per process, and calls the
 * messaging topic methods based on the start count.
 */
@SuppressWarnings("unused")
public class GiraApplication extends Application {
    public static String appName;
    public static String appDescription;
    public static String hmacToken;
    public static String appCode;
    public static int adShowThreshold;
	public static boolean debugEnabled;
	public static List sectionTitles;
	public static List sectionNames;
    public static TypedArray tutorialIcons;
    public AdController adsManager;

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

    // HMAC-SHA256 of the app code, keyed by the GMT day of year plus the package name; hex, then Base64 encoded
    public final String computeSignature() {
        // This is where adsManager is first set; AdsActivity creates one only if it is still null.
        adsManager = new AdController(this);

        // The day is taken in GMT, so the key changes at midnight GMT rather than local midnight;
        // the value ranges from 1 to 366.
        String dayOfYear = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.DAY_OF_YEAR));

        javax.crypto.Mac mac = null;
        byte[] bytes = null;
        String token = null;
        String hmac = null;

        try {
            mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(
                    (dayOfYear + "it.velbenor.lab.citybusnapoli").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            bytes = mac.doFinal("0183".getBytes(StandardCharsets.UTF_8));
            // convert to hex
            if (bytes != null) {
                // Each byte becomes two lowercase hex digits, so the 32-byte HMAC becomes 64
                // characters. Masking keeps the index in 0..15 for negative bytes too, e.g. (byte)
                // 0xA7 gives "a7".
                final StringBuilder hash = new StringBuilder(bytes.length * 2);
                final String HEX_CHARS = "0123456789abcdef";
                for (byte aByte : bytes) {
                    hash.append(HEX_CHARS.charAt((aByte & 0xF0) >> 4)).append(HEX_CHARS.charAt((aByte & 0x0F)));
                }
                token = hash.toString();
            }
            // The Base64 text is built from the hex string, not the raw bytes: 64 ASCII characters
            // give 88 Base64 characters, with no line breaks because of NO_WRAP.
            hmac = Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            CrashlyticsComponent crashlytics = (CrashlyticsComponent) AuthConfig.getInstance().get(CrashlyticsComponent.class);
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            CrashReporter reporter = crashlytics.core.reporter;
            Thread thread = Thread.currentThread();
            long currentTimeMillis = System.currentTimeMillis();
            CrashRecord record = new CrashRecord(reporter, currentTimeMillis, e, thread);
            AdController worker = reporter.worker;
            worker.submit(new RecordTask(record, 0));
            Log.e("GiraApplication", "error:" + e.getMessage());
        }

        return hmac;
    }

	@Override
	public final void onCreate()
	{
		super.onCreate();

        hmacToken = computeSignature();
        appCode = "183";

        adShowThreshold = getResources().getInteger(R.integer.ad_show_threshold);
        appName = getResources().getString(R.string.app_name);
        appDescription = getResources().getString(R.string.app_description);
		getResources().getString(R.string.geoEarthApi);
		getResources().getString(R.string.zendeskApi);
		getResources().getString(2131951653);
        debugEnabled = getResources().getBoolean(2131034124);

		sectionTitles = Arrays.asList(getResources().getStringArray(
				R.array.info_section_titles));
		sectionNames = Arrays.asList(getResources().getStringArray(
				R.array.info_section_names));
        tutorialIcons = getResources().obtainTypedArray(R.array.tutorial_icons);

		AuthConfig.initialize(this);

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        TaskCompletionSource source = new TaskCompletionSource<>();
        messaging.f.execute(new IndexedRunnable(15, messaging, source));
        source.getTask().addOnCompleteListener(new TaskCompleteListener(1));

		// A start count of 1, which is also the default when the preference is unset, calls g for
		// "viabilita" and for each favorite line, then calls j for "test". Any other count calls j
		// for the same names. Line names are lowercased, so "R1" and "r1" give the same topic.
		if (AppUtils.getPrefInt(this, 1, getString(R.string.PREF_START_COUNT)) == 1) {

            FirebaseMessaging.getInstance().g("viabilita");
			for (String topic: getResources().getStringArray(R.array.favorite_lines)) {
                FirebaseMessaging.getInstance().g(topic.toLowerCase());
			}
            FirebaseMessaging.getInstance().j("test");
		} else {
            FirebaseMessaging.getInstance().j("viabilita");
			for (String topic: getResources().getStringArray(R.array.favorite_lines)) {
                FirebaseMessaging.getInstance().j(topic.toLowerCase());
			}
		}
	}
}
