package it.velbenor.lab.citybusnapoli;

import com.google.firebase.FirebaseApp;

import cmp.settings.LocaleContextWrapper;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Log;

import app.util2.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import listeners.TaskCompleteListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.controller.AdController;

import com.inmobi.cmp.ChoiceCmp;
import com.inmobi.cmp.ChoiceCmpCallback;
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents;
import com.inmobi.cmp.core.model.mspa.USRegulationData;
import com.inmobi.cmp.model.ChoiceError;

/**
 * Loads shared settings from resources into static fields once per process, and calls the
 * messaging topic methods based on the notifications setting.
 */
@SuppressWarnings("unused")
public class GiraApplication extends Application implements ChoiceCmpCallback {
    public static String appName;
    public static String appDescription;
    /**
     * Base URLs of the transit REST API (RestAPI; without the final "/", since callers append
     * "/paline/...") and of the ticket payment API (PaymentAPI; with the final "/"), and the host
     * of Google's directions service (google-maps-services' base URL).
     */
    public static String baseUrl, paymentBaseUrl, directionsBaseUrl;
    public static String hmacToken;
    public static String appCode;
    public static int initialUpdateDate;
	public static boolean debugEnabled;
	public static List aziendaNomi;
	public static List aziendaLabels;
    public static TypedArray aziendaIcons;
    public AdController adsManager;

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

    // HMAC-SHA256 of the app code, keyed by the GMT day of year plus the package name; hex, then Base64 encoded
    public final String computeSignature() {
        // This is where adsManager is first set; AdsActivity creates one only if it is still null.
        if (adsManager == null) adsManager = new AdController(this);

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

        initialUpdateDate = getResources().getInteger(R.integer.ad_show_threshold);
        appName = getResources().getString(R.string.app_name);
        appDescription = getResources().getString(R.string.app_description);
		baseUrl = getResources().getString(R.string.rest_base_url);
		paymentBaseUrl = getResources().getString(R.string.payment_base_url);
		directionsBaseUrl = getResources().getString(R.string.directions_base_url);
        debugEnabled = getResources().getBoolean(R.bool.api_test_mode);

		aziendaNomi = Arrays.asList(getResources().getStringArray(
				R.array.info_section_titles));
		aziendaLabels = Arrays.asList(getResources().getStringArray(
				R.array.info_section_names));
        aziendaIcons = getResources().obtainTypedArray(R.array.tutorial_icons);

		FirebaseApp.initializeApp(this);
		ChoiceCmp.setCallback(this);

        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.getToken().addOnCompleteListener(new TaskCompleteListener(1));

		// Notifications on (1, also the default when the preference is unset) subscribes to
		// "viabilita" and to each news topic, then unsubscribes "test"; any other value unsubscribes
		// the same names. Topics are lowercased, so "R1" and "r1" give the same topic.
		if (AppUtils.getPrefInt(this, 1, getString(R.string.notifiche_enabled)) == 1) {

            FirebaseMessaging.getInstance().subscribeToTopic("viabilita");
			for (String topic: getResources().getStringArray(R.array.topics_notifiche)) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic.toLowerCase());
			}
            FirebaseMessaging.getInstance().unsubscribeFromTopic("test");
		} else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("viabilita");
			for (String topic: getResources().getStringArray(R.array.topics_notifiche)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.toLowerCase());
			}
		}
	}

    // The consent SDK reports the user's choice here. MainActivity builds its ads on its next start
    // once the stored value reaches oguryCmpVersion; a refusal stores 0.
    @Override
    public void onGoogleBasicConsentChange(GoogleBasicConsents consents) {
        AppUtils.putPrefValue(this, consents.getGranted() ? getResources().getInteger(R.integer.oguryCmpVersion) : 0, getString(R.string.shared_pref_consent_value));
    }

    // What the US-privacy screen saved: consent for the ads only when no choice is refused (2, or a
    // list holding 2 where a state keeps three).
    @Override
    public void onReceiveUSRegulationsConsent(USRegulationData usRegulationData) {
        boolean refused = false;
        for (Object value : usRegulationData.fields.values())
            refused |= value.equals(2) || value instanceof List && ((List<?>) value).contains(2);
        AppUtils.putPrefValue(this, refused ? 0 : getResources().getInteger(R.integer.oguryCmpVersion), getString(R.string.shared_pref_consent_value));
    }

    @Override
    public void onCmpError(ChoiceError error) {
        Log.e("Inmobi Cmp", String.valueOf(error));
    }
}
