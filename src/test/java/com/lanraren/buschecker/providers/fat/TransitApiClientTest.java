/*
 * Tests of the transit API clients (FATClientV2 and FATClientV3) and of the DirectionsResponse and
 * StopBoardResponse parsers. Parser tests feed literal JSON. Client tests run the JDK HttpServer
 * on a local ephemeral port. It records each request's method, raw path and query, X-Api-Key
 * header, Content-Type and body into seen, and answers with replyStatus and replyBody as the test
 * sets them. submit runs a request synchronously and returns the delivered result or a "failed:"
 * string. Entries in seen therefore follow the order of submit calls.
 */
package com.lanraren.buschecker.providers.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanraren.buschecker.AppHost;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponseStatusCodes;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.common.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The transit API client and the parsers of its two main answers. */
@RunWith(RobolectricTestRunner.class)
public class TransitApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * One line per request, appended by the server's handler thread.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Volatile because the test thread sets these and the server's handler thread reads them.
     */
    private volatile int replyStatus = 200;
    private volatile String replyBody = "{}";

    @Before
    public void startCaptureServer() throws Exception {
        // Settled before the server exists, so getSettings supplies initialised keys; the 10000 is
        // the most time allowed.
        new AppHost().settle(10000);  // the app initialises its settings as at a start
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at end of stream, collecting the whole request body.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // The raw path and query keep percent-encoding, so the assertions compare the encoded
            // form. A missing header prints as "null", which is why GET requests show type=null.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery()
                    + " key=" + ex.getRequestHeaders().getFirst("X-Api-Key") + " type=" + ex.getRequestHeaders().getFirst("Content-Type")
                    + " body=" + body.toString("UTF-8"));
            byte[] bytes = replyBody.getBytes(StandardCharsets.UTF_8);
            // The fixed length comes from the reply bytes, which are written right after the
            // headers.
            ex.sendResponseHeaders(replyStatus, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        });
        server.start();
        // The base ends in /api/1; the V3 test swaps that part for /api/3-a.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/1";
    }

    @After
    public void stopCaptureServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Submits synchronously and gives the delivered result, or "failed: message". */
    private Object submit(FATClientV2<?> client, FATRequestV2 request) {
        // A one-element array lets the anonymous handler hand back its result; it stays null if
        // neither callback runs.
        final Object[] out = new Object[1];
        client.mSynchronous = true;
        client.submitRequest(request, new FATClientResponseHandler() {
            @Override public void OnSuccess(Object result) { out[0] = result; }
            @Override public void OnFailure(String errorMessage) { out[0] = "failed: " + errorMessage; }
        });
        return out[0];
    }

    @Test
    public void directionsResponseLinksPlacesAndReadsLegTypesDatesAndStatus() {
        // The same stop JSON is used as a place point and as the scheduled call inside the ride
        // leg.
        String stop = "{\"subClassType\":\"TransitStop\",\"primaryCode\":\"BRS:1001\",\"name\":\"Temple Meads\",\"lat\":51.449,\"lng\":-2.581,"
                + "\"placePointType\":\"103\",\"stopMode\":\"3\"}";
        // Journeys and legs name their places by primaryCode, and the parser links these to the
        // objects in placePoints.
        DirectionsResponse r = DirectionsResponse.fromJson("{\"status\":{\"statusCode\":\"1\",\"errorCode\":\"0\"},"
                + "\"placePoints\":[{\"subClassType\":\"PlacePoint\",\"primaryCode\":\"ORIGIN\",\"name\":\"Here\",\"lat\":51.45,\"lng\":-2.58}," + stop + ","
                + "{\"subClassType\":\"TransitStop\",\"primaryCode\":\"BRS:1002\",\"name\":\"Broadmead\",\"lat\":51.459,\"lng\":-2.588}],"
                + "\"journeys\":[{\"departureTime\":\"2026-05-01T08:31:00+0100\",\"arrivalTime\":\"2026-05-01T08:58:00+0100\","
                + "\"originPlacePointID\":\"ORIGIN\",\"destinationPlacePointID\":\"BRS:1002\",\"legs\":["
                + "{\"subClassType\":\"JourneyLeg\",\"vehicleType\":\"9\",\"originPlacePointID\":\"ORIGIN\",\"destinationPlacePointID\":\"BRS:1001\",\"duration\":180},"
                + "{\"subClassType\":\"TransitJourneyLeg\",\"vehicleType\":\"3\",\"originPlacePointID\":\"BRS:1001\",\"destinationPlacePointID\":\"BRS:1002\","
                + "\"lineName\":\"72\",\"referenceStopID\":\"BRS:1001\",\"scheduledStopCalls\":[{\"stop\":" + stop + "}]}]},"
                + "{\"originPlacePointID\":\"BRS:1001\",\"destinationPlacePointID\":\"BRS:1002\"}]}");

        assertEquals(DirectionsResponseStatusCodes.OK, r.status.statusCode);
        Journey journey = r.journeys.get(0);
        // The time is given with a +0100 offset and read as epoch milliseconds in UTC.
        assertEquals(1777620660000L, journey.departureTime.getTime());  // 07:31 UTC
        assertEquals("Here", journey.originPlacePoint.name);
        assertTrue(journey.destinationPlacePoint instanceof TransitStop);
        // vehicleType "9" becomes Walk.
        assertEquals(VehicleTypes.Walk, journey.legs.get(0).vehicleType);
        assertTrue(journey.legs.get(1) instanceof TransitJourneyLeg);
        TransitJourneyLeg ride = (TransitJourneyLeg) journey.legs.get(1);
        assertEquals("Temple Meads", ride.originPlacePoint.name);
        // referenceStopID BRS:1001 matches the first scheduled call, giving index 0.
        assertEquals(0, ride.getReferenceStopIndex());
        assertTrue(r.journeys.get(1).legs.isEmpty());  // a journey sent without legs still links up

        DirectionsResponse refused = DirectionsResponse.fromJson(
                "{\"status\":{\"statusCode\":\"3\",\"errorCode\":\"2\",\"errorMessage\":\"No stop near there.\"},\"journeys\":[]}");
        // Status code "3" maps to Errors, and the server's error message is kept unchanged.
        assertEquals(DirectionsResponseStatusCodes.Errors, refused.status.statusCode);
        assertEquals("No stop near there.", refused.status.errorMessage);
    }

    @Test
    public void stopBoardResponseFillsDefaultsAndMarksGroupsWithRows() {
        TransitStop stop = new TransitStop();
        stop.primaryCode = "BRS:1001";
        stop.setStopMode(VehicleTypes.Bus);
        StopBoardResponse r = StopBoardResponse.fromJson("{\"stopBoards\":[{\"color\":\"not a colour\","
                + "\"groups\":[{\"groupID\":\"R72\",\"label\":\"72\",\"color\":\"E30613\"},{\"groupID\":\"R8\",\"label\":\"8\"}],"
                + "\"rows\":[{\"groupID\":\"R72\",\"idLabel\":\"72\",\"mainLabel\":\"UWE\",\"timeMajorLabel\":\"5\",\"timeMinorLabel\":\"min\"}]}]}");
        // postProcessData takes the stop ID and the fallback colours from the given stop and
        // context.
        r.postProcessData(context, stop);

        assertEquals("BRS:1001", r.stopID);
        // 30 is the value when the JSON gives no refresh time.
        assertEquals(30, r.getAutoRefreshDuration());
        assertTrue(r.stopBoards.get(0).messages.isEmpty());
        // "not a colour" does not parse, so the board falls back to the bus vehicle colour, ORed
        // with 0xFF000000 to make it fully opaque.
        assertEquals(0xFF000000 | VehicleTypes.Bus.getColor(context), r.stopBoards.get(0).useColor);
        // A six-digit hex colour without alpha gets full alpha added.
        assertEquals(0xFFE30613, r.stopBoards.get(0).groups.get(0).useColor);
        // A group has members only when some row carries its groupID: R72 has one row, and R8 has
        // none.
        assertTrue(r.stopBoards.get(0).groups.get(0).hasMembers);
        assertTrue(!r.stopBoards.get(0).groups.get(1).hasMembers);
    }

    @Test
    public void clientBuildsUrlQueryBodyAndKeyHeader() throws Exception {
        FATRequestV2 get = new FATRequestV2("static/routes");
        get.addKey("lineName", "10");
        get.addKey("aimedeparturetime", "2026-05-01T07:30:00+0000");
        // Adding lineName again replaces "10" with "72", and the key moves after
        // aimedeparturetime, as the expected query shows. ':' and '+' are percent-encoded.
        get.addKey("lineName", "72");  // a replaced key moves to the end
        // The default reply "{}" is delivered as a JSONObject.
        Object reply = submit(new FATClientV2<JSONObject>(context, base, FATClientV2.getSettings().getFatApiKey()), get);
        assertTrue(reply instanceof JSONObject);

        // An array body is delivered as a JSONArray, although the client is typed with JSONObject.
        replyBody = "[{\"alertID\":\"A1\"}]";
        FATRequestV2 post = new FATRequestV2("plan/directions", FATClientHTTPMethods.HttpPost);
        post.addPostObject("{\"journeyTimeMode\":\"0\"}");
        assertTrue(submit(new FATClientV2<JSONObject>(context, base, "fat-key"), post) instanceof org.json.JSONArray);

        // A body that is not JSON comes back as the raw string from the V3 client.
        replyBody = "OK 7";
        FATRequestV3 v3 = new FATRequestV3("appAgencies");
        // The V3 client takes no key argument; its header carries the settings' app key, as the
        // third expected request shows.
        assertEquals("OK 7", submit(new FATClientV3<JSONObject>(context, base.replace("/api/1", "/api/3-a")), v3));

        // The first GET uses the settings' API key; both GETs send no Content-Type and an empty
        // body.
        assertEquals("GET /api/1/static/routes?aimedeparturetime=2026-05-01T07%3A30%3A00%2B0000&lineName=72 key=local-dev-key type=null body=",
                seen.get(0));
        assertEquals("POST /api/1/plan/directions? key=fat-key type=application/json; charset=UTF-8 body={\"journeyTimeMode\":\"0\"}",
                seen.get(1));
        assertEquals("GET /api/3-a/appAgencies? key=" + FATClientV2.getSettings().getAppApiKey() + " type=null body=", seen.get(2));
    }

    @Test
    public void failuresGiveTheServerTextOrAGenericMessage() throws Exception {
        // The capture server does not check the key; the failure comes only from the status set
        // below.
        FATClientV2<JSONObject> client = new FATClientV2<JSONObject>(context, base, "wrong");
        replyStatus = 401;
        replyBody = "The API key is missing or not valid.";
        // A 401 with a plain-text body passes that text on as the failure message.
        assertEquals("failed: The API key is missing or not valid.", submit(client, new FATRequestV2("system/alerts")));

        replyStatus = 500;
        replyBody = "<html><body>Internal error</body></html>";
        // A 500 with an HTML body gives the generic unexpected-reply message.
        assertEquals("failed: " + context.getString(R.string.svr_unexpected), submit(client, new FATRequestV2("system/alerts")));

        replyStatus = 200;
        // A 200 whose body is truncated JSON also ends in the generic message, since it cannot be
        // parsed.
        replyBody = "{\"stopID\": ";  // JSON cut short
        assertEquals("failed: " + context.getString(R.string.svr_unexpected), submit(client, new FATRequestV2("rti/stopboard")));

        // Nothing listens on local port 1, so the connection fails and the client reports the
        // no-internet message.
        FATClientV2<JSONObject> unreachable = new FATClientV2<JSONObject>(context, "http://127.0.0.1:1/api/1", "wrong");
        assertEquals("failed: " + context.getString(R.string.error_cannot_do_no_internet), submit(unreachable, new FATRequestV2("system/alerts")));
    }
}
