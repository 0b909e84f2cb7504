/*
 * Drives the tickets screens end to end: before each test a fresh user is created, and a helper
 * opens the tickets screen through the Alibus page's buy action. Tests then work the buy tab,
 * payment selector, payment screen and ticket screen against the ticket server from Backends.
 * Where a gateway is needed, selector() starts a new PaymentGatewayServer and points the app's
 * base URL and default TLS factory at it. Because that gateway refuses every request's licence,
 * tests hand the follow-up answers to the app's own callbacks. Activity results are passed between
 * screens by hand through handBack. The payer and language fields shape the answer that selector()
 * builds.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import backend.PaymentGatewayServer;
import backend.TicketServer;
import cmp.util.CmpUtils;
import chtgupta.qrutils.qrview.QRView;
import com.velneto.payment.PaymentActivity;
import com.velneto.payment.PaymentSelectorActivity;
import app.payment.ExecuteCallback;
import app.payment.PaymentCallback;
import app.payment.PaymentContext;
import app.payment.PaymentResultHandler;
import app.payment.PaymentRunnable;
import app.payment.ServiceListCallback;
import checkout.JsInterface;
import it.velbenor.lab.citybusnapoli.activity.TicketActivity;
import it.velbenor.lab.citybusnapoli.activity.AlibusActivity;
import it.velbenor.lab.citybusnapoli.activity.TicketsTabActivity;

/**
 * Issue 17: the tickets screens (tariff, quantity, purchase start, my tickets, ticket detail with
 * QR, activation), signed in through the sign-in stand-in, against the ticket backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {
    /**
     * Static, so it keeps counting across the tests of the run and no two tests ask to create the
     * same account.
     */
    private static int accounts;
    /**
     * The process-wide auth instance; signing out both before and after each test keeps one test's
     * user from leaking into the next.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private TicketServer server;
    /**
     * Set only by selector(), so signedOut stops a gateway only for tests that went through it.
     */
    private PaymentGatewayServer gateway;
    /** The payer (saved cards) in the methods answer, if any. */
    private JSONObject payer;
    /** The payment's language in the methods answer, if any. */
    private String language;

    @Before
    public void signedIn() throws Exception {
        // Kept so tests can assert on what the backend holds, in its payments and tickets maps.
        server = Backends.tickets();
        auth.signOut();
        // uid() later reads getCurrentUser(), which relies on this new account being the current
        // user.
        auth.createUserWithEmailAndPassword("buyer" + (++accounts) + "@example.org", "secret1");
    }

    @After
    public void signedOut() {
        auth.signOut();
        // The null check covers tests that never called selector(); a gateway started locally
        // inside a test is stopped by that test.
        if (gateway != null) gateway.stop();
    }

    private String uid() {
        // Fails with a NullPointerException when no user is signed in.
        return auth.getCurrentUser().getUid();
    }

    /** The intent of the Alibus page's buy action (drawer row 3) for a signed-in user. */
    private static Intent ticketsFromAlibus() throws Exception {
        // Robolectric does not run the activity that the visit button starts; it records the
        // intent on the shadow, where it is read and checked to target the tickets screen.
        AlibusActivity alibus = Backends.alibusFromDrawer();
        alibus.findViewById(R.id.visit_button).performClick();
        Intent next = shadowOf(alibus).getNextStartedActivity();
        assertEquals(TicketsTabActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The tickets screen as the Alibus page's buy action opens it for a signed-in user. */
    private static TicketsTabActivity ticketsScreen() throws Exception {
        TicketsTabActivity tickets = Robolectric.buildActivity(TicketsTabActivity.class, ticketsFromAlibus()).setup().get();
        View content = tickets.findViewById(R.id.contentLinearLayout);
        // The content layout becoming visible is the point the helper waits for before tests read
        // the screen.
        Backends.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        return tickets;
    }

    private static String text(TicketsTabActivity a, int id) {
        // The id must name a TextView or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the terms and taps Buy; returns the intent the app starts once the backend answers. */
    private static Intent buy(TicketsTabActivity tickets) throws InterruptedException {
        ((CheckBox) tickets.findViewById(R.id.checkbox_license)).setChecked(true);
        // Buy is pressed only after the terms box is ticked, because without it the screen only
        // warns and starts nothing.
        tickets.findViewById(R.id.buy_btn).performClick();
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so it must be kept at the moment it is read.
        Intent[] next = new Intent[1];
        Backends.idleUntil(() -> (next[0] = shadowOf(tickets).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Tickets bought through the app, then paid by the test's own call to the gateway stand-in. */
    private void boughtTickets(int quantity) throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        // The quantity starts at 1, so quantity - 1 taps on + are needed; for 2 that is one tap.
        for (int i = 1; i < quantity; i++) tickets.findViewById(R.id.increaseButton).performClick();
        buy(tickets);
        // Marks paid the payment id that the app recorded when Buy started, so the backend issues
        // tickets without a real payment.
        server.markPaid(app.util3.AppUtils.INSTANCE.getPaymentId());
    }

    private static RecyclerView ticketList(TicketsTabActivity tickets) throws InterruptedException {
        RecyclerView list = tickets.findViewById(R.id.recyclerViewTickets);
        View message = tickets.findViewById(R.id.textViewMessage);
        // Waits until either the list or the empty message shows. The list is then measured and
        // laid out, so the RecyclerView creates child rows and getChildAt returns a view.
        Backends.idleUntil(() -> list.getVisibility() == View.VISIBLE || message.getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The selector that Buy starts ({@code next}), past the gateway's licence refusal of the methods
     * request (dismissed), given the methods answer by the test's own call, as the app's callback
     * hands it on.
     */
    private PaymentSelectorActivity selector(Intent next, String... circuits) throws Exception {
        // Each call starts a new server and keeps it in the field, so signedOut stops it.
        gateway = new PaymentGatewayServer().start();
        // The base URL and the default TLS socket factory are process-wide. They are set before
        // the selector is built, so its requests reach this server and its certificate is
        // accepted.
        app.util3.AppUtils.INSTANCE.setBaseUrl(gateway.origin());
        HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext().getSocketFactory());
        PaymentSelectorActivity selector = Robolectric.buildActivity(PaymentSelectorActivity.class, next).setup().get();
        // The selector's first request is refused by the gateway, which shows an AlertDialog. That
        // dialog is dismissed before the answer is handed on.
        Backends.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The answer carries the amount, brands and circuits. putOpt skips null values, so payer
        // and language appear only when the test set them beforehand.
        JSONObject settings = new JSONObject().put("isTokenizationActive", false).put("isTokenizationImplicitActive", false);
        new PaymentCallback(selector, 1).onSuccess(new JSONObject().put("item", new JSONObject()
                .put("tokenize", false).put("amount", "3.60").put("products", new JSONArray())
                .put("brands", new JSONArray().put("VISA")).put("circuits", new JSONArray(List.of(circuits)))
                .put("settings", settings).putOpt("payer", payer).putOpt("language", language)));
        // Runs the UI work that the callback posted, so the selector's list is filled when it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return selector;
    }

    /** Taps the selector's row labelled with the string {@code label}; opens the screen it starts. */
    private static PaymentActivity pick(PaymentSelectorActivity selector, int label) {
        ListView list = selector.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a new row for each index, so the label read is the
            // adapter's own for that row.
            View row = list.getAdapter().getView(i, null, list);
            // Every row whose bank label matches the string resource is clicked. If none matches,
            // no activity is started and open is null.
            if (((TextView) row.findViewById(R.id.bank)).getText().toString().equals(selector.getString(label))) {
                list.performItemClick(row, i, i);
            }
        }
        Intent open = shadowOf(selector).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentActivity.class, open).setup().get();
    }

    /** Types {@code text} key by key into the field {@code id}, which gets the focus first. */
    private static EditText type(PaymentActivity pay, int id, String text) {
        EditText field = pay.findViewById(id);
        // Focus is set on both the view and the activity's shadow, so either one reports the field
        // as focused while typing.
        field.requestFocus();
        shadowOf(pay).setCurrentFocus(field);
        // Appending one character at a time lets the text watchers react to each key as they would
        // to typing. For example, "1239" in the date field ends as "12/39".
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idle();
        return field;
    }

    /** Hands the payment screen's result to the selector and the selector's on to the tickets screen. */
    private static void handBack(PaymentActivity pay, PaymentSelectorActivity selector, TicketsTabActivity tickets, Intent next) {
        // Robolectric does not deliver results between activities. After idling, so the payment
        // screen's pending finish has set its result, that result is passed to the selector. The
        // selector's result then goes to the tickets screen with the intent that started the
        // selector. The order matters because the selector's own result exists only after it
        // handles the payment's.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(selector).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(),
                shadowOf(pay).getResultIntent());
        shadowOf(tickets).receiveResult(next, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // Lets the tickets screen show whatever dialog its result handling posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog that the gateway's answer opens, and the request it answered. */
    private android.app.Dialog answered(String path) throws InterruptedException {
        // Requiring both a showing dialog and the path in the gateway's request log keeps an
        // earlier dialog from satisfying the wait.
        Backends.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && gateway.requests.contains(path));
        return ShadowDialog.getLatestDialog();
    }

    private static String message(android.app.Dialog dialog) {
        // An AlertDialog shows its message in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // Job 1: the buy tab shows the backend's tariff; + and - change the quantity within 1..99 and the total.
    @Test
    public void buyTabShowsTariffAndQuantityTotal() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        // At quantity 1 the total is the backend's tariff of 1.8. Both sides format through
        // CmpUtils, so the locale's decimal separator matches.
        assertEquals(tickets.getString(R.string.total_txt, CmpUtils.INSTANCE.formatNumber(1.8)),
                text(tickets, R.id.total_textview));

        // Two taps take the quantity from 1 to 3. The expected total is computed the same way, as
        // 1.8 * 3.
        tickets.findViewById(R.id.increaseButton).performClick();
        tickets.findViewById(R.id.increaseButton).performClick();
        assertEquals("3", text(tickets, R.id.quantityTextView));
        assertEquals(tickets.getString(R.string.total_txt, CmpUtils.INSTANCE.formatNumber(1.8 * 3)),
                text(tickets, R.id.total_textview));

        // Four taps on - from 3 would reach -1 without a lower bound; the expected 1 shows the
        // quantity stops there.
        for (int i = 0; i < 4; i++) tickets.findViewById(R.id.decreaseButton).performClick();
        assertEquals("1", text(tickets, R.id.quantityTextView));
    }

    // Job 1: Buy without the terms ticked only warns; nothing is started at the backend.
    @Test
    public void buyWithoutTermsWarnsAndStartsNothing() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        // The payment count is taken first, so the test shows that no payment was added.
        int before = server.payments.size();
        tickets.findViewById(R.id.buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tickets.getString(R.string.warn_accept_terms), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.payments.size());
        assertNull(shadowOf(tickets).getNextStartedActivity());
    }

    // Jobs 1 and 2: with the terms ticked the payment starts at the backend and the payment selector
    // asks the gateway with the app's licence key; the gateway refuses the placeholder key, the app
    // shows the refusal and fails the payment, and nothing is bought.
    @Test
    public void buyEndsAtLicenceRefusalAndBuysNothing() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        tickets.findViewById(R.id.increaseButton).performClick();
        // One tap on + before Buy makes the quantity 2, which the backend's payment record must
        // carry.
        Intent next = buy(tickets);
        assertEquals(PaymentSelectorActivity.class.getName(), next.getComponent().getClassName());
        // The payment id that the app keeps from the backend's start answer, used to look up the
        // record the backend holds.
        String paymentId = app.util3.AppUtils.INSTANCE.getPaymentId();
        assertEquals(uid(), server.payments.get(paymentId).uid());
        assertEquals(2, server.payments.get(paymentId).quantity());

        // The app names the gateway's host (PaymentFragment.payUrl): the test points it at the stand-in.
        PaymentGatewayServer gateway = new PaymentGatewayServer().start();
        try {
            app.util3.AppUtils.INSTANCE.setBaseUrl(gateway.origin());
            HttpsURLConnection.setDefaultSSLSocketFactory(gateway.sslContext().getSocketFactory());
            PaymentSelectorActivity selector = Robolectric.buildActivity(PaymentSelectorActivity.class, next).setup().get();
            Backends.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
            // The selector makes exactly one request, for this payment, before it shows the
            // refusal.
            assertEquals(List.of("/wizard/v1/payment/getPayment/" + paymentId), gateway.requests);
            assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString()
                    .startsWith(PaymentGatewayServer.REFUSAL));

            // Confirming the refusal finishes the selector with result code 903.
            refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(selector.isFinishing());
            assertEquals(903, shadowOf(selector).getResultCode());
        } finally {
            gateway.stop();
        }
        assertFalse(server.payments.get(paymentId).paid());
        // getOrDefault covers a user the backend holds no tickets for.
        assertTrue(server.tickets.getOrDefault(uid(), List.of()).isEmpty());
    }

    // Job 2: a payment-start answer that carries no data (the backend's refusal) closes the progress
    // dialog and starts nothing.
    @Test
    public void paymentStartWithoutDataStartsNothing() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        app.bus.ui.PaymentFragment buyTab = null;
        // Finds the buy tab among the screen's fragments; if there are several, the last one wins.
        for (androidx.fragment.app.Fragment f : tickets.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.bus.ui.PaymentFragment) buyTab = (app.bus.ui.PaymentFragment) f;
        }
        // Gson builds an answer that has the error fields but no data.
        it.velbenor.lab.citybusnapoli.retrofit.ApiResponse refused = new com.google.gson.Gson().fromJson(
                "{\"errore\":1,\"messaggio\":\"Richiesta non valida\"}", it.velbenor.lab.citybusnapoli.retrofit.ApiResponse.class);
        // The progress dialog is shown first, so the test can check that the callback closes it.
        android.app.ProgressDialog progress = it.lumilab.utils.DialogUtils.showProgress(tickets, "");
        // The Call from getTariff(0) is created but never run; it only fills the callback's call
        // argument, while the answer is handed in directly.
        new app.bus.ui.BusApiCallback(buyTab, tickets, progress).onResponse(
                it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI.getApi().getTariff(0), retrofit2.Response.success(refused));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(tickets).getNextStartedActivity());
    }

    // Job 2: the selector names the methods in the language of the gateway's payment.
    @Test
    public void selectorTakesPaymentLanguage() throws Exception {
        // Set before selector() builds the methods answer, so the answer carries it.
        language = "en";
        // With a single circuit the selector's list has one row, at index 0.
        ListView list = selector(buy(ticketsScreen()), "CREDITCARD").findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Credit card", ((TextView) row.findViewById(R.id.bank)).getText().toString());
    }

    // Job 5: my tickets shows its empty text, then the user's tickets; a tap opens the ticket.
    @Test
    public void myTicketsListsTicketsAndOpensOne() throws Exception {
        TicketsTabActivity empty = ticketsScreen();
        // A newly created user has no tickets, so the empty message is the view that shows.
        ticketList(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewMessage).getVisibility());
        assertEquals("Non hai biglietti", ((TextView) empty.findViewById(R.id.textViewMessage)).getText().toString());

        boughtTickets(2);
        // A new screen is built after the purchase so the list loads again from the backend.
        TicketsTabActivity tickets = ticketsScreen();
        RecyclerView list = ticketList(tickets);
        assertEquals(2, list.getAdapter().getItemCount());
        // The backend's first ticket for this user is expected in the list's first row.
        String pnr = (String) server.tickets.get(uid()).get(0).get("pnr");
        View row = list.getChildAt(0);
        assertEquals(pnr, ((TextView) row.findViewById(R.id.tickets_row_time)).getText().toString());

        row.performClick();
        Intent open = shadowOf(tickets).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), open.getComponent().getClassName());
        // The ticket reaches the detail screen as a string extra that contains its pnr.
        assertTrue(open.getStringExtra("EXTRA_TICKET").contains(pnr));
    }

    /** My tickets, from the Alibus page: the intent that a tap on the first ticket sends. */
    private static Intent firstTicketOpened() throws Exception {
        RecyclerView list = ticketList(ticketsScreen());
        list.getChildAt(0).performClick();
        // The list's context is the tickets activity that holds it, so its shadow has the intent
        // the tap started.
        return shadowOf((TicketsTabActivity) list.getContext()).getNextStartedActivity();
    }

    /** The ticket screen that the intent opens, once the backend's answer shows its button. */
    private static TicketActivity ticketShown(Intent open) throws InterruptedException {
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, open).setup().get();
        View button = ticket.findViewById(R.id.ticket_item_button);
        // The button becomes visible once the backend's answer has been applied, so tests read the
        // screen only after that.
        Backends.idleUntil(() -> button.getVisibility() == View.VISIBLE);
        return ticket;
    }

    // Job 6: a created ticket shows its activate button; activation calls the backend and the QR shows;
    // once its validity is over, it shows as expired.
    @Test
    public void ticketActivationShowsQrThenExpires() throws Exception {
        boughtTickets(1);
        Intent open = firstTicketOpened();
        TicketActivity ticket = ticketShown(open);
        View button = ticket.findViewById(R.id.ticket_item_button);
        QRView qr = ticket.findViewById(R.id.qr);
        // The QR stays hidden until the ticket is activated.
        assertEquals(View.GONE, qr.getVisibility());

        button.performClick();
        // Activation calls the backend, and the QR shows once its answer arrives.
        Backends.idleUntil(() -> qr.getVisibility() == View.VISIBLE);
        Map<String, Object> held = server.tickets.get(uid()).get(0);
        assertEquals("ACTIVATED", held.get("state"));
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // The QR content is the backend's lines joined by newlines, with one more newline at the
        // end.
        assertEquals(String.join("\n", (List<String>) held.get("qr")) + "\n", qr.content);

        // once its validity is over, the backend reports the ticket expired and the app shows it so
        server.clock = java.time.Clock.offset(java.time.Clock.systemUTC(),
                java.time.Duration.ofMinutes(TicketServer.VALID_MINUTES + 1));
        TicketActivity later = ticketShown(open);
        android.widget.Button expired = later.findViewById(R.id.ticket_item_button);
        assertEquals(later.getString(R.string.ticket_expired_state), expired.getText().toString());
        assertFalse(expired.isEnabled());
        assertEquals(View.GONE, later.findViewById(R.id.qr).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.ticket_item_details).getVisibility());
    }

    // Jobs 3 and 4: card entry (VISA by its number, expiry typed as MM/YY, CVV of 3) enables Pay;
    // Pay posts to the gateway's https execute URL, which refuses the licence, and the failure
    // reaches the tickets screen as 903 with its error dialog.
    @Test
    public void cardPaymentRefusedReachesTicketsAsFailure() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        Intent next = buy(tickets);
        PaymentSelectorActivity selector = selector(next, "CREDITCARD", "SATISPAY");
        PaymentActivity pay = pick(selector, R.string.lb_credit_card);
        View payButton = pay.findViewById(R.id.payButton);
        // The digits are grouped 4-4-4-4 as they are typed, and the brand is read from the number.
        assertEquals("4111 1111 1111 1111", type(pay, R.id.numberField, "4111111111111111").getText().toString());
        assertEquals("VISA", pay.getCardBrand());
        assertEquals("12/39", type(pay, R.id.dateField, "1239").getText().toString());
        // With number and expiry valid but no CVV, Pay stays disabled.
        assertFalse(payButton.isEnabled());
        type(pay, R.id.cvvField, "123");
        assertTrue(payButton.isEnabled());

        payButton.performClick();
        // The payment screen shows the gateway's refusal after posting to the execute URL.
        Backends.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(PaymentGatewayServer.REFUSAL));
        // The request log is the assertion's message, so a failure shows which paths were actually
        // asked.
        assertTrue(gateway.requests.toString(), gateway.requests.contains("/wizard/v1/payment/execute/" + app.util3.AppUtils.INSTANCE.getPaymentId()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the refusal lets the payment screen finish, and its failure is handed back up
        // to the tickets screen.
        handBack(pay, selector, tickets, next);
        assertEquals(903, shadowOf(selector).getResultCode());
        assertEquals(tickets.getString(R.string.payment_error), message(ShadowDialog.getLatestDialog()));
    }

    // Job 3, the harmless mistake: a number that fails the check keeps Pay disabled and says so.
    @Test
    public void invalidCardNumberKeepsPayDisabled() throws Exception {
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "CREDITCARD"), R.string.lb_credit_card);
        type(pay, R.id.numberField, "4111111111111112");
        type(pay, R.id.dateField, "1239");
        type(pay, R.id.cvvField, "123");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.error_layout).getVisibility());
        assertEquals(pay.getString(R.string.access_error_card_number),
                ((TextView) pay.findViewById(R.id.error_text)).getText().toString());
        assertFalse(pay.findViewById(R.id.payButton).isEnabled());
    }

    // Jobs 3 and 4: the gateway's 3-D Secure answer (handed by the test) opens the web dialog; its
    // page's success message pays, and the paid result reaches the tickets screen as 902: success
    // dialog and the tickets tab, which lists what the billing stand-in holds as paid.
    @Test
    public void threeDSecureSuccessReachesTicketsAsPaid() throws Exception {
        TicketsTabActivity tickets = ticketsScreen();
        Intent next = buy(tickets);
        PaymentSelectorActivity selector = selector(next, "CREDITCARD");
        PaymentActivity pay = pick(selector, R.string.lb_credit_card);
        // An answer marked as HTML goes through parseExecuteResponse to the payment screen's
        // callback, as a 3-D Secure challenge would.
        String html = "<html><body><form action=\"#top\">3DS 100%</form></body></html>";
        app.util3.AppUtilsKt.parseExecuteResponse(new JSONObject().put("isHTML", true)
                .put("response", html), new ExecuteCallback(pay));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(challenge.isShowing());
        android.webkit.WebView web = challenge.findViewById(R.id.wv);
        // the page as the web view reads its data: base64, or else cut at '#' and percent-decoded
        org.robolectric.shadows.ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        // The page is read back from the web view's last data load and must equal the HTML that
        // was handed in.
        assertEquals(html, "base64".equals(page.encoding)
                ? new String(android.util.Base64.decode(page.data, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8)
                : android.net.Uri.decode(page.data.split("#")[0]));
        ((JsInterface) shadowOf(web).getJavascriptInterface("ReactNativeWebview")).postMessage("velneto_SUCCESS_message");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(challenge.isShowing());
        assertTrue(pay.isFinishing());

        // The backend marks the payment paid before the result is handed back, so the tickets tab
        // has a ticket to list.
        server.markPaid(app.util3.AppUtils.INSTANCE.getPaymentId());
        handBack(pay, selector, tickets, next);
        assertEquals(902, shadowOf(selector).getResultCode());
        assertEquals(tickets.getString(R.string.payment_success), message(ShadowDialog.getLatestDialog()));
        // Index 1 of the view pager is the tab that lists the bought tickets.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tickets.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, ticketList(tickets).getAdapter().getItemCount());
    }

    // Job 3: Satispay buy-now posts the phone, refused by the gateway's licence check; behind it a
    // pending answer makes the app poll verify, whose refusal shows the code and fails after 5 s.
    // Bancomat Pay's paid answer shows the success dialog and pays after 5 s.
    @Test
    public void buyNowPollsVerifyAndPaysOnSuccess() throws Exception {
        PaymentSelectorActivity selector = selector(buy(ticketsScreen()), "SATISPAY", "BPAY");
        // Read after buying, while it still holds this purchase's id, because the verify path is
        // built from it.
        String paymentId = app.util3.AppUtils.INSTANCE.getPaymentId();
        PaymentActivity satispay = pick(selector, R.string.lb_satispay);
        type(satispay, R.id.tel_number_txt, "3331234567");
        satispay.findViewById(R.id.satispay_btn).performClick();
        // The phone number is posted to buy-now and refused by the gateway.
        assertTrue(message(answered("/wizard/v1/payments/buynow")).startsWith(PaymentGatewayServer.REFUSAL));
        ShadowDialog.getLatestDialog().dismiss();

        // showResult is handed a code directly, the way the pending answer would reach it.
        new PaymentResultHandler(satispay).showResult("IGFS_890");
        android.app.Dialog failed = answered("/wizard/v1/payments/verify/" + paymentId + "/satispay");
        assertEquals(satispay.getString(R.string.msg_buy_error), ((TextView) failed.findViewById(R.id.dialog_text)).getText().toString());
        // Advances the looper's clock by five seconds, so the delayed failure runs and sets the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(903, shadowOf(satispay).getResultCode());

        // The same selector is used again to open the Bancomat Pay screen.
        PaymentActivity bancomat = pick(selector, R.string.lb_bancomat_pay);
        new PaymentResultHandler(bancomat).showResult("IGFS_000");
        android.app.Dialog paid = ShadowDialog.getLatestDialog();
        assertEquals(bancomat.getString(R.string.msg_buy_success_1), ((TextView) paid.findViewById(R.id.dialog_error)).getText().toString());
        // After five seconds the success dialog closes and the screen finishes with 902.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(paid.isShowing());
        assertEquals(902, shadowOf(bancomat).getResultCode());
    }

    // Job 3: Alipay posts its APN request, refused by the licence check; behind it the wallet's
    // page (answer handed by the test) opens in the web dialog, and closing it fails the payment.
    @Test
    public void alipayOpensWalletPageAndClosingFails() throws Exception {
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "ALIPAY", "WECHAT"), R.string.lb_alipay);
        // Opening the Alipay screen posts its request at once, without any tap.
        assertTrue(message(answered("/wizard/v1/payments/apn")).startsWith(PaymentGatewayServer.REFUSAL));
        ShadowDialog.getLatestDialog().dismiss();

        // A PaymentRunnable run directly opens the wallet page in the web dialog.
        new PaymentRunnable(new PaymentContext(pay), "https://wallet.example.org/pay", 1).run();
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        android.webkit.WebView web = page.findViewById(R.id.wv);
        assertEquals("https://wallet.example.org/pay", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof web.RedirectWebViewClient);
        // Closing the page with its negative button fails the payment with 903.
        page.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(903, shadowOf(pay).getResultCode());
    }

    // Job 3: MyBank's bank list (the validate answer handed by the test after the refusal) fills the
    // bank field; picking a bank enables Pay, which posts the initiate request to the gateway.
    @Test
    public void myBankListPicksBankAndInitiates() throws Exception {
        // The MyBank screen opens its bank lookup at once, which the gateway refuses.
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "MYBANK"), R.string.lb_one);
        assertTrue(message(answered("/wizard/v1/payments/mybank")).startsWith(PaymentGatewayServer.REFUSAL));
        ShadowDialog.getLatestDialog().dismiss();

        android.widget.AutoCompleteTextView banks = pay.findViewById(R.id.autoCompleteTextView);
        // executionId is private, so reflection reads the list held by the bank field's click
        // listener. Handing that same list to ServiceListCallback fills the entries the listener
        // later reads.
        java.lang.reflect.Field services = app.payment.ItemClickListener.class.getDeclaredField("executionId");
        services.setAccessible(true);
        // The answer has one bank, whose name and country become the bank field's entry.
        new ServiceListCallback(pay, (java.util.ArrayList) services.get(banks.getOnItemClickListener()),
                new kotlin.jvm.internal.Ref.ObjectRef<>()).onSuccess(new JSONObject("{\"code\":\"200\",\"result\":"
                + "[{\"serviceId\":\"S1\",\"country\":\"IT\",\"serviceAlias\":[{\"name\":\"Banca Uno\"}]}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Banca Uno IT", banks.getAdapter().getItem(0));
        View payButton = pay.findViewById(R.id.mybank_pay_btn);
        assertFalse(payButton.isEnabled());

        // A ListView is built only to carry the adapter, so onItemClick has a parent from which to
        // read item 0. The text is set first, as a dropdown pick would leave it.
        ListView dropdown = new ListView(pay);
        dropdown.setAdapter((android.widget.ListAdapter) banks.getAdapter());
        banks.setText("Banca Uno IT");
        banks.getOnItemClickListener().onItemClick(dropdown, null, 0, 0);
        assertTrue(payButton.isEnabled());
        payButton.performClick();
        // Three requests are expected: the selector's first, the refused bank lookup and the
        // initiate request that Pay posts.
        Backends.idleUntil(() -> gateway.requests.size() == 3 && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("/wizard/v1/payments/mybank", gateway.requests.get(2));
    }

    // Job 3: the payer's saved card is listed instead of the form; a CVV of 3 enables Pay, fewer
    // disable it; a tap chooses the row; "new card" shows the form and back returns to the list.
    @Test
    public void savedCardChosenWithCvv() throws Exception {
        // One saved card under the payer makes the payment screen list it instead of showing the
        // card form.
        payer = new JSONObject().put("payInstrToken", "PIT1")
                .put("cards", new JSONArray().put(new JSONObject().put("card_id", "C1").put("last_4", "1111")));
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "CREDITCARD"), R.string.lb_credit_card);
        assertEquals(View.GONE, pay.findViewById(R.id.container_layout).getVisibility());
        RecyclerView cards = pay.findViewById(R.id.cardList);
        // Laying out the card list makes it create its row, so getChildAt(0) exists.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        View row = cards.getChildAt(0);
        EditText cvv = row.findViewById(R.id.velneto_form_cvv_tokenize);
        View payButton = pay.findViewById(R.id.payButton);
        // A CVV of 3 digits enables Pay for the saved card; 2 disables it again.
        cvv.setText("123");
        assertTrue(payButton.isEnabled());
        cvv.setText("12");
        assertFalse(payButton.isEnabled());
        row.performClick();
        assertTrue(((android.widget.RadioButton) row.findViewById(R.id.radio_button)).isChecked());

        // "New card" shows the form, and back returns to the saved-card list.
        pay.findViewById(R.id.newVoice).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.container_layout).getVisibility());
        pay.findViewById(R.id.back_step).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.cardListLayout).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.container_layout).getVisibility());
    }

    // Job 3: saved-card rows that scrolling binds again to other cards keep one CVV watcher each,
    // so a CVV edit speaks for the row's own card only.
    @Test
    public void reboundSavedCardRowsKeepOneCvvWatcher() throws Exception {
        // Forty saved cards in a list only 600 px tall mean most rows are off screen, so scrolling
        // rebinds the same row views to other cards.
        JSONArray saved = new JSONArray();
        for (int i = 0; i < 40; i++) saved.put(new JSONObject().put("card_id", "C" + i).put("last_4", "1111"));
        payer = new JSONObject().put("payInstrToken", "PIT1").put("cards", saved);
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "CREDITCARD"), R.string.lb_credit_card);
        RecyclerView cards = pay.findViewById(R.id.cardList);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 600);
        for (int i = 0; i < 40; i++) cards.scrollBy(0, 100);
        // Once the top row's adapter position is past the child count, the rows on screen have
        // been bound again to later cards.
        assertTrue(cards.getChildAdapterPosition(cards.getChildAt(0)) > cards.getChildCount());
        for (int i = 0; i < cards.getChildCount(); i++) {
            EditText cvv = cards.getChildAt(i).findViewById(R.id.velneto_form_cvv_tokenize);
            // Only CvvTextWatcher instances are counted, so other watchers on the field do not
            // affect the count.
            long watchers = shadowOf(cvv).getWatchers().stream().filter(w -> w instanceof app.payment.card.CvvTextWatcher).count();
            assertEquals(1, watchers);
        }
    }

    // Job 4: an execute answer that carries only its description shows that description.
    @Test
    public void executeAnswerShowsItsDescription() throws Exception {
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "CREDITCARD"), R.string.lb_credit_card);
        // With isHTML false and a JSON answer that has only a Description, the screen shows that
        // text.
        app.util3.AppUtilsKt.parseExecuteResponse(new JSONObject().put("isHTML", false)
                .put("response", new JSONObject().put("Description", "Carta scaduta")), new ExecuteCallback(pay));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Carta scaduta", message(ShadowDialog.getLatestDialog()));
    }

    // Job 3, the card rules by brand: AMEX groups 4-6-5 and takes a CVV of 4; an expiry with month
    // 13 keeps Pay disabled until a valid one is typed.
    @Test
    public void amexFormatAndExpiryRules() throws Exception {
        PaymentActivity pay = pick(selector(buy(ticketsScreen()), "CREDITCARD"), R.string.lb_credit_card);
        // AMEX numbers are 15 digits, grouped 4-6-5.
        assertEquals("3782 822463 10005", type(pay, R.id.numberField, "378282246310005").getText().toString());
        assertEquals("AMEX", pay.getCardBrand());
        // Month 13 is not valid, so Pay stays disabled even though the AMEX CVV of 4 is accepted.
        EditText date = type(pay, R.id.dateField, "1339");
        type(pay, R.id.cvvField, "1234");
        assertEquals("1234", pay.<EditText>findViewById(R.id.cvvField).getText().toString());
        View payButton = pay.findViewById(R.id.payButton);
        assertFalse(payButton.isEnabled());
        // The date is cleared before retyping, because type() appends to what the field holds.
        date.setText("");
        type(pay, R.id.dateField, "1239");
        assertTrue(payButton.isEnabled());
    }

    // Job 5: my tickets that the backend cannot give (nothing answers) show the failure toast.
    @Test
    public void myTicketsFailureShowsToast() throws Exception {
        // A port bound on loopback and then closed most likely has no listener, so requests to it
        // are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        // Points the app's static payment base URL at that closed port.
        GiraApplication.paymentBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        // Clearing the PaymentAPI singleton by reflection makes the app build its client again
        // from the new base URL.
        java.lang.reflect.Field api = it.velbenor.lab.citybusnapoli.retrofit.PaymentAPI.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        // Built directly rather than through ticketsScreen(), because this test waits for the
        // failure toast instead of for the content to show.
        TicketsTabActivity tickets = Robolectric.buildActivity(TicketsTabActivity.class, ticketsFromAlibus()).setup().get();
        String failure = tickets.getString(R.string.errore_recupera_biglietti);
        Backends.idleUntil(() -> ShadowToast.showedToast(failure));
        assertTrue(ShadowToast.showedToast(failure));
    }

    // Job 6: a ticket the backend holds as used shows the used state, disabled, with no QR.
    @Test
    public void usedTicketShowsUsedState() throws Exception {
        boughtTickets(1);
        // The ticket's state is changed in the backend's own map before opening, so the ticket
        // screen's answer reports it as used.
        server.tickets.get(uid()).get(0).put("state", "USED");
        Intent open = firstTicketOpened();
        TicketActivity ticket = ticketShown(open);
        android.widget.Button button = ticket.findViewById(R.id.ticket_item_button);
        assertEquals(ticket.getString(R.string.ticket_used_state), button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(View.GONE, ticket.findViewById(R.id.qr).getVisibility());
    }
}
