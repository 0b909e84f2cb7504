/*
 * Bridges the engine's init callback into one of two widget flows, picked by mode, that share the
 * activity's tts and ttsState fields. Both flows set the default locale and mark ttsState 1 only
 * on SUCCESS, then carry on either way, so the activity decides later whether to speak or show a
 * toast. The search flow hands over to the system speech recognizer. The favourites flow walks the
 * stored favourite stops, speaking cached predictions from this minute and fetching the rest over
 * the network.
 */
package speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.bus.ui.BusApiCallback;
import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;
import it.velbenor.lab.citybusnapoli.widget.WidgetCercaActivity;
import it.velbenor.lab.citybusnapoli.widget.WidgetPreferitiActivity;

/**
 * Runs when the widget activities' text-to-speech engine is ready. Mode 0 (WidgetCercaActivity)
 * asks for a spoken stop code, answered under request 4312. Mode 1 (WidgetPreferitiActivity)
 * reads the predictions of every favourite stop. If the engine failed, ttsState stays 0 and the
 * activities show toasts instead.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Activity activity;
    /**
     * 0 selects the search flow and every other value selects the favourites flow; the activity
     * must be of the matching class or the cast in onInit throws.
     */
    public final int mode;

    public TtsInitListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onInit(int status) {
        if (this.mode == 0) {
            WidgetCercaActivity cerca = (WidgetCercaActivity) this.activity;
            if (status == TextToSpeech.SUCCESS) {
                // The engine may call back before the constructor's result is stored.
                if (cerca.tts != null) {
                    cerca.tts.setLanguage(Locale.getDefault());
                }
                cerca.ttsState = 1;
            }
            // Recognition starts whatever the status, since listening does not depend on the
            // engine that speaks.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            try {
                cerca.startActivityForResult(intent, 4312);
            } catch (ActivityNotFoundException e) {
                cerca.speakOrToast(cerca.getString(R.string.speech_not_supported), true);
            }
            // Without this return a search activity would reach the favourites cast below and
            // throw ClassCastException.
            return;
        }
        WidgetPreferitiActivity preferiti = (WidgetPreferitiActivity) this.activity;
        if (status == TextToSpeech.SUCCESS) {
            if (preferiti.tts != null) {
                preferiti.tts.setLanguage(Locale.getDefault());
            }
            preferiti.ttsState = 1;
        }
        ArrayList<Palina> stops = TransitDao.getPalinePreferite(preferiti);
        if (stops.isEmpty()) {
            preferiti.speakOrToast(preferiti.getString(R.string.no_previsioni), true);
            return;
        }
        // One stamp serves the whole loop, at minute resolution in yyyyMMddHHmm form, so every
        // stop is compared with the same minute.
        String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
        for (Palina stop : stops) {
            // Predictions of this minute are read from the cache, the others are fetched.
            if (TransitDao.isPrevisioneAggiornata(preferiti, stop, now)) {
                preferiti.speakStopPredictions(stop, true);
            } else {
                TransitDao.deletePrevisioni(preferiti, stop);
                Log.e(preferiti.logTag, "CaricaPrevisioniRT(" + stop.getAziendaNome() + "," + stop.getCodice() + ")");
                // enqueue returns at once and the reply arrives later on the callback, so fetches
                // for several stops run side by side and may finish in any order.
                RestAPI.getApi().getStopPredictions(stop.getAziendaNome(), stop.getCodice()).enqueue(new BusApiCallback(preferiti, preferiti, stop, 3));
            }
        }
    }
}
