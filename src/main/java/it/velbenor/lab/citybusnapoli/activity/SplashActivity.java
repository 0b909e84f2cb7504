package it.velbenor.lab.citybusnapoli.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import app.repo.DatabaseHelper;
import app.repo.TransitDao;
import dates.DateUtils;
import intents.IntentHelper;
import app.util2.AppUtils;

import it.velbenor.lab.citybusnapoli.GiraApplication;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Lo scopo principale della SplashActivity è consentire la corretta inizializzazione dei dati
 * da mostrare all'interno dell'applicazione.
 * <p>
 * Se i dati non sono aggiornati vengono effettuate le chiamate al servizio per il recupero
 * di linee e paline; al termine si apre la MainActivity.
 */

public class SplashActivity extends BaseActivity {

    /**
     * Both hold days in the yyyyMMdd form, so comparing them as integers orders days correctly.
     * today is written as the new update date only when both downloads succeed.
     */
    public int today, lastUpdateDate;

    public final String LOG_TAG = "SplashActivity";

    /**
     * These count the two server replies. onLoadFinished acts only once their sum reaches 2.
     */
    public int successCount = 0, failureCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GiraApplication giraTpl = (GiraApplication) getApplicationContext();

        GiraApplication.hmacToken = giraTpl.computeSignature();

        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();

        // Prendo un riferimento al database
        db.beginTransaction();

        // This counts lines with stato = 1. Zero means the local tables are empty, so the bundled
        // data is loaded below.
        Cursor cursor = db.query(
                "linee_anm", // Nome della tabella
                // Definiamo la proiezione completa con tutti i valori della tabella
                null,
                "stato = 1", // Filtraggio in base allo stato
                null, // Nessun argomento per la clausola selection
                null, // Non raggruppare per riga
                null, // Nessuna clausola having
                "nomeLinea" // Ordinare in base al nome della linea
        );

        db.setTransactionSuccessful();
        db.endTransaction();

        int entries = cursor.getCount();

        // Chiudo il cursore dato che non verrà utilizzato ancora
        cursor.close();

        // Empty tables: the last update date and the saved line name are reset before reloading
        // from the bundled raw resources.
        if (entries == 0) {
            // Reimposto la data dell'ultimo aggiornamento al valore iniziale
            AppUtils.putPrefValue(this, GiraApplication.initialUpdateDate,
                    getString(R.string.update_date_pref_key));

            // Azzero il nome della linea salvata
            AppUtils.putPrefValue(this, "", getString(R.string.branch_linea_nome_key));

            String linee =
                    DateUtils.readRawResource(this, R.raw.lines_anm);

            String paline =
                    DateUtils.readRawResource(this, R.raw.bustops_anm);

            // Popolamento delle tabelle con i dati inclusi nell'applicazione
            com.google.gson.Gson gson = new com.google.gson.Gson();
            ApiResponse lineeResponse = gson.fromJson(linee, ApiResponse.class);
            ApiResponse palineResponse = gson.fromJson(paline, ApiResponse.class);

            // Salvataggio delle linee
            TransitDao.saveLinee(this, lineeResponse.getRispostaDati().getLinee());

            // Salvataggio delle paline
            TransitDao.savePaline(this, palineResponse.getRispostaDati().getPaline());

            // Aggiornamento delle paline preferite
            db = DatabaseHelper.getInstance(this).getWritableDatabase();

            db.beginTransaction();
            Cursor oldFavPalineCursor = db.query("paline_preferite", // nome tabella
                    null, // proiezione completa con tutti i valori della tabella
                    null, // niente where clause
                    null, // nessun parametro where
                    null, // nessun gruppo
                    null, // niente having clause
                    null // niente order by clause
            );

            // Vettore che mi permette di mantenere in memoria le nuove paline
            ArrayList<Palina> newFavPaline = new ArrayList<>();

            // The favourites table is rebuilt only if at least one saved code contains
            // Palina.DELIMITATORE. Otherwise it is left untouched.
            if (oldFavPalineCursor.getCount() > 0) {
                // Controllo se esiste anche un solo riferimento a una palina con codice composto
                boolean oldPalinaFound = false;
                // The scan stops at the first composite code found.
                for (; oldFavPalineCursor.moveToNext(); ) {
                    String codice = oldFavPalineCursor.getString(oldFavPalineCursor.getColumnIndex(
                            "id_palina"));

                    if (codice.contains(Palina.DELIMITATORE)) {
                        oldPalinaFound = true;
                        break;
                    }
                }

                // The first transaction is closed before a new one is opened for the rewrite.
                db.setTransactionSuccessful();
                db.endTransaction();
                oldFavPalineCursor.close();

                if (oldPalinaFound) {
                    // Prendo un riferimento al database
                    db = DatabaseHelper.getInstance(this).getWritableDatabase();
                    db.beginTransaction();

                    oldFavPalineCursor = db.query("paline_preferite", // nome tabella
                            null, // proiezione completa
                            null, // niente where clause
                            null, // nessun parametro where
                            null, // nessun gruppo
                            null, // niente having clause
                            null // niente order by clause
                    );

                    // Vettore che mi permette di mantenere in memoria le nuove paline
                    newFavPaline = new ArrayList<>();

                    // This counts favourites that resolve to a stop in the new data. The insert
                    // loop below runs only when it is non-zero.
                    int favPaline = 0;

                    // Leggo i dati di tutte le tuple;
                    while (oldFavPalineCursor.moveToNext()) {
                        Palina favPalina = null;

                        // Primo attributo: codice
                        String codice = oldFavPalineCursor.getString(oldFavPalineCursor.getColumnIndex(
                                "id_palina"));

                        // Secondo attributo: descrizione
                        String nome = oldFavPalineCursor.getString(oldFavPalineCursor.getColumnIndex(
                                "descrizione"));

                        // Se il codice della vecchia palina contiene il delimitatore
                        if (codice.contains(Palina.DELIMITATORE)) {
                            Palina regressedBustop = new Palina(codice, nome);
                            // The new id is read from regressedBustop after findPalina, while the
                            // saved description is kept.
                            TransitDao.findPalina(this, regressedBustop);

                            favPalina = new Palina(regressedBustop.getId(), nome);

                            favPaline++;

                        } else {
                            // Ricerca del codice sulla nuova struttura
                            Palina regressedBustop = TransitDao.getPalinaByCodice(this, codice);

                            // A plain code missing from the new data is dropped from the
                            // favourites.
                            if (regressedBustop != null) {
                                favPalina = new Palina(regressedBustop.getId(), nome);

                                favPaline++;
                            }
                        }

                        if (favPalina != null) {
                            newFavPaline.add(favPalina);
                        }
                    }

                    oldFavPalineCursor.close();
                    // The delete runs even when no favourite was rebuilt, so in that case the
                    // table ends up empty.
                    db.delete("paline_preferite", null, null);

                    if (favPaline == 0) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    } else {
                        // Popolo la tabella con le nuove preferenze
                        for (Palina p : newFavPaline) {
                            ContentValues values = new ContentValues();
                            values.put("id_palina", p.getId());
                            values.put("descrizione", p.getNome());
                            db.insert("paline_preferite", null, values);

                            values.clear();
                        }

                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                }
            } else {
                // Non ci sono preferenze salvate, si salta il procedimento...
                db.setTransactionSuccessful();
                db.endTransaction();
                oldFavPalineCursor.close();
            }

            // Gestisco la linea preferita
            if (!AppUtils.getPrefString(this,
                    getString(R.string.fast_search_pref_key),
                    "{").contains("{")) {

                Linea linea = TransitDao.getLineaByNome(this, AppUtils.getPrefString(this,
                        getString(R.string.fast_search_pref_key),
                        ""));

                if (linea != null) {
                    // Salvataggio della linea all'interno delle preferenze
                    AppUtils.putPrefValue(this, linea.toString(),
                            getString(R.string.fast_search_pref_key));

                    // Aggiornamento della linea preferita
                    TransitDao.setPreferredLinea(this, linea);
                } else {
                    // Linea non trovata: si azzera la preferenza
                    AppUtils.putPrefValue(this, "", getString(R.string.fast_search_pref_key));
                }
            }
        }

        // Controllo extra del link...
        String topic;

        // Controllo sull'argomento del link ricevuto come esterno
        if (getIntent() != null) {
            topic = getIntent().getStringExtra("topics");
            if (topic != null && !topic.equals("")) {
                List<String> topics;
                // Arrays.asList returns a fixed-size list: set works, but add would throw.
                topics = Arrays.asList(getResources().getStringArray(R.array.topics_notifiche));
                for (int i = 0; i < topics.size(); i++) {
                    topics.set(i, topics.get(i).toLowerCase());
                }
                // The resource topics are lowercased but the incoming topic is not, so it must
                // already be lowercase to match. "viabilita" is accepted even if it is absent from
                // the array.
                if (topic.equals("viabilita") || topics.contains(topic)) {
                    //se è un tema valido apro la news activity con il tema per il filtraggio.
                    Intent newsIntent = new Intent(this, NewsActivity.class);
                    newsIntent.putExtra("topics", topic);
                    startActivity(newsIntent);
                    finish();
                    // A topic link ends the splash here, skipping the update check and the launch
                    // counter.
                    return;
                }
            }
            //controllo sul news link esterno
            String url = getIntent().getStringExtra("url");
            if (url != null) {
                //se torna true è andato a buon fine
                if (IntentHelper.openUrl(this, url)) {
                    // finisco qui l'activity
                    finish();
                    // Only a successful open ends the splash. Otherwise the flow goes on to the
                    // update check.
                    return;
                }
            }
        }

        lastUpdateDate = AppUtils.getPrefInt(this,
                GiraApplication.initialUpdateDate,
                getString(R.string.update_date_pref_key));

        // Determino la data corrente nel formato yyyyMMdd
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // df.format gives eight digits in yyyyMMdd order, parsed as one int.
        today = Integer.parseInt(df.format(new Date()));

        // Se abbiamo già i dati a disposizione vai alla home
        if (lastUpdateDate >= today) {
            // Data is already updated for today or later, so no network call is made.
            openMainActivity();
        } else {
            // Aggiornamento di linee e paline dal server
            RestAPI.getApi().getLines(lastUpdateDate).enqueue(
                    new SplashApiCallback(this, this, 0));

            // Both requests run concurrently, tagged 0 for lines and 1 for stops.
            RestAPI.getApi().getStops(lastUpdateDate)
                    .enqueue(new SplashApiCallback(this,
                            this,
                            1));
        }

        // This is reached on every launch not redirected by a link, before the downloads complete.
        int appOpenings = AppUtils.getPrefInt(this, 0, getString(R.string.app_open_pref_key));

        // Controllo numero totale di avvii
        AppUtils.putPrefValue(this, appOpenings + 1, getString(R.string.app_open_pref_key));
    }

    /**
     * Handles one finished request and acts only on the second report. The date is saved only when
     * both succeed, so a partial failure retries on the next launch. After a failure the main
     * screen opens only while the activity is active.
     */
    public static void onLoadFinished(SplashActivity splashActivity, boolean success) {
        if (success) {
            splashActivity.successCount++;
        } else {
            splashActivity.failureCount++;
        }
        // The check is exactly 2, so any further report does nothing.
        if (splashActivity.successCount + splashActivity.failureCount == 2) {
            // Le chiamate possono avvenire con successo o meno:
            // ciò che conta è la loro conclusione.
            if (splashActivity.successCount == 2) {
                // Viene aggiornata la data dell'ultimo aggiornamento
                AppUtils.putPrefValue(splashActivity, splashActivity.today,
                        splashActivity.getString(R.string.update_date_pref_key));
                splashActivity.openMainActivity();
            } else if (splashActivity.isActive) {
                // In caso di errori si prosegue solo se l'activity è attiva
                splashActivity.openMainActivity();
            }
        }
    }

    public final void openMainActivity() {
        // The splash extras are forwarded so link data reaches MainActivity, along with a flag
        // marking the splash origin.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (getIntent() != null)
            intent.putExtras(getIntent());
        intent.putExtra("EXTRA_FROM_SPLASH", true);
        startActivity(intent);
        finish();
    }
}
