package it.velbenor.lab.citybusnapoli.activity;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.adapters.ActionClickListener;
import com.google.gson.Gson;
import listeners.QrListener;
import retrofit2.Call;
import qr.QrGeneratorTask;

import chtgupta.qrutils.qrview.QRView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.auth.FirebaseAuth;

import it.lumilab.utils.DialogUtils;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Ticket;
import it.velbenor.lab.citybusnapoli.retrofit.ApiResponse;
import it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI;

import java.util.List;

/**
 * Schermata che mostra un biglietto acquistato dall'utente.
 *
 * <p>Per un biglietto attivato viene utilizzato un oggetto QRView per la codifica dei dati
 * contenuti all'interno del biglietto.
 */
public class TicketActivity extends BaseActivity {

    // Per la selezione degli elementi dell'interfaccia
    public TextView ticketCodeText;
    /**
     * These views are fields because the static showTicketState reaches them through the activity.
     */
    public QRView qrView;
    public TextView detailsText;
    public Button actionButton;
    public LinearProgressIndicator progressIndicator;

    /**
     * Routine onCreate utilizzata per le operazioni di start dell'activity in esame.
     * <p>Viene richiesto lo stato aggiornato del biglietto mostrando un ProgressDialog.
     *
     * @param savedInstanceState Vecchia istanza associata alla TicketActivity
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating del layout
        setContentView(R.layout.activity_ticket);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back arrow as toolbar indicator
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Modifica del colore della navigation bar
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Cambia il colore della status bar
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        qrView = findViewById(R.id.qr);

        // Ticket passato come extra
        Gson gson = new Gson();
        // The EXTRA_TICKET extra is required: ticket is dereferenced right after parsing.
        Ticket ticket = gson.fromJson(getIntent().getStringExtra("EXTRA_TICKET"), Ticket.class);

        // Ottengo l'id utente
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        String userId = firebaseAuth.getCurrentUser().getUid();

        // Lancio la chiamata per lo stato del biglietto
        Call<ApiResponse> call = PaymentAPI.getApi().getTicketInfo(userId, ticket.getPnr(), 0);

        // Dialog
        ProgressDialog progressDialog = DialogUtils
                .showProgress(this, getString(R.string.progress_dialog_loading));

        // The callback receives both the activity and the dialog.
        call.enqueue(
                new TicketRequestCallback(this, this, progressDialog, 1));

        // Codice
        detailsText = findViewById(R.id.ticket_item_details);

        ticketCodeText = findViewById(R.id.ticket_code);

        TextView pnrText = findViewById(R.id.ticket_pnr);
        pnrText.setText(getString(R.string.ticket_pnr, ticket.getPnr()));

        ticketCodeText.setText(getString(R.string.ticket_receipt, ticket.getFormattedTimestamp()));

        // Ottengo il riferimento al button
        actionButton = findViewById(R.id.ticket_item_button);

        // Imposto listener utilizzando l'oggetto
        actionButton.setOnClickListener(
                new ActionClickListener(5, this, ticket));

        // The button, details and QR stay hidden until the ticket state is known. The progress bar
        // is INVISIBLE, so it keeps its space in the layout.
        actionButton.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        qrView.setVisibility(View.GONE);
        // Progress Bar
        progressIndicator = findViewById(R.id.progress_bar);
        progressIndicator.setVisibility(View.INVISIBLE);

    }

    /**
     * Aggiorna la schermata dell'activity in base allo stato del biglietto.
     *
     * @param ticketActivity L'activity da aggiornare
     * @param ticket         Il ticket da mostrare
     */
    public static void showTicketState(TicketActivity ticketActivity, Ticket ticket) {
        // Biglietto scaduto
        if (ticket.getState().equals(Ticket.STATE_EXPIRED)) {
            // Modifico la View in maniera tale da usare un button con testo
            // "Biglietto scaduto"
            ticketActivity.actionButton.setText(R.string.ticket_expired_state);

            // Expired and used differ only in label and tint (grey versus red). Both disable the
            // button, show the validity period and hide the QR.
            ticketActivity.actionButton.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(ticketActivity, R.color.md_grey_500)));

            // Disabilitazione del button
            ticketActivity.actionButton.setEnabled(false);

            // Alla fine si è applicato un setVisibility per l'actionButton
            ticketActivity.actionButton.setVisibility(View.VISIBLE);

            ticketActivity.detailsText.setText(
                    ticketActivity.getString(R.string.ticket_details,
                            ticket.getValidFromFormatted(),
                            ticket.getValidToFormatted()));
            ticketActivity.detailsText.setVisibility(View.VISIBLE);

            // Nasconde il QR
            ticketActivity.qrView.setVisibility(View.GONE);

        } else if (ticket.getState().equals(Ticket.STATE_USED)) { // Se lo stato del biglietto è utilizzato
            // Modifico la View in maniera tale da usare un button con testo
            // "Biglietto utilizzato"
            ticketActivity.actionButton.setText(R.string.ticket_used_state);

            ticketActivity.actionButton.setBackgroundTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(ticketActivity, R.color.md_red_500)));

            // Disabilitazione
            ticketActivity.actionButton.setEnabled(false);

            ticketActivity.actionButton.setVisibility(View.VISIBLE);

            // I dettagli bisogna considerarli visibili
            ticketActivity.detailsText.setText(
                    ticketActivity.getString(R.string.ticket_details,
                            ticket.getValidFromFormatted(),
                            ticket.getValidToFormatted()));
            ticketActivity.detailsText.setVisibility(View.VISIBLE);

            // QRView non più visibile
            ticketActivity.qrView.setVisibility(View.GONE);

        } else if (ticket.getState().equals(Ticket.STATE_ACTIVATED)) {
            // Biglietto attivato: si mostra il QR code se presente
            if (ticket.getQr() != null) {
                // Visualizzo la progress bar
                ticketActivity.progressIndicator.setVisibility(View.VISIBLE);

                // Attivazione del riquadro di visualizzazione dei dettagli
                ticketActivity.detailsText.setText(
                        ticketActivity.getString(R.string.ticket_details,
                                ticket.getValidFromFormatted(),
                                ticket.getValidToFormatted()));
                ticketActivity.detailsText.setVisibility(View.VISIBLE);

                // Disegna QR Code
                ticketActivity.qrView.setVisibility(View.VISIBLE);

                // Button non più visibile
                ticketActivity.actionButton.setVisibility(View.GONE);

                // Every QR line gets a trailing newline, including the last: lines "A" and "B"
                // give "A\nB\n".
                String data = "";
                for (String line : (List<String>) ticket.getQr()) {
                    data += line + "\n";
                }

                // Generazione del QR code con i dati del biglietto
                QRView qrView = ticketActivity.qrView;
                qrView.content = data;
                qrView.setMargin(4);
                qrView.darkColor = Color.BLACK;
                qrView.lightColor = Color.WHITE;
                qrView.listener = new QrListener(27);
                // The QR is generated by a task. This method never hides the progress indicator it
                // showed above.
                new QrGeneratorTask(qrView, qrView.content).execute(new String[0]);
            }
        } else {
            // Any state other than expired, used or activated shows details and button with the QR
            // hidden. An activated ticket with no QR data leaves every view as it was.
            ticketActivity.detailsText.setVisibility(View.VISIBLE);
            ticketActivity.actionButton.setVisibility(View.VISIBLE);
            ticketActivity.qrView.setVisibility(View.GONE);
        }

    }

    /**
     * Metodo per la gestione della pressione sul pulsante back.
     *
     * @param item Il pulsante che cattura l'evento
     * @return true se l'evento è stato gestito
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
