/*
 * Reads a stop's arrival predictions aloud. It first checks that text-to-speech data is installed
 * and builds the engine once the check passes. speakStopPredictions has no caller inside this
 * class: given a stop and an online flag, it names the stop, then reads the no-network message,
 * the no-predictions message or each cached prediction, and the last message closes the activity.
 * speakOrToast speaks when ttsState is 1 and shows toasts otherwise; finish and onDestroy release
 * the engine.
 */
package it.velbenor.lab.citybusnapoli.widget;

import speech.TtsInitListener;
import speech.UtteranceCompletedListener;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.BaseActivity;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Previsione;

import java.util.HashMap;
import java.util.List;

public class WidgetPreferitiActivity extends BaseActivity {


    public static final int STATE_IDLE = 0;
    /**
     * Only the value 1 selects speech in speakOrToast; every other value, including the initial
     * one, selects toasts.
     */
    public int ttsState = STATE_IDLE;
    public TextToSpeech tts;
    public final void speakOrToast(String ttsText, boolean finishOnCompleted){
        if (ttsState == 1) {
            HashMap<String, String> params = new HashMap<>();// NOSONAR
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(ttsText.hashCode()));

            if(finishOnCompleted) {
                // This is set only for the closing message, and it replaces any listener set
                // earlier.
                tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this, ttsText, 1));
            }
            tts.speak(ttsText, TextToSpeech.QUEUE_ADD, params);
        }
        else{
            Toast.makeText(this,ttsText,Toast.LENGTH_SHORT).show();

            // A toast gives no completion event, so a closing message finishes the activity at
            // once.
            if(finishOnCompleted){
                finish();
            }
        }
    }

    public final void speakStopPredictions(Palina stop, boolean isOnline){
        // A stop with an empty name is announced by its code instead, after the found-stop text.
        if(stop.getNome().equals("")){
            String ttsText = getString(R.string.tts_palina_trovata)+": " + stop.getCodice()+ ". ";
            speakOrToast(ttsText,false);
        }
        else{
            String ttsText = getString(R.string.tts_palina_trovata)+": "+ stop.getNome() + ". ";
            speakOrToast(ttsText,false);
        }

        // When offline, only the stop announcement and the no-network message are given before the
        // activity closes.
        if(!isOnline){
            String ttsText = getString(R.string.no_network);
            speakOrToast(ttsText,true);
        }
        else{

            List<Previsione> previsioni = TransitDao.getPrevisioni(this,stop);
            if(previsioni.size()==0) {
                String ttsText = getString(R.string.no_previsioni);
                speakOrToast(ttsText,true);
            }
            else {
                // With two predictions, index 0 passes false and index 1 passes true, so only the
                // final line closes the activity once it has been spoken.
                for (int i = 0; i < previsioni.size(); i++) {
                    Previsione previsione = previsioni.get(i);
                    if(i<previsioni.size()-1) {
                        String ttsText = previsione.getLinea() + " in " + previsione.getTimeMin() +" "+getString(R.string.tts_minuti)+".";
                        speakOrToast(ttsText,false);
                    }
                    else{
                        String ttsText = previsione.getLinea() + " in " + previsione.getTimeMin()+" "+getString(R.string.tts_minuti)+".";
                        speakOrToast(ttsText,true);
                    }
                }
            }
        }
    }
    public final String logTag = WidgetPreferitiActivity.class.getSimpleName();

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2112) {
            // Only request 2112 is handled here; a failed check opens the installer and closes the
            // activity.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                tts = new TextToSpeech(this, new TtsInitListener(this, 1));
            } else {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The engine is created only in onActivityResult, once this check returns.
        startActivityForResult(checkIntent, 2112);

    }



    @Override
    public final void finish() {
        if (tts != null) {
            // Calling stop drops pending utterances before the engine is released.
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
}
