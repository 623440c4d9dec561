// Stands in for the data behind the remote transit API servers (FAT API and app API), which the app
// reaches over the network: a small made-up network loaded from stubs/transitapi/network.json, with
// the timetable computed from each route's first and last departures and headway.
package transitapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Network {

    static class Agency { String id, name, displayName, description, area, region, phone, web, email, twitter,
            color, colorCompliment, secondaryColor, secondaryColorCompliment; }
    static class Stop { String id, name, code, indicator; double lat, lng; int mode; Integer bearing;
            transient String primaryCode, locality; transient List<Pattern> patterns = new ArrayList<Pattern>(); }
    static class Route { String id, agency, name, description, color, textColor, first, last; int mode, headway;
            boolean accessible; List<String> stops; int[] minutes; transient String routeID; transient Agency agencyData; }
    static class Place { String id, name, type; double lat, lng; }
    static class Resource { String id, name, kind; double lat, lng; int capacity; int[] occupancy; }
    static class Alert { String id, text; }
    static class Message { String header, text, linkText, linkURL, color, colorCompliment; int severity;
            List<String> stops, routes; }
    static class Release { int build; String html; }

    String feed, timeZone, sourceName, attributionText;
    List<Agency> agencies;
    List<Stop> stops;
    List<Route> routes;
    List<Place> places;
    List<Resource> resources;
    List<Alert> alerts;
    List<Message> messages;
    List<Release> releases;

    transient ZoneId zone;
    transient Map<String, Stop> stopsByCode = new LinkedHashMap<String, Stop>();
    transient List<Pattern> patterns = new ArrayList<Pattern>();

    /** One direction of a route: its stops in order with minutes after the first stop. */
    static class Pattern {
        Route route; int direction; List<Stop> stops = new ArrayList<Stop>(); int[] offsets; int first, last;
        String headsign() { return stops.get(stops.size() - 1).name; }
        int indexOf(Stop s) { return stops.indexOf(s); }
    }

    /** One run of a pattern, starting at the first stop {@code start} minutes after the service day's midnight. */
    static class Trip {
        final Pattern pattern; final LocalDate day; final int start; final long midnight;
        Trip(Pattern pattern, LocalDate day, int start, ZoneId zone) {
            this.pattern = pattern; this.day = day; this.start = start;
            this.midnight = day.atStartOfDay(zone).toInstant().toEpochMilli();
        }
        long at(int index) { return midnight + (start + pattern.offsets[index]) * 60000L; }
        String id() { return pattern.route.routeID + "-" + pattern.direction + "-" + day + "-" + start; }
    }

    static Network load(String path) throws IOException {
        Network n;
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            n = new Gson().fromJson(r, Network.class);
        }
        n.zone = ZoneId.of(n.timeZone);
        n.stopsByCode = new LinkedHashMap<String, Stop>();
        n.patterns = new ArrayList<Pattern>();
        for (Stop s : n.stops) {
            s.primaryCode = n.feed + ":" + s.id;
            s.patterns = new ArrayList<Pattern>();
            Place nearest = null;
            for (Place p : n.places) {
                if ("Locality".equals(p.type) && (nearest == null || distance(s.lat, s.lng, p.lat, p.lng) < distance(s.lat, s.lng, nearest.lat, nearest.lng))) nearest = p;
            }
            s.locality = nearest == null ? null : nearest.name;
            n.stopsByCode.put(s.primaryCode, s);
        }
        for (Route r : n.routes) {
            r.routeID = n.feed + ":" + r.id;
            for (Agency a : n.agencies) if (a.id.equals(r.agency)) r.agencyData = a;
            if (r.agencyData == null || r.stops.size() != r.minutes.length || r.stops.size() < 2 || r.headway <= 0) {
                throw new IOException("Bad route " + r.id + " in " + path);
            }
            int total = r.minutes[r.minutes.length - 1];
            for (int dir = 0; dir < 2; dir++) {
                Pattern p = new Pattern();
                p.route = r; p.direction = dir; p.offsets = new int[r.minutes.length];
                p.first = minutes(r.first); p.last = minutes(r.last);
                for (int i = 0; i < r.minutes.length; i++) {
                    int k = dir == 0 ? i : r.minutes.length - 1 - i;
                    Stop s = n.stopsByCode.get(n.feed + ":" + r.stops.get(k));
                    if (s == null) throw new IOException("Route " + r.id + " names unknown stop " + r.stops.get(k));
                    p.stops.add(s);
                    p.offsets[i] = dir == 0 ? r.minutes[k] : total - r.minutes[k];
                    s.patterns.add(p);
                }
                n.patterns.add(p);
            }
        }
        return n;
    }

    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    Stop stop(String code) {
        if (code == null) return null;
        Stop s = stopsByCode.get(code);
        return s != null ? s : stopsByCode.get(feed + ":" + code);
    }

    Route route(String routeID) {
        for (Route r : routes) if (r.routeID.equals(routeID) || r.id.equals(routeID)) return r;
        return null;
    }

    /** Trips of the pattern leaving its stop {@code index} at a time in [from, to], in time order. */
    List<Trip> departures(Pattern p, int index, long from, long to) {
        List<Trip> trips = new ArrayList<Trip>();
        LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate().minusDays(1);
        LocalDate lastDay = Instant.ofEpochMilli(to).atZone(zone).toLocalDate();
        for (; !day.isAfter(lastDay); day = day.plusDays(1)) {
            for (int start = p.first; start <= p.last; start += p.route.headway) {
                Trip t = new Trip(p, day, start, zone);
                long time = t.at(index);
                if (time > to) break;
                if (time >= from) trips.add(t);
            }
        }
        return trips;
    }

    // Route tokens carry the trip and the stop the board row was for: route|direction|day|start|stop.
    static String token(Trip t, Stop s) {
        String plain = t.pattern.route.routeID + "|" + t.pattern.direction + "|" + t.day + "|" + t.start + "|" + s.primaryCode;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a token into {trip, stop}, or null when it names nothing in the network. */
    Object[] fromToken(String token) {
        try {
            String[] f = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\\|");
            Route r = route(f[0]);
            Stop s = stop(f[4]);
            for (Pattern p : patterns) {
                if (p.route == r && p.direction == Integer.parseInt(f[1]) && s != null && p.indexOf(s) >= 0) {
                    return new Object[] { new Trip(p, LocalDate.parse(f[2]), Integer.parseInt(f[3]), zone), s };
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    // ---- distances and polylines

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google encoded polyline (1e-5) through the given lat,lng pairs. */
    static String polyline(double[] latLngs) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (int i = 0; i < latLngs.length; i += 2) {
            long lat = Math.round(latLngs[i] * 1e5), lng = Math.round(latLngs[i + 1] * 1e5);
            encode(sb, lat - prevLat);
            encode(sb, lng - prevLng);
            prevLat = lat; prevLng = lng;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    // ---- wire shapes (field names are those the app's Gson models read)

    static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    String date(long millis) { return WIRE_DATE.format(Instant.ofEpochMilli(millis).atZone(zone)); }

    ZonedDateTime local(long millis) { return Instant.ofEpochMilli(millis).atZone(zone); }

    /** Builds a JSON object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null || v instanceof JsonNull) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.add(k, new JsonPrimitive((Number) v));
            else if (v instanceof Boolean) o.add(k, new JsonPrimitive((Boolean) v));
            else o.add(k, new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject geo(double lat, double lng) { return obj("lat", lat, "lng", lng); }

    /** Where the server serves agency logos, e.g. "http://127.0.0.1:18080/static/logos/"; set at start. */
    transient String logoBase;

    JsonObject branding(Agency a) {
        return obj("logoUrl", logoBase + a.id, "primaryColor", a.color, "primaryColorCompliment", a.colorCompliment,
                "secondaryColor", a.secondaryColor, "secondaryColorCompliment", a.secondaryColorCompliment);
    }

    double[] centre(Route r) {
        double lat = 0, lng = 0;
        for (String id : r.stops) { Stop s = stop(id); lat += s.lat; lng += s.lng; }
        return new double[] { lat / r.stops.size(), lng / r.stops.size() };
    }

    JsonObject routeInfo(Route r) {
        double[] c = centre(r);
        return obj("routeID", r.routeID, "lineName", r.name, "routeDescription", r.description, "lineColor", r.color,
                "lineTextColor", r.textColor, "operatorName", r.agencyData.name, "branding", branding(r.agencyData),
                "centrePoint", geo(c[0], c[1]));
    }

    JsonObject stopJson(Stop s) {
        JsonArray hints = new JsonArray();
        List<Route> hinted = new ArrayList<Route>();
        for (Pattern p : s.patterns) {
            if (p.indexOf(s) == p.stops.size() - 1 || hinted.contains(p.route)) continue;
            hinted.add(p.route);
            hints.add(obj("routeInfo", routeInfo(p.route), "typicalTripOrigin", p.stops.get(0).name,
                    "typicalTripDirection", "towards " + p.headsign(), "typicalTripHeadsign", p.headsign(),
                    "typicalTripIsWheelchairAccessible", p.route.accessible));
        }
        String towards = null;
        for (Pattern p : s.patterns) if (towards == null && p.indexOf(s) < p.stops.size() - 1) towards = p.headsign();
        return obj("subClassType", "TransitStop", "lat", s.lat, "lng", s.lng, "name", s.name, "primaryCode", s.primaryCode,
                "localityName", s.locality, "placePointType", String.valueOf(100 + s.mode), "isUserDefinedFavorite", false,
                "hasResourceStatus", false, "stopIndicator", s.indicator, "hasStopBoard", true, "smsCode", s.code,
                "additionalCode", s.id, "directionName", towards, "isClosed", false, "stopMode", String.valueOf(s.mode),
                "bearing", s.bearing, "arrivalsProviders", 8, "routeHints", hints);
    }

    JsonObject placeJson(Place p) {
        return obj("subClassType", "PlacePoint", "lat", p.lat, "lng", p.lng, "name", p.name, "primaryCode", feed + ":" + p.id,
                "localityName", "Locality".equals(p.type) ? null : nearestLocality(p.lat, p.lng),
                "placePointType", "Locality".equals(p.type) ? "5" : "6", "isUserDefinedFavorite", false, "hasResourceStatus", false);
    }

    JsonObject resourceJson(Resource r) {
        // a place with a mode (CycleHired 11, Car 12) as the app reads one, with no stop board
        boolean dock = "CycleDock".equals(r.kind);
        return obj("subClassType", "TransitStop", "lat", r.lat, "lng", r.lng, "name", r.name, "primaryCode", feed + ":" + r.id,
                "localityName", nearestLocality(r.lat, r.lng), "placePointType", dock ? "111" : "112",
                "isUserDefinedFavorite", false, "hasResourceStatus", true, "hasStopBoard", false, "stopMode", dock ? "11" : "12");
    }

    String nearestLocality(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if ("Locality".equals(p.type) && (best == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, best.lat, best.lng))) best = p;
        }
        return best == null ? null : best.name;
    }

    /** Spaces or bikes now, from the hourly occupancy percentages (interpolated between hours). */
    String resourceStatus(Resource r, long now) {
        ZonedDateTime t = local(now);
        int h = t.getHour();
        double pct = r.occupancy[h] + (r.occupancy[(h + 1) % 24] - r.occupancy[h]) * t.getMinute() / 60.0;
        int used = (int) Math.round(r.capacity * pct / 100.0);
        return "CycleDock".equals(r.kind) ? used + " bikes, " + (r.capacity - used) + " docks"
                : (r.capacity - used) + " spaces of " + r.capacity;
    }
}
