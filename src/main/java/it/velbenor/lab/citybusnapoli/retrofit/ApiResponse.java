/*
 * Holds a server reply as Gson fills it from the JSON keys errore, messaggio and risposta_dati.
 * toString turns it back into JSON.
 */
package it.velbenor.lab.citybusnapoli.retrofit;

import com.google.gson.Gson;

public class ApiResponse {
    private int errore;
    private String messaggio;
    private Risposta_dati risposta_dati = null;
    public final int getErrore() {
        return this.errore;
    }

    public final Risposta_dati getRispostaDati() {
        return this.risposta_dati;
    }

    public final String toString() {
        return new Gson().toJson(this);
    }
}
