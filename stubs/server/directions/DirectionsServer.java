/*
 * Stand-in for Google's Directions web service (/maps/api/directions/json), which the app asks
 * through google-maps-services for transit routes. It serves, on loopback, routes computed from the
 * request over the transit stand-in's stops and bus lines: a place is a stop's name (the app adds
 * ", <city>") or "lat,lng", walked to or from the nearest stop; a
 * route rides one line, or two with a change at a stop they share; every route that fits comes
 * back when alternatives=true, else the quickest. An unknown place gives NOT_FOUND; places that no
 * route joins, or a mode other than transit, give ZERO_RESULTS; no key gives REQUEST_DENIED, no
 * origin or destination INVALID_REQUEST. Built with the tests; started by them.
 */
package directions;

import com.google.gson.Gson;
import com.google.maps.model.EncodedPolyline;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import backend.LoopbackServer;
import backend.TransitServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirectionsServer extends LoopbackServer {
    static final String CITY = "Napoli";
    /** Seconds a bus takes from one stop to the next, and the wait at a change. */
    static final int HOP_SECONDS = 120, CHANGE_SECONDS = 300;
    /** Walking speed in m/s, and the farthest walk to a stop. */
    static final double WALK_SPEED = 1.3, MAX_WALK = 2000;

    record Stop(String name, double lat, double lng) {}

    record Line(String name, List<Stop> stops) {}

    /** A ride on a line from one stop index to another, in either direction. */
    record Ride(Line line, int from, int to) {}

    /** A place asked for: its address and position, and the stop it is walked to or from (null if none near). */
    record Place(String address, double lat, double lng, Stop stop) {}

    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final List<Line> lines = new ArrayList<>();
    private final Gson gson = new Gson();

    /** Its map is the transit stand-in's: the same stops, and each line's stops in order. */
    public DirectionsServer(TransitServer transit) {
        transit.stops.forEach((code, s) -> stop(code, s.nome(), s.lat(), s.lon()));
        transit.lines.values().forEach(l -> line(l.nome(), l.stops()));
    }

    private void stop(String code, String name, double lat, double lng) {
        stops.put(code, new Stop(name, lat, lng));
    }

    private void line(String name, String... codes) {
        List<Stop> route = new ArrayList<>();
        for (String code : codes) route.add(stops.get(code));
        lines.add(new Line(name, route));
    }

    public DirectionsServer start() throws IOException {
        serve(HttpServer.create(), "/maps/api/directions/json", this::handle);
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        List<Object> routes = new ArrayList<>();
        String status;
        // Only whether a key is present is checked here; Google's service also answers
        // REQUEST_DENIED for a key that is invalid or not enabled for the Directions API.
        if (q.get("key") == null) {
            status = "REQUEST_DENIED";
        } else if (q.get("origin") == null || q.get("destination") == null) {
            status = "INVALID_REQUEST";
        } else {
            Place from = place(q.get("origin")), to = place(q.get("destination"));
            if (from == null || to == null) {
                status = "NOT_FOUND";
            } else {
                // Routes come only for mode=transit here, so a request with no mode gets
                // ZERO_RESULTS, unlike Google's service, which takes a missing mode as driving and
                // also routes walking and bicycling.
                if ("transit".equals(q.get("mode")) && from.stop != null && to.stop != null) {
                    for (List<Ride> rides : journeys(from.stop, to.stop)) routes.add(route(from, to, rides));
                }
                if (!"true".equals(q.get("alternatives")) && routes.size() > 1) routes = routes.subList(0, 1);
                status = routes.isEmpty() ? "ZERO_RESULTS" : "OK";
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("routes", routes);
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** "lat,lng" with its nearest stop within a walk, or a stop's name (or part of it) before any ", ...". */
    private Place place(String text) {
        String[] ll = text.split(",");
        if (ll.length == 2 && text.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            Stop near = stops.values().stream().min(Comparator.comparingDouble(s -> meters(lat, lng, s.lat, s.lng))).get();
            return new Place(text.trim(), lat, lng, meters(lat, lng, near.lat, near.lng) <= MAX_WALK ? near : null);
        }
        String name = ll[0].trim().toLowerCase();
        Stop found = null;
        for (Stop s : stops.values()) {
            if (s.name.toLowerCase().equals(name)) found = s;
            else if (found == null && name.length() >= 3 && s.name.toLowerCase().contains(name)) found = s;
        }
        return found == null ? null : new Place(found.name + ", " + CITY, found.lat, found.lng, found);
    }

    /** The rides from stop a to stop b: each line through both, else each pair of lines with a change, quickest first. */
    private List<List<Ride>> journeys(Stop a, Stop b) {
        List<List<Ride>> out = new ArrayList<>();
        if (a == b) return out;
        for (Line l : lines) {
            if (l.stops.contains(a) && l.stops.contains(b)) out.add(List.of(new Ride(l, l.stops.indexOf(a), l.stops.indexOf(b))));
        }
        if (out.isEmpty()) {
            for (Line first : lines) {
                for (Line second : lines) {
                    if (first == second || !first.stops.contains(a) || !second.stops.contains(b)) continue;
                    List<Ride> best = null;
                    for (Stop change : first.stops) {
                        if (change == a || change == b || !second.stops.contains(change)) continue;
                        List<Ride> rides = List.of(new Ride(first, first.stops.indexOf(a), first.stops.indexOf(change)),
                                new Ride(second, second.stops.indexOf(change), second.stops.indexOf(b)));
                        if (best == null || seconds(rides) < seconds(best)) best = rides;
                    }
                    if (best != null) out.add(best);
                }
            }
        }
        out.sort(Comparator.comparingInt(DirectionsServer::seconds));
        return out;
    }

    private static int seconds(List<Ride> rides) {
        int s = (rides.size() - 1) * CHANGE_SECONDS;
        for (Ride r : rides) s += Math.abs(r.to - r.from) * HOP_SECONDS;
        return s;
    }

    /** One route of one leg: a walk to the first stop, the rides, a walk from the last stop (walks only where the place is off the stop). */
    private Map<String, Object> route(Place from, Place to, List<Ride> rides) {
        List<Map<String, Object>> steps = new ArrayList<>();
        Stop first = rides.get(0).line.stops.get(rides.get(0).from);
        Ride last = rides.get(rides.size() - 1);
        Stop end = last.line.stops.get(last.to);
        if (meters(from.lat, from.lng, first.lat, first.lng) > 1) {
            steps.add(step("Cammina fino a " + first.name, "WALKING", List.of(ll(from.lat, from.lng), ll(first.lat, first.lng)), walk(from.lat, from.lng, first), null));
        }
        List<String> names = new ArrayList<>();
        for (Ride r : rides) {
            int dir = r.to > r.from ? 1 : -1;
            List<LatLng> path = new ArrayList<>();
            for (int i = r.from; i != r.to + dir; i += dir) path.add(ll(r.line.stops.get(i).lat, r.line.stops.get(i).lng));
            Stop dep = r.line.stops.get(r.from), arr = r.line.stops.get(r.to);
            String headsign = r.line.stops.get(dir > 0 ? r.line.stops.size() - 1 : 0).name;
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("departure_stop", Map.of("name", dep.name, "location", point(dep.lat, dep.lng)));
            details.put("arrival_stop", Map.of("name", arr.name, "location", point(arr.lat, arr.lng)));
            details.put("headsign", headsign);
            details.put("num_stops", Math.abs(r.to - r.from));
            details.put("line", Map.of("short_name", r.line.name,
                    "name", r.line.stops.get(0).name + " - " + r.line.stops.get(r.line.stops.size() - 1).name,
                    "vehicle", Map.of("type", "BUS", "name", "Autobus")));
            steps.add(step("Autobus " + r.line.name + " verso " + headsign, "TRANSIT", path, Math.abs(r.to - r.from) * HOP_SECONDS, details));
            names.add(r.line.name);
        }
        if (meters(end.lat, end.lng, to.lat, to.lng) > 1) {
            steps.add(step("Cammina fino a " + to.address, "WALKING", List.of(ll(end.lat, end.lng), ll(to.lat, to.lng)), walk(to.lat, to.lng, end), null));
        }
        List<LatLng> whole = new ArrayList<>();
        long meters = 0, seconds = (rides.size() - 1) * CHANGE_SECONDS;
        for (Map<String, Object> s : steps) {
            whole.addAll(new EncodedPolyline((String) ((Map<?, ?>) s.get("polyline")).get("points")).decodePath());
            meters += (Long) ((Map<?, ?>) s.get("distance")).get("value");
            seconds += (Long) ((Map<?, ?>) s.get("duration")).get("value");
        }
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("steps", steps);
        leg.put("start_address", from.address);
        leg.put("end_address", to.address);
        leg.put("start_location", point(from.lat, from.lng));
        leg.put("end_location", point(to.lat, to.lng));
        leg.put("distance", distance(meters));
        leg.put("duration", duration(seconds));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("summary", String.join(", ", names));
        route.put("legs", List.of(leg));
        route.put("overview_polyline", Map.of("points", new EncodedPolyline(whole).getEncodedPath()));
        route.put("warnings", List.of());
        return route;
    }

    private Map<String, Object> step(String text, String mode, List<LatLng> path, long seconds, Map<String, Object> details) {
        long length = 0;
        for (int i = 1; i < path.size(); i++) length += Math.round(meters(path.get(i - 1).lat, path.get(i - 1).lng, path.get(i).lat, path.get(i).lng));
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("html_instructions", text);
        step.put("travel_mode", mode);
        step.put("start_location", point(path.get(0).lat, path.get(0).lng));
        step.put("end_location", point(path.get(path.size() - 1).lat, path.get(path.size() - 1).lng));
        step.put("polyline", Map.of("points", new EncodedPolyline(path).getEncodedPath()));
        step.put("distance", distance(length));
        step.put("duration", duration(seconds));
        if (details != null) step.put("transit_details", details);
        return step;
    }

    private static long walk(double lat, double lng, Stop s) {
        return Math.round(meters(lat, lng, s.lat, s.lng) / WALK_SPEED);
    }

    private static LatLng ll(double lat, double lng) {
        return new LatLng(lat, lng);
    }

    private static Map<String, Object> point(double lat, double lng) {
        return Map.of("lat", lat, "lng", lng);
    }

    private static Map<String, Object> distance(long meters) {
        return Map.of("value", meters, "text", meters < 1000 ? meters + " m" : String.format(java.util.Locale.ITALY, "%.1f km", meters / 1000.0));
    }

    private static Map<String, Object> duration(long seconds) {
        return Map.of("value", seconds, "text", Math.max(1, (seconds + 59) / 60) + " min");
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }
}
