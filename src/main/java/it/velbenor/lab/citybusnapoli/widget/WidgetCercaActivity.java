/*
 * Voice-driven stop lookup opened from the home-screen widget. It checks that text-to-speech voice
 * data is installed and then builds the engine. When a speech-recognition result arrives, it
 * reduces the words to a stop code, looks the stop up and reads its predictions aloud. Predictions
 * come from the cache when it is current; otherwise a network request is queued. Every message
 * goes through speakOrToast, and the last message on each path closes the activity.
 */
package it.velbenor.lab.citybusnapoli.widget;

import app.bus.ui.BusApiCallback;

import speech.TtsInitListener;
import speech.UtteranceCompletedListener;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Previsione;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dates.DateUtils;

public class WidgetCercaActivity extends BaseActivity {

    public String spokenNumber;
    public Palina stop;

    @Override
    public final void finish() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.finish();
    }

    @Override
    public final void onDestroy() {
        // A destroy without finish, such as on rotation, shuts the engine down too.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    public static final int STATE_IDLE = 0;
    /**
     * Read only by speakOrToast: speech is used solely when this equals 1. Any other value,
     * including the initial STATE_IDLE, falls back to toasts.
     */
    public int ttsState = STATE_IDLE;
    public TextToSpeech tts;
    public final void speakOrToast(String ttsText, boolean finishOnCompleted){
        if (ttsState == 1) {
            HashMap<String, String> params = new HashMap<>();// NOSONAR
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(ttsText.hashCode()));

            if(finishOnCompleted) {
                // Only the message that should end the activity installs a completion listener,
                // and it replaces any listener set earlier on the engine.
                tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this, ttsText, 0));
            }
            // QUEUE_ADD appends to the queue, so consecutive messages are spoken in call order
            // rather than cutting each other off.
            tts.speak(ttsText, TextToSpeech.QUEUE_ADD, params);
        }
        else{
            Toast.makeText(this,ttsText,Toast.LENGTH_SHORT).show();
            // A toast gives no completion event to wait for, so a closing message finishes the
            // activity right after it is shown.
            if(finishOnCompleted){
                finish();
            }
        }
    }

    public final void speakPredictions(boolean success){
        if(success) {
            List<Previsione> previsioni = TransitDao.getPrevisioni(this, stop);
            if (previsioni.size() == 0) {
                String ttsText = getString(R.string.no_previsioni);
                speakOrToast(ttsText, true);
            } else {


                // Each prediction is read as its line, "in", its minutes and the minutes word.
                // With three predictions, indices 0 and 1 pass false and only index 2 passes true,
                // so the activity closes after the last one.
                for (int i = 0; i < previsioni.size(); i++) {
                    Previsione previsione = previsioni.get(i);
                    if (i < previsioni.size() - 1) {
                        String ttsText = previsione.getLinea() + " in " + previsione.getTimeMin() + " " + getString(R.string.tts_minuti) + ".";
                        speakOrToast(ttsText, false);
                    }
                    else{
                        String ttsText = previsione.getLinea() + " in " + previsione.getTimeMin() + " " + getString(R.string.tts_minuti) + ".";
                        speakOrToast(ttsText, true);
                    }
                }
            }
        }
        else{
            String ttsText = getString(R.string.no_network);
            speakOrToast(ttsText,true);
        }
    }
    public final String logTag = WidgetCercaActivity.class.getSimpleName();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2112) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                tts = new TextToSpeech(this, new TtsInitListener(this, 0));
            } else {
                // missing data, install it
                Intent installIntent = new Intent();
                // When voice data is missing, the installer is opened and this activity closes, so
                // the search has to be started again afterwards.
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                finish();
            }
        }
        else if(requestCode == 4312){
            //speech result
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Keeps only the digits of the top recognition result, so "stop 1 2 3" becomes
                // "123"; words with no digits leave an empty code.
                spokenNumber = result.get(0).replaceAll("\\D+","");
                stop = TransitDao.getPalinaByCodice(this, spokenNumber);

                // An unknown code is announced together with the digits heard, and then the
                // activity closes.
                if(stop==null) {
                    String ttsText = getString(R.string.tts_palina_non_trovata) +": "+spokenNumber;
                    speakOrToast(ttsText,true);
                }
                else {
                    String ttsText = getString(R.string.tts_palina_trovata)+spokenNumber + ". ";
                    speakOrToast(ttsText,false);

                    // The cache is checked against the current time, formatted down to the minute
                    // as twelve digits.
                    if(TransitDao.isPrevisioneAggiornata(this,stop,DateUtils.formatNow("yyyyMMddHHmm"))){
                        Log.e(logTag,"CaricaPrevisioniRT IN CACHE "+stop.toString());
                        speakPredictions(true);
                    }
                    else{
                        // Clears this stop's cached predictions, which speakPredictions would
                        // otherwise read, before a fresh request is queued.
                        TransitDao.deletePrevisioni(this,stop);
                        Log.e(logTag,"CaricaPrevisioniRT("+stop.getAziendaNome()+","+stop.getCodice()+")");
                        // The call runs asynchronously. BusApiCallback receives this activity and
                        // the stop, so handling continues once the response arrives.
                        RestAPI.getApi().getStopPredictions(stop.getAziendaNome(), stop.getCodice()).enqueue(new BusApiCallback(this, this, stop, 2));
                    }
                }

            } else {
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stop = null;

        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, 2112);

    }

}
