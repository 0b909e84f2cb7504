/*
 * Stand-in for the app's ticket backend (PaymentAPI: getTariffaAlibus.php, initPagamentoAlibus.php,
 * getMyTickets.php, getTicketInfo.php, activateTicketAlibus.php), which cannot be had here. On
 * loopback, beside TransitServer and in its reply shape, it holds one tariff, the payments started
 * and the tickets of each Firebase uid. A payment stays unpaid: only a test's own call to
 * markPaid issues its tickets. Like the real service it checks the APP-KEY signature (errore 600)
 * and the CLIENT-BUILD (errore 607), with the dashes PaymentAPI sends. Built with the tests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketServer extends LoopbackServer {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Minutes a ticket stays valid once activated. */
    public static final int VALID_MINUTES = 90;

    /** A payment started by initPagamentoAlibus.php: who, how many tickets, and whether it is paid. */
    public record Payment(String id, String uid, int quantity, boolean paid) {}

    public final String price = "1.80";
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    /** Tickets by Firebase uid, each a map in the JSON shape of the app's Ticket. */
    public final Map<String, List<Map<String, Object>>> tickets = new HashMap<>();

    /** The ticket clock (validity, expiry); the APP-KEY is checked against the real day, as the app signs it. */
    public volatile Clock clock = Clock.systemUTC();
    public volatile int minBuild = 183;
    private int nextPnr = 100;

    public TicketServer start() throws IOException {
        serve(HttpServer.create(), "/", this::handle);
        return this;
    }

    /** The base URL the app's PaymentAPI is pointed at, ending with '/'. */
    public String baseUrl() {
        return origin() + "/";
    }

    /** The test's own call: the gateway reports the payment paid, so its tickets are issued (CREATED). */
    public synchronized void markPaid(String paymentId) {
        Payment p = payments.get(paymentId);
        if (p == null || p.paid) return;
        payments.put(paymentId, new Payment(p.id, p.uid, p.quantity, true));
        for (int i = 0; i < p.quantity; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("pnr", "PNR" + (nextPnr++));
            t.put("firebase_uid", p.uid);
            t.put("state", "CREATED");
            t.put("timestamp", now().format(STAMP));
            t.put("fare_code", "ALIBUS");
            tickets.computeIfAbsent(p.uid, k -> new ArrayList<>()).add(t);
        }
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock.withZone(TransitServer.ROME));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = params(ex);
        if (TransitServer.refused(ex, Clock.systemUTC(), minBuild, "APP-KEY", "CLIENT-BUILD")) {
            return;
        }
        String uid = params.getOrDefault("firebaseUid", "");
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "getTariffaAlibus.php": {
                Map<String, Object> tariffa = new LinkedHashMap<>();
                tariffa.put("id", "1");
                tariffa.put("price", price);
                tariffa.put("duration", String.valueOf(VALID_MINUTES));
                tariffa.put("active", true);
                data.put("tariffa", tariffa);
                break;
            }
            case "initPagamentoAlibus.php": {
                String q = params.getOrDefault("quantity", "");
                if (uid.isEmpty() || !q.matches("\\d{1,2}") || Integer.parseInt(q) < 1) {
                    reply(ex, 1, "Richiesta non valida", null);
                    return;
                }
                String id = "pay" + (payments.size() + 1);
                payments.put(id, new Payment(id, uid, Integer.parseInt(q), false));
                data.put("paymentId", id);
                break;
            }
            case "getMyTickets.php":
                data.put("tickets", tickets.getOrDefault(uid, List.of()));
                break;
            case "getTicketInfo.php":
            case "activateTicketAlibus.php": {
                Map<String, Object> t = find(uid, params.get("pnr"));
                if (t == null) {
                    TransitServer.reply(ex, 404, 1, "Biglietto sconosciuto", null);
                    return;
                }
                if (path.startsWith("activate") && "CREATED".equals(t.get("state"))) {
                    LocalDateTime from = now();
                    t.put("state", "ACTIVATED");
                    t.put("validfrom", from.format(STAMP));
                    t.put("validto", from.plusMinutes(VALID_MINUTES).format(STAMP));
                    t.put("qr", List.of("PNR:" + t.get("pnr"), "UID:" + uid, "FROM:" + t.get("validfrom")));
                }
                if ("ACTIVATED".equals(t.get("state"))
                        && LocalDateTime.parse((String) t.get("validto"), STAMP).isBefore(now())) {
                    t.put("state", "EXPIRED");
                    t.remove("qr");
                }
                data.put("ticket", t);
                break;
            }
            default:
                TransitServer.reply(ex, 404, 1, "Risorsa sconosciuta", null);
                return;
        }
        reply(ex, 0, "OK", data);
    }

    private Map<String, Object> find(String uid, String pnr) {
        for (Map<String, Object> t : tickets.getOrDefault(uid, List.of())) if (t.get("pnr").equals(pnr)) return t;
        return null;
    }

    private void reply(HttpExchange ex, int errore, String messaggio, Object data) throws IOException {
        TransitServer.reply(ex, 200, errore, messaggio, data);
    }
}
