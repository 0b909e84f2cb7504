/*
 * Stand-in for the app's transit REST backend (RestAPI), which cannot be had here. It serves, on
 * loopback, answers computed from its own small data set (one company, eight lines, 14 stops) and
 * from the request and the clock: line and stop updates after a date, routes, arrival predictions,
 * vehicles along the route, line service, stop messages, anomalies, bus reports, and each stop's
 * street-view picture (a plain image, served without the headers). Like the
 * real service it checks the APP_KEY signature for the current GMT day (wrong: errore 600) and the
 * client build (older than minBuild: errore 607). Built with the tests; started by them.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests go through handle: a stop picture path is answered at once, and every other path must
 * first pass refused(). The path segments then pick a branch that fills a data map for the shared
 * reply() envelope. The constructor fills the stops and lines maps, which later requests only
 * read, while reports grows with each accepted vnv request. Predictions, vehicle positions and
 * service status keep no state: each request recomputes them from the line's headway and hours and
 * the current minute of clock in Rome time. Tests steer answers by setting clock, minBuild and
 * lostFix, and TicketServer reuses ROME, refused and reply.
 */
public class TransitServer extends LoopbackServer {
    /**
     * Joined after the day number to form the HMAC key in expectedKey; the message signed is the
     * fixed "0183", not this string.
     */
    public static final String PACKAGE = "it.velbenor.lab.citybusnapoli";
    /**
     * Service hours, predictions and vehicle times use this zone, but the APP_KEY day is taken in
     * UTC, so the two days differ between midnight UTC and midnight Rome.
     */
    static final ZoneId ROME = ZoneId.of("Europe/Rome");

    /** A stop: code, name, position, and the date (yyyyMMdd) it was last changed. */
    public record Stop(String codice, String nome, double lat, double lon, int lastUpdate) {}

    /** A line of company 1: its stops in the As direction (Di is the reverse), headway in minutes. */
    public record Line(String nome, int classe, int tipo, String partenza, String arrivo, int lastUpdate,
                int headway, int firstHour, int lastHour, String[] stops) {}

    /**
     * Insertion order is kept, so linee and paline answers list entries in constructor order;
     * lines are keyed by upper-case names, which lets handle match a request's lower-case line
     * name after toUpperCase.
     */
    public final Map<String, Stop> stops = new LinkedHashMap<>();
    public final Map<String, Line> lines = new LinkedHashMap<>();
    /**
     * Keyed by stop code; a stop without an entry answers an empty messaggi list.
     */
    final Map<String, List<String>> stopMessages = new HashMap<>();
    /**
     * Keyed by line name; besides the anomalie answer, an entry forces the esercizio alert to 1.
     */
    final Map<String, List<Map<String, Object>>> anomalies = new HashMap<>();
    /** Bus reports received, by line. */
    public final Map<String, List<String>> reports = new HashMap<>();

    /**
     * Also passed to refused() in handle, so moving this clock moves the day whose APP_KEY is
     * required, unlike TicketServer, which checks the key against the system clock.
     */
    public volatile Clock clock = Clock.systemUTC();
    /**
     * CLIENT_BUILD values below this get errore 607; 183 itself passes.
     */
    public volatile int minBuild = 183;
    /** The vehicle (its id) whose position is lost: it is listed with an empty lat and lon; null for none. */
    public volatile String lostFix;
    private static final Gson gson = new Gson();

    /**
     * Every stop and line is dated 20240101 except stop 1013 and line L1 (20250301), so a request
     * with data=20240101 returns only those, since the filter is strictly greater.
     */
    public TransitServer() {
        stop("1001", "Piazza Garibaldi", 40.8530, 14.2720, 20240101);
        stop("1002", "Corso Umberto I", 40.8490, 14.2630, 20240101);
        stop("1003", "Piazza Bovio", 40.8440, 14.2560, 20240101);
        stop("1004", "Piazza Municipio", 40.8395, 14.2525, 20240101);
        stop("1005", "Piazza Trieste e Trento", 40.8370, 14.2490, 20240101);
        stop("1006", "Riviera di Chiaia", 40.8350, 14.2380, 20240101);
        stop("1007", "Piazza Vittoria", 40.8340, 14.2440, 20240101);
        stop("1008", "Mergellina", 40.8300, 14.2160, 20240101);
        stop("1009", "Piazza Vanvitelli", 40.8430, 14.2290, 20240101);
        stop("1010", "Piazza Medaglie d'Oro", 40.8480, 14.2290, 20240101);
        stop("1011", "Capo Posillipo", 40.8150, 14.2130, 20240101);
        stop("1012", "Stazione Centrale", 40.8525, 14.2730, 20240101);
        stop("1013", "Museo", 40.8530, 14.2510, 20250301);
        stop("1014", "Aeroporto Capodichino", 40.8836, 14.2868, 20240101);
        // Arguments after the dates are headway in minutes, then first and last service hour, both
        // inclusive: R1 runs every 12 minutes from 05:00 to 23:59.
        line("R1", 1, 1, "Piazza Medaglie d'Oro", "Piazza Bovio", 20240101, 12, 5, 23,
                "1010", "1009", "1004", "1003");
        line("R2", 1, 1, "Stazione Centrale", "Piazza Trieste e Trento", 20240101, 10, 5, 23,
                "1012", "1002", "1003", "1004", "1005");
        line("C16", 1, 1, "Piazza Vanvitelli", "Mergellina", 20240101, 20, 6, 21,
                "1009", "1007", "1006", "1008");
        line("140", 1, 1, "Piazza Vittoria", "Capo Posillipo", 20240101, 15, 6, 22,
                "1007", "1006", "1008", "1011");
        // N1 runs only while the Rome hour is 0 to 4.
        line("N1", 1, 2, "Stazione Centrale", "Piazza Garibaldi", 20240101, 30, 0, 4,
                "1012", "1001");
        line("ALIB", 1, 1, "Aeroporto Capodichino", "Piazza Municipio", 20240101, 20, 6, 23,
                "1014", "1012", "1004");
        // The partenza and arrivo texts are labels only; nothing compares them with the names of
        // the route's stops.
        line("F1", 2, 1, "Piazza Fuga", "Augusteo", 20240101, 10, 7, 22,
                "1009", "1005");
        line("L1", 2, 1, "Museo", "Piazza Municipio", 20250301, 6, 6, 23,
                "1013", "1004");
        // Only stop 1003 has a message.
        stopMessages.put("1003", List.of("Fermata spostata di 50 metri per lavori"));
        Map<String, Object> a = new LinkedHashMap<>();
        // This single anomaly makes C16's esercizio alert 1, even outside its hours.
        a.put("linea", "C16");
        a.put("dal", "01/03/2025");
        a.put("titolo", "Deviazione");
        a.put("testo", "Percorso deviato in via Toledo");
        anomalies.put("C16", List.of(a));
    }

    private void stop(String codice, String nome, double lat, double lon, int lastUpdate) {
        stops.put(codice, new Stop(codice, nome, lat, lon, lastUpdate));
    }

    /**
     * Every line needs at least two stops, each a key of stops, because vehicles() reads a pair of
     * stops and route() looks each code up.
     */
    private void line(String nome, int classe, int tipo, String from, String to, int lastUpdate,
                      int headway, int firstHour, int lastHour, String... route) {
        lines.put(nome, new Line(nome, classe, tipo, from, to, lastUpdate, headway, firstHour, lastHour, route));
    }

    /**
     * Call before baseUrl or port, which read the bound server.
     */
    public TransitServer start() throws IOException {
        serve(HttpServer.create(), "/", this::handle);
        return this;
    }

    /** The base URL the app's RestAPI is pointed at, ending with '/'. */
    public String baseUrl() {
        return origin() + "/";
    }

    /** The APP_KEY the app must send on the clock's day: HMAC-SHA256 of the build keyed by GMT day of year and package. */
    static String expectedKey(Clock clock) {
        // Day of year, not zero-padded: on 1 February the key is "32" followed by PACKAGE.
        int day = LocalDateTime.now(clock.withZone(ZoneOffset.UTC)).getDayOfYear();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((day + PACKAGE).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // 32 MAC bytes become 64 lowercase hex characters, whose Base64 text is 88 characters
            // long.
            for (byte b : mac.doFinal("0183".getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // HmacSHA256 is required on every Java platform, so this wraps only unexpected
            // failures.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers errore 600 when the key header is not the clock day's APP_KEY, or 607 when the build
     * header is older than minBuild, and returns whether it did; the ticket backend checks the same.
     */
    static boolean refused(HttpExchange ex, Clock clock, int minBuild, String keyHeader, String buildHeader) throws IOException {
        // The key is checked first: a missing header gives null and errore 600, even when the
        // build is also too old.
        if (!expectedKey(clock).equals(ex.getRequestHeaders().getFirst(keyHeader))) {
            reply(ex, 200, 600, "Chiave non valida", null);
            return true;
        }
        String build = ex.getRequestHeaders().getFirst(buildHeader);
        // Only all-digit builds are compared numerically: "0183" parses to 183 and passes, while a
        // missing header or "1.2" gets 607.
        if (build == null || !build.matches("\\d+") || Integer.parseInt(build) < minBuild) {
            reply(ex, 200, 607, "Aggiornare il client", null);
            return true;
        }
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        // Leading and trailing slashes are trimmed, so "/linee/" and "linee" route alike.
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = params(ex);
        // a stop's street-view picture is a plain image fetched without the app's headers
        String[] picture = path.split("/");
        // The second segment may be anything; an unknown stop code falls through to the header
        // checks and then to 404.
        if (picture.length == 4 && picture[0].equals("paline") && picture[3].equals("streetview") && stops.containsKey(picture[2])) {
            streetView(ex, stops.get(picture[2]));
            return;
        }
        if (refused(ex, clock, minBuild, "APP_KEY", "CLIENT_BUILD")) {
            return;
        }
        String[] p = path.split("/");
        Map<String, Object> data = new LinkedHashMap<>();
        if (p.length == 1 && p[0].equals("linee")) {
            // A missing or non-numeric data parameter becomes 0, so every entry is returned.
            int since = intParam(params, "data");
            List<Object> out = new ArrayList<>();
            for (Line l : lines.values()) if (l.lastUpdate > since) out.add(lineJson(l));
            data.put("linee", out);
        } else if (p.length == 1 && p[0].equals("paline")) {
            int since = intParam(params, "data");
            List<Object> out = new ArrayList<>();
            for (Stop s : stops.values()) if (s.lastUpdate > since) out.add(stopJson(s));
            data.put("paline", out);
        } else if (p.length == 3 && p[0].equals("linee") && p[2].equals("vnv")) {
            String linea = params.getOrDefault("linea", "");
            String matricola = params.getOrDefault("matricola", "");
            if (!lines.containsKey(linea.toUpperCase()) || matricola.isEmpty()) {
                reply(ex, 400, 1, "Segnalazione non valida", null);
                return;
            }
            reports.computeIfAbsent(linea.toUpperCase(), k -> new ArrayList<>()).add(matricola);
            data.put("vnv", reports.get(linea.toUpperCase()));
        } else if (p.length == 4 && p[0].equals("linee") && p[1].equals("anm")) {
            Line l = lines.get(p[2].toUpperCase());
            if (l == null) {
                reply(ex, 404, 1, "Linea sconosciuta", null);
                return;
            }
            switch (p[3]) {
                case "percorso": data.put("percorso", route(l)); break;
                case "anomalie": data.put("anomalie", anomalies.getOrDefault(l.nome, List.of())); break;
                case "esercizio":
                    // Out of service gives -1 so it can be told apart from 0 running vehicles in
                    // service. Alert is 1 for an anomaly, else 2 when out of service, else 0: C16
                    // at 22:30 gives vetture -1, alert 1.
                    int running = inService(l) ? vehicles(l).size() : -1;
                    data.put("vetture", running);
                    data.put("alert", anomalies.containsKey(l.nome) ? 1 : running < 0 ? 2 : 0);
                    break;
                case "veicoli": data.put("veicoli", vehicles(l)); break;
                default: reply(ex, 404, 1, "Risorsa sconosciuta", null); return;
            }
        } else if (p.length >= 4 && p[0].equals("paline") && p[1].equals("anm") && stops.containsKey(p[2])) {
            Stop s = stops.get(p[2]);
            String what = String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length));
            switch (what) {
                case "messaggi": data.put("messaggi", stopMessages.getOrDefault(s.codice, List.of())); break;
                case "previsioni/rt": data.put("previsioni", predictions(s)); break;
                case "linee": {
                    List<Object> out = new ArrayList<>();
                    // Only the As stop list is searched, which also covers Di since it reverses
                    // the same stops.
                    for (Line l : lines.values()) if (List.of(l.stops).contains(s.codice)) out.add(lineJson(l));
                    data.put("linee", out);
                    break;
                }
                default: reply(ex, 404, 1, "Risorsa sconosciuta", null); return;
            }
        } else {
            reply(ex, 404, 1, "Risorsa sconosciuta", null);
            return;
        }
        reply(ex, 200, 0, "OK", data);
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock.withZone(ROME));
    }

    private boolean inService(Line l) {
        int h = now().getHour();
        // The second branch would handle hours that wrap past midnight; every line defined here
        // has firstHour <= lastHour.
        return l.firstHour <= l.lastHour ? h >= l.firstHour && h <= l.lastHour : h >= l.firstHour || h <= l.lastHour;
    }

    /** Minutes since midnight. */
    private int minuteOfDay() {
        LocalDateTime n = now();
        return n.getHour() * 60 + n.getMinute();
    }

    /** Arrivals at a stop: for each line through it, the next departure that reaches it (2 min a stop). */
    private List<Object> predictions(Stop s) {
        List<Object> out = new ArrayList<>();
        if (lines.isEmpty()) return out;
        int nowMin = minuteOfDay();
        for (Line l : lines.values()) {
            int idx = List.of(l.stops).indexOf(s.codice);
            if (idx < 0 || !inService(l)) continue;
            int offset = idx * 2;
            int wait = Math.floorMod(offset - nowMin, l.headway);
            LocalDateTime at = now().plusMinutes(wait);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", at.format(DateTimeFormatter.ofPattern("HH:mm")));
            m.put("linea", l.nome);
            m.put("timeMin", String.valueOf(wait));
            // Same value for every stop of a line within one headway slot.
            m.put("occupazione", (nowMin / l.headway) % 3 == 0 ? 1 : 0);
            out.add(m);
        }
        // timeMin is a string, so it is parsed; equal waits keep line order because List.sort is
        // stable.
        out.sort((a, b) -> Integer.parseInt((String) ((Map<?, ?>) a).get("timeMin"))
                - Integer.parseInt((String) ((Map<?, ?>) b).get("timeMin")));
        return out;
    }

    /** The vehicles running now: one per headway on the way, placed between the stops they are at. */
    private List<Object> vehicles(Line l) {
        List<Object> out = new ArrayList<>();
        if (!inService(l)) return out;
        int nowMin = minuteOfDay();
        int trip = (l.stops.length - 1) * 2;
        // Starts at the latest departure not after now and steps back one headway while that trip
        // is still under way.
        for (int started = nowMin - nowMin % l.headway, n = 0; nowMin - started <= trip; started -= l.headway, n++) {
            int elapsed = nowMin - started;
            // Leg index is capped so leg + 1 stays in range. R2 at 08:17: departure 08:10, elapsed
            // 7, leg 3, f 0.5, halfway from 1004 to 1005. At 08:19, elapsed 9 exceeds the trip of
            // 8, so no vehicle is listed.
            int leg = Math.min(elapsed / 2, l.stops.length - 2);
            double f = Math.min(1, (elapsed - leg * 2) / 2.0);
            Stop a = stops.get(l.stops[leg]), b = stops.get(l.stops[leg + 1]);
            Map<String, Object> v = new LinkedHashMap<>();
            // The id is the line and its departure slot modulo 100, as in "R2-49" for the 08:10 R2
            // departure; lostFix must match this text.
            v.put("veicolo", String.format("%s-%02d", l.nome, (started / l.headway) % 100));
            v.put("linea", l.nome);
            // A lost vehicle is still listed with its stops; only lat and lon become empty
            // strings.
            boolean lost = v.get("veicolo").equals(lostFix);
            // Positions are strings here, interpolated linearly between the two stops.
            v.put("lat", lost ? "" : String.valueOf(a.lat + (b.lat - a.lat) * f));
            v.put("lon", lost ? "" : String.valueOf(a.lon + (b.lon - a.lon) * f));
            v.put("nodor", a.codice);
            v.put("noddes", b.codice);
            v.put("capDst", l.arrivo);
            v.put("verso", "As");
            // The newest departure (n = 0) and every third one before it report occupancy 1.
            v.put("occupazione", n % 3 == 0 ? 1 : 0);
            // The current time, not the time of a position fix.
            v.put("time", now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            out.add(v);
        }
        return out;
    }

    /**
     * Each direction lists every stop once, with ord restarting at 1: R1 gives eight entries, and
     * the first Di entry is stop 1003.
     */
    private List<Object> route(Line l) {
        List<Object> out = new ArrayList<>();
        for (String verso : new String[] {"As", "Di"}) {
            for (int i = 0; i < l.stops.length; i++) {
                Stop s = stops.get(l.stops[verso.equals("As") ? i : l.stops.length - 1 - i]);
                Map<String, Object> m = stopJson(s);
                // Overwrites the fixed classe and tipo that stopJson sets.
                m.put("classe", l.classe);
                m.put("tipo", l.tipo);
                m.put("ord", i + 1);
                m.put("verso", verso);
                out.add(m);
            }
        }
        return out;
    }

    private Map<String, Object> lineJson(Line l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nome", l.nome);
        m.put("tipo", l.tipo);
        m.put("classe", l.classe);
        m.put("azienda", 1);
        m.put("stato", 1);
        // Only class 1 lines are realtime, so F1 and L1 report 0.
        m.put("realtime", l.classe == 1 ? 1 : 0);
        m.put("partenza", l.partenza);
        m.put("arrivo", l.arrivo);
        m.put("tratta", l.partenza + " - " + l.arrivo);
        String d = String.valueOf(l.lastUpdate);
        // Needs an eight-digit yyyyMMdd: 20250301 becomes "2025-03-01".
        m.put("last_update", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6));
        return m;
    }

    private Map<String, Object> stopJson(Stop s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("codice", s.codice);
        m.put("nome", s.nome);
        // Numbers here, unlike the string lat and lon in vehicle entries.
        m.put("lat", s.lat);
        m.put("lon", s.lon);
        m.put("azienda", 1);
        m.put("classe", 1);
        m.put("tipo", 1);
        m.put("stato", 1);
        return m;
    }

    private static int intParam(Map<String, String> params, String name) {
        String v = params.get(name);
        // Negative or otherwise non-digit values give 0.
        return v != null && v.matches("\\d+") ? Integer.parseInt(v) : 0;
    }

    /** A stop's street-view picture: a small PNG, one solid colour taken from the stop's place. */
    private void streetView(HttpExchange ex, Stop s) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Hue is the fractional part of the scaled coordinates, so a stop always gets the same
        // colour. For stop 1014, 40883.6 + 14286.8 leaves about 0.4.
        int rgb = java.awt.Color.HSBtoRGB((float) ((s.lat * 1000 + s.lon * 1000) % 1), 0.4f, 0.8f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        // Sent with no key or build check, as handle calls this before refused().
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** The backend's reply envelope (errore, messaggio, risposta_dati) as JSON; the ticket backend shares it. */
    static void reply(HttpExchange ex, int status, int errore, String messaggio, Object data) throws IOException {
        // Errors travel in errore with HTTP 200, except where callers pass 400 or 404.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errore", errore);
        body.put("messaggio", messaggio);
        body.put("risposta_dati", data);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
