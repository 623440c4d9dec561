// Stands in for the remote transit API servers the app calls (the "FAT" API under /api/1 and the app
// API under /api/3-a), for the "what's new" page and for agency logos, which are not reachable from a
// local build: a small HTTP server on 127.0.0.1 that computes every answer from
// stubs/transitapi/network.json and the clock, in the wire format the app's parsers read.
package transitapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import transitapi.Network.Pattern;
import transitapi.Network.Stop;
import transitapi.Network.Trip;

import static transitapi.Network.distance;
import static transitapi.Network.obj;

public class TransitApiServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA_FILE = "stubs/transitapi/network.json";
    public static final String API_KEY = "local-dev-key";
    public static final String WHATS_NEW_PATH = "/whatsnew/home";
    public static final String LOGO_PATH = "/static/logos/";

    /** The clock every answer is computed from; tests may set a fixed one. */
    public static volatile Clock clock = Clock.systemUTC();

    private static HttpServer server;
    private static ExecutorService executor;
    private static final AtomicInteger registrations = new AtomicInteger();

    private static final int BOARD_MINUTES = 90;
    private static final int TRANSFER_METRES = 300;

    private final Network net;

    TransitApiServer(Network net) { this.net = net; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        start(port, dataFile);
        System.out.println("Transit API server on http://127.0.0.1:" + port + " (data " + dataFile + ")");
    }

    public static synchronized void start(int port, String dataFile) throws IOException {
        if (server != null) return;
        final TransitApiServer api = new TransitApiServer(Network.load(dataFile));
        api.net.logoBase = "http://127.0.0.1:" + port + LOGO_PATH;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "transitapi"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", api::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    // ---- HTTP

    private static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Walking time in ms for a straight-line distance (streets add a fifth), rounded up to whole minutes. */
    private static long walkMillis(double metres, double speed) {
        return (long) Math.ceil(metres * 1.2 / speed / 60) * 60000;
    }

    private static Reply json(JsonElement e) { return new Reply(200, "application/json; charset=UTF-8", new Gson().toJson(e)); }

    private static Reply text(int status, String text) { return new Reply(status, "text/plain; charset=UTF-8", text); }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readAll(ex.getRequestBody());
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(parseQuery(body));
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body,
                    ex.getRequestHeaders().getFirst("X-Api-Key"));
        } catch (RuntimeException e) {
            reply = text(500, "Server error: " + e);
        }
        byte[] bytes = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Reply route(String method, String path, Map<String, String> q, String body, String headerKey) {
        if (path.equals(WHATS_NEW_PATH)) return whatsNew(q);
        if (path.startsWith(LOGO_PATH)) return logo(path.substring(LOGO_PATH.length()));
        if (!path.startsWith("/api/1/") && !path.startsWith("/api/3-a/")) return text(404, "Not found: " + path);
        if (!API_KEY.equals(headerKey) && !API_KEY.equals(q.get("apikey"))) return text(401, "The API key is missing or not valid.");
        long now = clock.millis();
        switch (path) {
            case "/api/1/static/stops": return stops(q);
            case "/api/1/rti/stopboard": return stopBoard(q, now);
            case "/api/1/static/routes": return routes(q, now);
            case "/api/1/plan/directions":
                if (!"POST".equals(method)) return text(405, "Use POST for plan/directions.");
                try {
                    return json(plan(body, now));
                } catch (RuntimeException e) {
                    return json(directions("3", "2", "The journey request could not be read.", new JsonArray(), new LinkedHashMap<String, JsonObject>()));
                }
            case "/api/1/static/routes/info/lineName": return routeInfos(q);
            case "/api/1/static/routes/info/all": return routeInfos(q);
            case "/api/1/rti/resources/status": return resourceStatus(q, now);
            case "/api/1/system/alerts": return alerts();
            case "/api/1/users/register":
                return "PUT".equals(method) || "POST".equals(method) ? register(q) : text(405, "Use PUT for users/register.");
            case "/api/1/search/places": return json(searchPlaces(first(q, "q", "query"), q, intParam(q, "limit", 20)));
            case "/api/3-a/appAgencies": return agencies();
            case "/api/3-a/appSearch": return appSearch(q);
            default: return text(404, "Not found: " + path);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static String first(Map<String, String> q, String... names) {
        for (String n : names) if (q.get(n) != null && !q.get(n).trim().isEmpty()) return q.get(n).trim();
        return null;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try { return q.containsKey(name) ? Integer.parseInt(q.get(name)) : fallback; } catch (NumberFormatException e) { return fallback; }
    }

    private static Double doubleParam(Map<String, String> q, String name) {
        try { return q.containsKey(name) ? Double.valueOf(q.get(name)) : null; } catch (NumberFormatException e) { return null; }
    }

    private static long parseDate(String s) {
        return OffsetDateTime.parse(s, Network.WIRE_DATE).toInstant().toEpochMilli();
    }

    // ---- stops

    private Reply stops(Map<String, String> q) {
        JsonArray out = new JsonArray();
        if (q.containsKey("stopIDs")) {
            for (String id : q.get("stopIDs").split(",")) {
                Stop s = net.stop(id.trim());
                if (s != null) out.add(net.stopJson(s));
            }
            return json(out);
        }
        Double minLat = doubleParam(q, "minlat"), maxLat = doubleParam(q, "maxlat"), minLng = doubleParam(q, "minlng"), maxLng = doubleParam(q, "maxlng");
        if (minLat == null || maxLat == null || minLng == null || maxLng == null) return text(400, "stopIDs or minlat, maxlat, minlng and maxlng are needed.");
        for (Stop s : net.stops) {
            if (s.lat >= minLat && s.lat <= maxLat && s.lng >= minLng && s.lng <= maxLng) out.add(net.stopJson(s));
        }
        for (Network.Resource r : net.resources) {
            if (r.lat >= minLat && r.lat <= maxLat && r.lng >= minLng && r.lng <= maxLng) out.add(net.resourceJson(r));
        }
        return json(out);
    }

    // ---- stop board

    private static class Departure {
        final Trip trip; final int index; final long time;
        Departure(Trip trip, int index) { this.trip = trip; this.index = index; this.time = trip.at(index); }
    }

    private Reply stopBoard(Map<String, String> q, long now) {
        Stop stop = net.stop(q.get("stopid"));
        if (stop == null) return text(404, "Unknown stop " + q.get("stopid"));
        boolean use24 = !"false".equals(q.get("use24clock"));
        boolean accessibleOnly = "true".equals(q.get("accessible"));
        List<Departure> deps = new ArrayList<Departure>();
        for (Pattern p : stop.patterns) {
            int i = p.indexOf(stop);
            if (i == p.stops.size() - 1 || (accessibleOnly && !p.route.accessible)) continue;
            for (Trip t : net.departures(p, i, now - 30000, now + BOARD_MINUTES * 60000L)) deps.add(new Departure(t, i));
        }
        Collections.sort(deps, new Comparator<Departure>() {
            public int compare(Departure a, Departure b) { return Long.compare(a.time, b.time); }
        });
        JsonArray rows = new JsonArray();
        Map<String, Network.Route> groupRoutes = new LinkedHashMap<String, Network.Route>();
        int idWidth = 2, platformWidth = 0, timeWidth = 3;
        for (Departure d : deps) {
            Network.Route r = d.trip.pattern.route;
            groupRoutes.put(r.routeID, r);
            long mins = (d.time - now) / 60000;
            String major, minor;
            ZonedDateTime t = net.local(d.time);
            if (mins < 1) { major = "Due"; minor = ""; }
            else if (mins < 60) { major = String.valueOf(mins); minor = "min"; }
            else if (use24) { major = String.format("%02d:%02d", t.getHour(), t.getMinute()); minor = ""; }
            else { major = String.format("%d:%02d", (t.getHour() + 11) % 12 + 1, t.getMinute()); minor = t.getHour() < 12 ? "am" : "pm"; }
            String headsign = d.trip.pattern.headsign();
            String when = mins < 1 ? "due now" : mins < 60 ? "in " + mins + " minutes" : "at " + major + " " + minor;
            rows.add(obj("groupID", r.routeID, "vehicleMode", r.mode, "idLabel", r.name, "mainLabel", headsign,
                    "platformLabel", stop.indicator, "timeMajorLabel", major, "timeMinorLabel", minor,
                    "trackingID", d.trip.id(), "serverRouteToken", Network.token(d.trip, stop), "isrti", false,
                    "accessibilityDescription", "Route " + r.name + " to " + headsign + ", " + when.trim()));
            idWidth = Math.max(idWidth, r.name.length());
            platformWidth = stop.indicator == null ? 0 : Math.max(platformWidth, stop.indicator.length());
            timeWidth = Math.max(timeWidth, major.length() + minor.length());
        }
        JsonArray groups = new JsonArray();
        for (Network.Route r : groupRoutes.values()) {
            groups.add(obj("groupID", r.routeID, "label", r.name, "color", r.color, "colorCompliment", notWhite(r.textColor)));
        }
        JsonArray messages = new JsonArray();
        for (Network.Message m : net.messages) {
            boolean applies = m.stops != null && m.stops.contains(stop.id);
            for (Pattern p : stop.patterns) applies |= m.routes != null && m.routes.contains(p.route.id);
            if (applies) {
                messages.add(obj("headerText", m.header, "mainText", m.text, "severity", m.severity, "linkText", m.linkText,
                        "linkURL", m.linkURL, "color", m.color, "colorCompliment", notWhite(m.colorCompliment)));
            }
        }
        Network.Agency agency = stop.patterns.isEmpty() ? net.agencies.get(0) : stop.patterns.get(0).route.agencyData;
        JsonObject board = obj("headerLabel", "Departures", "color", "#" + agency.color.substring(2),
                "colorCompliment", "#" + notWhite(agency.colorCompliment).substring(2),
                "idHeader", "Route", "mainHeader", "Destination", "secondaryHeader", "", "platformHeader", "Stop", "timeHeader", "Due",
                "idLabelWidth", idWidth, "platformLabelWidth", platformWidth, "timeLabelWidth", timeWidth,
                "hidePlatform", platformWidth == 0, "hideSecondary", true,
                "noDataLabel", "No departures in the next " + BOARD_MINUTES + " minutes",
                "attributionLabel", net.attributionText, "interstitialPermitted", true, "enableGroupFiltering", groups.size() > 1,
                "groups", groups, "messages", messages, "rows", rows);
        JsonArray boards = new JsonArray();
        boards.add(board);
        return json(obj("stopID", stop.primaryCode, "sourceName", net.sourceName, "enableAutoRefresh", true,
                "autoRefreshDuration", 30, "stopBoards", boards));
    }

    /** Board colours treat white as "no colour", so a white compliment is sent as near-white. */
    private static String notWhite(String color) {
        if (color == null) return null;
        return color.equalsIgnoreCase("#FFFFFF") ? "#FEFEFE" : color.equalsIgnoreCase("FFFFFFFF") ? "FFFEFEFE" : color;
    }

    // ---- routes (single-leg journeys)

    private Reply routes(Map<String, String> q, long now) {
        List<Object[]> picks = new ArrayList<Object[]>();  // {trip, stop or null}
        if (q.containsKey("routeToken")) {
            Object[] decoded = net.fromToken(q.get("routeToken"));
            if (decoded == null) return text(404, "This departure is no longer known.");
            picks.add(decoded);
        } else if (q.containsKey("routeID")) {
            Network.Route r = net.route(q.get("routeID"));
            for (Pattern p : net.patterns) {
                if (p.route != r) continue;
                List<Trip> trips = net.departures(p, p.stops.size() - 1, now, now + 36 * 3600000L);
                if (!trips.isEmpty()) picks.add(new Object[] { trips.get(0), null });
            }
        } else if (q.containsKey("lineName") && q.containsKey("originstopid")) {
            final Stop s = net.stop(q.get("originstopid"));
            String when = first(q, "expecteddeparturetime", "aimedeparturetime");
            final long at = when != null ? parseDate(when) : now;
            for (Pattern p : s == null ? new ArrayList<Pattern>() : s.patterns) {
                int i = p.indexOf(s);
                if (!p.route.name.equalsIgnoreCase(q.get("lineName")) || i == p.stops.size() - 1) continue;
                Trip best = null;
                for (Trip t : net.departures(p, i, at - 12 * 3600000L, at + 12 * 3600000L)) {
                    if (best == null || Math.abs(t.at(i) - at) < Math.abs(best.at(i) - at)) best = t;
                }
                if (best != null) picks.add(new Object[] { best, s });
            }
            Collections.sort(picks, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    Trip x = (Trip) a[0], y = (Trip) b[0];
                    return Long.compare(Math.abs(x.at(x.pattern.indexOf(s)) - at), Math.abs(y.at(y.pattern.indexOf(s)) - at));
                }
            });
        } else {
            return text(400, "routeID, routeToken or lineName with originstopid is needed.");
        }
        Map<String, JsonObject> places = new LinkedHashMap<String, JsonObject>();
        JsonArray journeys = new JsonArray();
        for (Object[] pick : picks) {
            Trip t = (Trip) pick[0];
            Stop ref = pick[1] != null ? (Stop) pick[1] : t.pattern.stops.get(0);
            JsonArray legs = new JsonArray();
            legs.add(transitLeg(t, 0, t.pattern.stops.size() - 1, ref, places));
            journeys.add(journey(legs, t.at(0), t.at(t.pattern.stops.size() - 1), t.pattern.stops.get(0).primaryCode,
                    t.pattern.stops.get(t.pattern.stops.size() - 1).primaryCode,
                    "<b>" + t.pattern.route.name + "</b> towards " + t.pattern.headsign()));
        }
        return json(directions("1", "0", null, journeys, places));
    }

    private JsonObject transitLeg(Trip t, int from, int to, Stop ref, Map<String, JsonObject> places) {
        Pattern p = t.pattern;
        Network.Route r = p.route;
        JsonArray calls = new JsonArray();
        double[] line = new double[(to - from + 1) * 2];
        double metres = 0;
        for (int i = from; i <= to; i++) {
            Stop s = p.stops.get(i);
            places.put(s.primaryCode, net.stopJson(s));
            calls.add(obj("stop", net.stopJson(s), "scheduledCall",
                    obj("scheduledArrivalTime", net.date(t.at(i)), "scheduledDepartureTime", net.date(t.at(i)))));
            line[(i - from) * 2] = s.lat;
            line[(i - from) * 2 + 1] = s.lng;
            if (i > from) metres += distance(p.stops.get(i - 1).lat, p.stops.get(i - 1).lng, s.lat, s.lng);
        }
        return obj("subClassType", "TransitJourneyLeg", "vehicleType", String.valueOf(r.mode),
                "departureTime", net.date(t.at(from)), "arrivalTime", net.date(t.at(to)),
                "originPlacePointID", p.stops.get(from).primaryCode, "destinationPlacePointID", p.stops.get(to).primaryCode,
                "distance", Math.round(metres), "duration", (t.at(to) - t.at(from)) / 1000, "polyline", Network.polyline(line),
                "summaryHTML", "<b>" + r.name + "</b> towards " + p.headsign(),
                "lineName", r.name, "lineColour", r.color, "headsign", p.headsign(), "referenceStopID", ref.primaryCode,
                "tripInfo", obj("tripID", t.id(), "directionID", p.direction, "directionName", "towards " + p.headsign(),
                        "originName", p.stops.get(0).name, "headsign", p.headsign(), "isWheelchairAccessible", r.accessible,
                        "agencyCode", r.agency),
                "linkedTransitRouteInfo", net.routeInfo(r), "scheduledStopCalls", calls);
    }

    private JsonObject walkLeg(long depart, long arrive, String fromId, double[] from, String toId, double[] to, String toName) {
        return obj("subClassType", "JourneyLeg", "vehicleType", "9", "departureTime", net.date(depart), "arrivalTime", net.date(arrive),
                "originPlacePointID", fromId, "destinationPlacePointID", toId,
                "distance", Math.round(distance(from[0], from[1], to[0], to[1])), "duration", (arrive - depart) / 1000,
                "polyline", Network.polyline(new double[] { from[0], from[1], to[0], to[1] }), "summaryHTML", "Walk to " + toName);
    }

    private JsonObject journey(JsonArray legs, long depart, long arrive, String originId, String destinationId, String summary) {
        return obj("departureTime", net.date(depart), "arrivalTime", net.date(arrive), "duration", (arrive - depart) / 1000,
                "originPlacePointID", originId, "destinationPlacePointID", destinationId, "summaryHTML", summary, "legs", legs);
    }

    private JsonObject directions(String statusCode, String errorCode, String message, JsonArray journeys, Map<String, JsonObject> places) {
        JsonArray placePoints = new JsonArray();
        for (JsonObject p : places.values()) placePoints.add(p);
        return obj("status", obj("statusCode", statusCode, "errorCode", errorCode, "errorMessage", message),
                "sourceName", net.sourceName, "attributionsHTML", net.attributionText,
                "placePoints", placePoints, "journeys", journeys);
    }

    // ---- journey planner: walk to a stop, one route or one change, walk on

    private static class Option {
        final List<Object[]> rides = new ArrayList<Object[]>();  // {trip, boardIndex, alightIndex}
        long walkIn, walkOut, depart, arrive; double speed;
    }

    private JsonObject plan(String body, long now) {
        Map<String, JsonObject> places = new LinkedHashMap<String, JsonObject>();
        JsonObject req;
        try { req = JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException e) { req = null; }
        if (req == null || !req.has("origin") || !req.has("destination") || !req.has("options")) {
            return directions("3", "2", "The journey request is incomplete.", new JsonArray(), places);
        }
        JsonObject o = req.getAsJsonObject("origin"), d = req.getAsJsonObject("destination"), opts = req.getAsJsonObject("options");
        Set<Integer> modes = new LinkedHashSet<Integer>();
        if (opts.has("acceptableVehicleTypes")) for (JsonElement m : opts.getAsJsonArray("acceptableVehicleTypes")) modes.add(m.getAsInt());
        if (modes.isEmpty()) return directions("3", "2", "Choose at least one kind of transport.", new JsonArray(), places);
        double speed = opts.has("walkSpeed") && opts.get("walkSpeed").getAsDouble() > 0 ? opts.get("walkSpeed").getAsDouble() / 3.6 : 4.8 / 3.6;
        int maxWalk = opts.has("maximumWalkingDistanceMetres") ? opts.get("maximumWalkingDistanceMetres").getAsInt() : 1200;
        int maxLegs = opts.has("maximumLegs") && !opts.get("maximumLegs").isJsonNull() ? opts.get("maximumLegs").getAsInt() : 4;
        boolean arriveBy = req.has("journeyTimeMode") && "1".equals(req.get("journeyTimeMode").getAsString());
        String timeField = arriveBy ? "arrivalTime" : "departureTime";
        long time = req.has(timeField) && !req.get(timeField).isJsonNull() ? parseDate(req.get(timeField).getAsString()) : now;

        double[] from = { o.get("lat").getAsDouble(), o.get("lng").getAsDouble() }, to = { d.get("lat").getAsDouble(), d.get("lng").getAsDouble() };
        Stop originStop = net.stop(o.has("primaryCode") ? o.get("primaryCode").getAsString() : null);
        Stop destStop = net.stop(d.has("primaryCode") ? d.get("primaryCode").getAsString() : null);
        String originId = originStop != null ? originStop.primaryCode : o.has("primaryCode") ? o.get("primaryCode").getAsString() : "ORIGIN";
        String destId = destStop != null ? destStop.primaryCode : d.has("primaryCode") ? d.get("primaryCode").getAsString() : "DESTINATION";
        if (originId.equals(destId)) originId = "ORIGIN";
        places.put(originId, endPoint(o, originId, originStop));
        places.put(destId, endPoint(d, destId, destStop));
        String originName = o.has("name") ? o.get("name").getAsString() : "the start";
        String destName = d.has("name") ? d.get("name").getAsString() : "the destination";

        Map<Stop, Long> walkIn = access(from, originStop, maxWalk, speed), walkOut = access(to, destStop, maxWalk, speed);
        if (walkIn.isEmpty()) return directions("3", "0", "No stop within " + maxWalk + " m of " + originName + ".", new JsonArray(), places);
        if (walkOut.isEmpty()) return directions("3", "0", "No stop within " + maxWalk + " m of " + destName + ".", new JsonArray(), places);

        long windowFrom = arriveBy ? time - 3 * 3600000L : time, windowTo = arriveBy ? time : time + 2 * 3600000L;
        List<Option> options = new ArrayList<Option>();
        for (Map.Entry<Stop, Long> in : walkIn.entrySet()) {
            for (Pattern p : in.getKey().patterns) {
                int i = p.indexOf(in.getKey());
                if (!modes.contains(p.route.mode) || i == p.stops.size() - 1) continue;
                for (Trip t : net.departures(p, i, windowFrom + in.getValue(), windowTo)) {
                    for (int j = i + 1; j < p.stops.size(); j++) {
                        Stop alight = p.stops.get(j);
                        if (walkOut.containsKey(alight)) options.add(option(in, walkOut.get(alight), speed, new Object[] { t, i, j }, null));
                        if (maxLegs >= 2) addChanges(options, in, walkOut, modes, speed, t, i, j);
                    }
                }
            }
        }
        double direct = distance(from[0], from[1], to[0], to[1]);
        List<Option> chosen = choose(options, arriveBy, time);
        JsonArray journeys = new JsonArray();
        if (direct <= maxWalk) {
            long walk = walkMillis(direct, speed), start = arriveBy ? time - walk : time;
            JsonArray legs = new JsonArray();
            legs.add(walkLeg(start, start + walk, originId, from, destId, to, destName));
            journeys.add(journey(legs, start, start + walk, originId, destId, "Walk " + walk / 60000 + " min"));
        }
        for (Option opt : chosen) journeys.add(optionJourney(opt, originId, from, destId, to, destName, places));
        if (journeys.size() == 0) {
            return directions("3", "0", "No journeys found from " + originName + " to " + destName + " at that time.", journeys, places);
        }
        return directions("1", "0", null, journeys, places);
    }

    private void addChanges(List<Option> options, Map.Entry<Stop, Long> in, Map<Stop, Long> walkOut, Set<Integer> modes, double speed,
                            Trip t, int i, int j) {
        Stop change = t.pattern.stops.get(j);
        for (Stop x : net.stops) {
            double metres = distance(change.lat, change.lng, x.lat, x.lng);
            if (metres > TRANSFER_METRES) continue;
            long ready = t.at(j) + walkMillis(metres, speed) + 60000;
            for (Pattern q : x.patterns) {
                int m = q.indexOf(x);
                if (q.route == t.pattern.route || !modes.contains(q.route.mode) || m == q.stops.size() - 1) continue;
                List<Trip> next = net.departures(q, m, ready, ready + 90 * 60000L);
                if (next.isEmpty()) continue;
                for (int n = m + 1; n < q.stops.size(); n++) {
                    Stop alight = q.stops.get(n);
                    if (walkOut.containsKey(alight)) options.add(option(in, walkOut.get(alight), speed, new Object[] { t, i, j }, new Object[] { next.get(0), m, n }));
                }
            }
        }
    }

    private Option option(Map.Entry<Stop, Long> in, long walkOut, double speed, Object[] ride1, Object[] ride2) {
        Option o = new Option();
        o.speed = speed;
        o.rides.add(ride1);
        if (ride2 != null) o.rides.add(ride2);
        Object[] last = o.rides.get(o.rides.size() - 1);
        o.walkIn = in.getValue();
        o.walkOut = walkOut;
        o.depart = ((Trip) ride1[0]).at((Integer) ride1[1]) - o.walkIn;
        o.arrive = ((Trip) last[0]).at((Integer) last[2]) + walkOut;
        return o;
    }

    /** Nearby stops with the walking time to them in ms; an end that is itself a stop is reached without walking. */
    private Map<Stop, Long> access(double[] point, Stop endStop, int maxWalk, double speed) {
        Map<Stop, Long> out = new LinkedHashMap<Stop, Long>();
        if (endStop != null) out.put(endStop, 0L);
        for (Stop s : net.stops) {
            double metres = distance(point[0], point[1], s.lat, s.lng);
            if (metres <= maxWalk && !out.containsKey(s)) out.put(s, walkMillis(metres, speed));
        }
        return out;
    }

    /** Best options first (earliest arrival, or latest departure when arriving by), leaving out dominated ones; at most 5. */
    private static List<Option> choose(List<Option> options, final boolean arriveBy, long time) {
        List<Option> sorted = new ArrayList<Option>();
        for (Option o : options) if (!arriveBy || o.arrive <= time) sorted.add(o);
        Collections.sort(sorted, new Comparator<Option>() {
            public int compare(Option a, Option b) {
                int c = arriveBy ? Long.compare(b.depart, a.depart) : Long.compare(a.arrive, b.arrive);
                if (c == 0) c = arriveBy ? Long.compare(a.arrive, b.arrive) : Long.compare(b.depart, a.depart);
                return c != 0 ? c : Integer.compare(a.rides.size(), b.rides.size());
            }
        });
        List<Option> kept = new ArrayList<Option>();
        for (Option o : sorted) {
            boolean dominated = false;
            for (Option k : kept) dominated |= k.depart >= o.depart && k.arrive <= o.arrive;
            if (!dominated && kept.size() < 5) kept.add(o);
        }
        Collections.sort(kept, new Comparator<Option>() {
            public int compare(Option a, Option b) { return Long.compare(a.depart, b.depart); }
        });
        return kept;
    }

    private JsonObject optionJourney(Option o, String originId, double[] from, String destId, double[] to, String destName,
                                     Map<String, JsonObject> places) {
        JsonArray legs = new JsonArray();
        StringBuilder summary = new StringBuilder();
        String atId = originId;
        double[] at = from;
        long clockAt = o.depart;
        for (Object[] ride : o.rides) {
            Trip t = (Trip) ride[0];
            int board = (Integer) ride[1], alight = (Integer) ride[2];
            Stop boardStop = t.pattern.stops.get(board);
            if (!atId.equals(boardStop.primaryCode)) {
                long walk = ride == o.rides.get(0) ? o.walkIn
                        : walkMillis(distance(at[0], at[1], boardStop.lat, boardStop.lng), o.speed);
                legs.add(walkLeg(clockAt, clockAt + walk, atId, at, boardStop.primaryCode, new double[] { boardStop.lat, boardStop.lng }, boardStop.name));
                if (ride == o.rides.get(0) && walk >= 60000) summary.append("Walk ").append(walk / 60000).append(" min, ");
            }
            legs.add(transitLeg(t, board, alight, boardStop, places));
            summary.append(ride == o.rides.get(0) ? "" : ", change to ").append("<b>").append(t.pattern.route.name).append("</b>");
            Stop off = t.pattern.stops.get(alight);
            atId = off.primaryCode;
            at = new double[] { off.lat, off.lng };
            clockAt = t.at(alight);
        }
        if (!atId.equals(destId)) {
            legs.add(walkLeg(clockAt, o.arrive, atId, at, destId, to, destName));
            if (o.walkOut >= 60000) summary.append(", walk ").append(o.walkOut / 60000).append(" min");
        }
        return journey(legs, o.depart, o.arrive, originId, destId, summary.toString());
    }

    private JsonObject endPoint(JsonObject given, String id, Stop stop) {
        if (stop != null) return net.stopJson(stop);
        JsonObject p = obj("subClassType", "PlacePoint", "primaryCode", id);
        for (String k : new String[] { "lat", "lng", "name", "localityName", "placePointType", "isUserDefinedFavorite", "hasResourceStatus" }) {
            if (given.has(k)) p.add(k, given.get(k));
        }
        if (!p.has("placePointType")) p.addProperty("placePointType", "4");
        return p;
    }

    // ---- route info, resources, alerts, registration, agencies, what's new

    private Reply routeInfos(Map<String, String> q) {
        final String line = q.get("linename");
        boolean exact = !"false".equals(q.get("exactMatch"));
        String source = q.get("importSource");
        final Double lat = doubleParam(q, "lat"), lng = doubleParam(q, "lng");
        List<Network.Route> found = new ArrayList<Network.Route>();
        for (Network.Route r : net.routes) {
            if (line != null && !(exact ? r.name.equalsIgnoreCase(line) : r.name.toLowerCase().startsWith(line.toLowerCase()))) continue;
            if (source != null && !source.equals(net.feed) && !source.equals(r.agency)) continue;
            found.add(r);
        }
        if (lat != null && lng != null) {
            Collections.sort(found, new Comparator<Network.Route>() {
                public int compare(Network.Route a, Network.Route b) {
                    double[] ca = net.centre(a), cb = net.centre(b);
                    return Double.compare(distance(lat, lng, ca[0], ca[1]), distance(lat, lng, cb[0], cb[1]));
                }
            });
        }
        JsonArray out = new JsonArray();
        for (Network.Route r : found) out.add(net.routeInfo(r));
        return json(out);
    }

    private Reply resourceStatus(Map<String, String> q, long now) {
        JsonArray out = new JsonArray();
        for (String id : (q.get("stopids") == null ? "" : q.get("stopids")).split(",")) {
            for (Network.Resource r : net.resources) {
                if (id.trim().equals(net.feed + ":" + r.id) || id.trim().equals(r.id)) {
                    out.add(obj("primaryCode", net.feed + ":" + r.id, "statusText", net.resourceStatus(r, now), "timeStamp", net.date(now)));
                }
            }
        }
        return json(out);
    }

    private Reply alerts() {
        JsonArray out = new JsonArray();
        for (Network.Alert a : net.alerts) out.add(obj("alertID", a.id, "alertText", a.text));
        return json(out);
    }

    private Reply register(Map<String, String> q) {
        String email = q.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return text(200, "ERROR email address is not valid");
        if (first(q, "forename") == null || first(q, "surname") == null) return text(200, "ERROR forename and surname are needed");
        if (!"true".equals(q.get("emailoptin")) && !"false".equals(q.get("emailoptin"))) return text(200, "ERROR emailoptin must be true or false");
        if (q.get("productid") == null || !q.get("productid").matches("\\d+")) return text(200, "ERROR productid must be a number");
        if (!"2".equals(q.get("platformid"))) return text(200, "ERROR unknown platformid");
        return text(200, "OK " + registrations.incrementAndGet());
    }

    private JsonObject agencyReference(Network.Agency a) {
        return obj("agencyId", a.id, "name", a.name, "displayName", a.displayName, "branding", net.branding(a));
    }

    private Reply agencies() {
        JsonArray items = new JsonArray();
        for (Network.Agency a : net.agencies) {
            JsonArray presences = new JsonArray();
            String[][] kinds = { { "Telephone", a.phone }, { "WebPage", a.web }, { "Email", a.email }, { "Twitter", a.twitter } };
            for (String[] k : kinds) if (k[1] != null) presences.add(obj("nature", "CustomerServices", "kind", k[0], "value", k[1]));
            JsonObject item = agencyReference(a);
            JsonObject rest = obj("importSource", net.feed, "marketingDescription", a.description, "operatingAreaName", a.area,
                    "timeZone", net.timeZone, "language", "en", "region", a.region, "presences", presences);
            for (Map.Entry<String, JsonElement> e : rest.entrySet()) item.add(e.getKey(), e.getValue());
            items.add(item);
        }
        return json(obj("items", items));
    }

    /** A plain placeholder logo: a disc in the agency's primary colour (size and format parameters are ignored). */
    private Reply logo(String agencyId) {
        for (Network.Agency a : net.agencies) {
            if (!a.id.equals(agencyId)) continue;
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color((int) Long.parseLong(a.color, 16), true));
            g.fillOval(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(200, "image/png", png.toByteArray());
        }
        return text(404, "No logo for " + agencyId);
    }

    private Reply whatsNew(Map<String, String> q) {
        int last = intParam(q, "lastbuild", -1), current = intParam(q, "thisbuild", Integer.MAX_VALUE);
        if (last < 0) return text(404, "");  // a first install (no earlier build) has nothing new to read
        StringBuilder html = new StringBuilder();
        for (int i = net.releases.size() - 1; i >= 0; i--) {
            Network.Release r = net.releases.get(i);
            if (r.build > last && r.build <= current) html.append(r.html).append('\n');
        }
        if (html.length() == 0) return text(404, "");
        return new Reply(200, "text/html; charset=UTF-8", "<html><head><title>What's new</title></head><body>\n" + html + "</body></html>\n");
    }

    // ---- search

    private static class Hit {
        final Object item; final int rank; final double metres; final String name;
        Hit(Object item, int rank, double metres, String name) { this.item = item; this.rank = rank; this.metres = metres; this.name = name; }
    }

    /** 0 = code match, 1 = name starts with the query, 2 = a word starts with it, 3 = contains it, -1 = no match. */
    private static int rank(String query, String name, String... codes) {
        String q = query.toLowerCase(), n = name.toLowerCase();
        for (String c : codes) if (c != null && c.equalsIgnoreCase(query)) return 0;
        if (n.startsWith(q)) return 1;
        if (n.contains(" " + q)) return 2;
        return n.contains(q) ? 3 : -1;
    }

    /** Stops, places and resource places whose name matches, code matches first, then nearest (or by name). */
    private List<Hit> search(String query, Map<String, String> q) {
        final Double lat = doubleParam(q, "lat"), lng = doubleParam(q, "lng");
        List<Hit> hits = new ArrayList<Hit>();
        if (query == null) return hits;
        for (Stop s : net.stops) {
            int r = rank(query, s.name, s.id, s.code, s.primaryCode);
            if (r >= 0) hits.add(new Hit(s, r, lat == null || lng == null ? 0 : distance(lat, lng, s.lat, s.lng), s.name));
        }
        for (Network.Place p : net.places) {
            int r = rank(query, p.name);
            if (r >= 0) hits.add(new Hit(p, r, lat == null || lng == null ? 0 : distance(lat, lng, p.lat, p.lng), p.name));
        }
        for (Network.Resource p : net.resources) {
            int r = rank(query, p.name);
            if (r >= 0) hits.add(new Hit(p, r, lat == null || lng == null ? 0 : distance(lat, lng, p.lat, p.lng), p.name));
        }
        Collections.sort(hits, new Comparator<Hit>() {
            public int compare(Hit a, Hit b) {
                if ((a.rank == 0) != (b.rank == 0)) return a.rank == 0 ? -1 : 1;
                int c = Double.compare(a.metres, b.metres);
                if (c == 0) c = Integer.compare(a.rank, b.rank);
                return c != 0 ? c : a.name.compareTo(b.name);
            }
        });
        return hits;
    }

    private JsonArray searchPlaces(String query, Map<String, String> q, int limit) {
        JsonArray out = new JsonArray();
        for (Hit h : search(query, q)) {
            if (out.size() >= limit) break;
            out.add(h.item instanceof Stop ? net.stopJson((Stop) h.item)
                    : h.item instanceof Network.Place ? net.placeJson((Network.Place) h.item) : net.resourceJson((Network.Resource) h.item));
        }
        return out;
    }

    private static final String[] STOP_MODES = { "Tram", "Subway", "Rail", "Bus", "Ferry", "CableCar", "Gondola", "Funicular", "Air" };

    private Reply appSearch(Map<String, String> q) {
        String query = first(q, "query", "q");
        if (query == null) return text(400, "query is needed.");
        JsonArray placeResults = new JsonArray();
        for (JsonElement e : searchPlaces(query, q, 20)) {
            JsonObject p = e.getAsJsonObject();
            int type = p.get("placePointType").getAsInt();
            placeResults.add(obj("stopMode", type >= 100 && type <= 108 ? STOP_MODES[type - 100] : "Unset",
                    "placePointType", String.valueOf(type), "primaryCode", p.get("primaryCode").getAsString(),
                    "name", p.get("name").getAsString(), "locality", p.has("localityName") ? p.get("localityName").getAsString() : null,
                    "location", Network.geo(p.get("lat").getAsDouble(), p.get("lng").getAsDouble())));
        }
        JsonArray routeResults = new JsonArray();
        Map<String, Network.Agency> used = new LinkedHashMap<String, Network.Agency>();
        for (Network.Route r : net.routes) {
            if (!r.name.equalsIgnoreCase(query) && !r.name.toLowerCase().startsWith(query.toLowerCase())
                    && !r.description.toLowerCase().contains(query.toLowerCase())) continue;
            double[] c = net.centre(r);
            routeResults.add(obj("routeId", r.routeID, "agencyId", r.agency, "name", r.name, "routeDescription", r.description,
                    "routeColor", r.color, "routeColorCompliment", r.textColor, "centerPoint", Network.geo(c[0], c[1])));
            used.put(r.agency, r.agencyData);
        }
        JsonArray agencies = new JsonArray();
        for (Network.Agency a : used.values()) agencies.add(agencyReference(a));
        return json(obj("placeSearchResults", obj("noDataLabel", placeResults.size() == 0 ? "No places match \"" + query + "\"" : null, "results", placeResults),
                "routeSearchResults", obj("noDataLabel", routeResults.size() == 0 ? "No routes match \"" + query + "\"" : null, "results", routeResults),
                "referenceData", obj("agencies", agencies), "attributionText", net.attributionText));
    }
}
