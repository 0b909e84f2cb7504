/*
 * Holds one response object from the transit service: lists of anomalies, lines, stops, routes,
 * messages, predictions, vehicle positions and tickets, plus single values such as an Integer
 * alert, a vehicle count, a payment id, a ticket and a fare. The class never assigns its own
 * fields, so each getter returns whatever was filled in from outside, or null for anything the
 * response did not carry.
 */
package it.velbenor.lab.citybusnapoli.retrofit;

import com.google.gson.Gson;

import it.velbenor.lab.citybusnapoli.dao.Anomalia;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Percorso;
import it.velbenor.lab.citybusnapoli.dao.PosizioneVeicolo;
import it.velbenor.lab.citybusnapoli.dao.Previsione;
import it.velbenor.lab.citybusnapoli.dao.Tariffa;
import it.velbenor.lab.citybusnapoli.dao.Ticket;

import java.util.List;

public class Risposta_dati {

    private Integer alert;
    private List<Anomalia> anomalie;
    private List<Linea> linee;
    private List<Palina> paline;
    private List<Percorso> percorso;
    private List<String> messaggi;
    private List<Object> vnv;

    private Integer vetture;

    private String paymentId;
    private List<Previsione> previsioni;

    private List<PosizioneVeicolo> veicoli;

    private List<Ticket> tickets;
    private Ticket ticket;

    private Tariffa tariffa;

    /**
     * Boxed Integer: it is null when the value was not set, so unboxing it to int without a check
     * throws.
     */
    public final Integer getAlert() {

        return alert;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes are seen by this
     * object too.
     */
    public final List<Anomalia> getAnomalie() {

        return anomalie;
    }

    public final List<Linea> getLinee() {

        return linee;
    }

    public final List<Palina> getPaline() {

        return paline;
    }

    public final List<Percorso> getPercorso() {

        return percorso;
    }

    public final List<String> getMessaggi() {

        return messaggi;
    }

    public final Integer getVetture() {
        return vetture;
    }

    public final String getPaymentId() {
        return paymentId;
    }

    public final List<Previsione> getPrevisioni() {

        return previsioni;
    }

    public final List<PosizioneVeicolo> getVeicoli() {

        return veicoli;
    }

    public final List<Ticket> getTickets() {

        return tickets;
    }

    public final Ticket getTicket() {

        return ticket;
    }

    public final Tariffa getTariffa() {

        return tariffa;
    }

    /**
     * Serializes the whole object to JSON with a new Gson on each call; by Gson's defaults, null
     * fields are left out of the text.
     */
    @Override
    public final String toString() {

        return (new Gson()).toJson(this);
    }

}
