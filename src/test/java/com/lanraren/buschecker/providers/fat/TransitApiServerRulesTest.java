/*
 * Starts the local transit API server with its clock fixed at 08:01 London time. It then reads the
 * server's answers through the app's own FATClientV2 and JSON parsers to check the rules the app
 * depends on: a stop board of upcoming departures in time order, a plan that changes from the 1 to
 * the 72, an arrive-by plan that arrives in time, and refusal of a wrong API key. The server's
 * clock and running state are static, so each test runs between startServerAtFixedTime and
 * stopServer. plan and submit turn the client's callback into a plain return value.
 */
package com.lanraren.buschecker.providers.fat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanraren.buschecker.AppHost;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestJourneyTimeModes;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponseStatusCodes;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import transitapi.TransitApiServer;

/** The local server's rules the app's jobs rest on, read with the app's own client and parsers. */
@RunWith(RobolectricTestRunner.class)
public class TransitApiServerRulesTest {

    /**
     * Used both to start the server and in each client's base URL, so the two always name the same
     * port.
     */
    private static final int PORT = 18192;  // the shared dev server has 18080
    private static final ZoneId LONDON = ZoneId.of("Europe/London");
    /**
     * The board's minute counts and the plan's departure check are all measured from this 08:01.
     */
    private static final ZonedDateTime NOW = ZonedDateTime.of(2026, 5, 4, 8, 1, 0, 0, LONDON);

    private final Context context = RuntimeEnvironment.getApplication();
    private FATClientV2<Object> client;

    @Before
    public void startServerAtFixedTime() throws Exception {
        // This must come before the client is built at the end of setup, which reads the API key
        // from those settings.
        new AppHost().settle(10000);  // the app initialises its settings as at a start
        TransitApiServer.stop();  // one that another test class left running on the shared port
        // Set before start and put back in stopServer; because the field is static, a clock left
        // fixed here would also fix now for any later server in the same run.
        TransitApiServer.clock = Clock.fixed(NOW.toInstant(), LONDON);
        TransitApiServer.start(PORT, TransitApiServer.DEFAULT_DATA_FILE);
        // Built with the key the app's settings hold, so its requests pass the server's key check,
        // unlike the client in wrongKeyIsRefusedWithAShortText.
        client = new FATClientV2<Object>(context, "http://127.0.0.1:" + PORT + "/api/1", FATClientV2.getSettings().getFatApiKey());
    }

    @After
    public void stopServer() {
        TransitApiServer.stop();
        TransitApiServer.clock = Clock.systemUTC();
    }

    /**
     * Sets mSynchronous so submitRequest runs the handler before returning, then hands back what
     * it stored: the parsed result on success, or 'failed: ' plus the message on failure. The
     * one-element array is there because the anonymous handler can only capture effectively final
     * locals. If neither callback ran, the result is null.
     */
    private Object submit(FATClientV2<?> to, FATRequestV2 request) {
        final Object[] out = new Object[1];
        to.mSynchronous = true;
        to.submitRequest(request, new FATClientResponseHandler() {
            @Override public void OnSuccess(Object result) { out[0] = result; }
            @Override public void OnFailure(String errorMessage) { out[0] = "failed: " + errorMessage; }
        });
        return out[0];
    }

    /**
     * Asks for buses and trains only, at most 4 legs, a walk speed of 4.8 and at most 500 metres
     * of walking, and fails the test unless the status is OK, so callers only ever see successful
     * plans.
     */
    private DirectionsResponse plan(double[] from, double[] to, DirectionsRequestJourneyTimeModes mode, ZonedDateTime time) {
        DirectionsRequest request = new DirectionsRequest();
        request.origin = new PlacePoint("Start", from[0], from[1]);
        request.destination = new PlacePoint("End", to[0], to[1]);
        request.journeyTimeMode = mode;
        request.setJourneyTime(Date.from(time.toInstant()));
        request.options = new DirectionsRequestOptions();
        request.options.acceptableVehicleTypes = new ArrayList<>(Arrays.asList(VehicleTypes.Bus, VehicleTypes.Train));
        request.options.maximumLegs = 4;
        request.options.walkSpeed = 4.8;
        request.options.maximumWalkingDistanceMetres = 500;
        FATRequestV2 post = new FATRequestV2("plan/directions", FATClientHTTPMethods.HttpPost);
        post.addPostObject(request.toJson());
        DirectionsResponse response = DirectionsResponse.fromJson(submit(client, post).toString());
        assertEquals(DirectionsResponseStatusCodes.OK, response.status.statusCode);
        return response;
    }

    /**
     * Keeps only the legs ridden on a vehicle, in journey order, so counts and indexes in the
     * tests refer to rides.
     */
    private static List<TransitJourneyLeg> rides(Journey journey) {
        List<TransitJourneyLeg> rides = new ArrayList<>();
        for (JourneyLeg leg : journey.legs) if (leg instanceof TransitJourneyLeg) rides.add((TransitJourneyLeg) leg);
        return rides;
    }

    @Test
    public void boardListsOnlyDeparturesFromNowInTimeOrder() {
        FATRequestV2 request = new FATRequestV2("rti/stopboard");
        request.addKey("stopid", "BRS:1001");
        request.addKey("use24clock", "true");
        StopBoardResponse response = StopBoardResponse.fromJson(submit(client, request).toString());
        StopBoard board = response.stopBoards.get(0);

        // At 08:01 the 72 calls at 08:03; the 1 that called at 08:00 has gone.
        assertEquals("72 2min", board.rows.get(0).idLabel + " " + board.rows.get(0).timeMajorLabel + board.rows.get(0).timeMinorLabel);
        // Starts below any real count so the first row passes the order check.
        int previous = -1;
        for (StopBoardRow row : board.rows) {
            // A row's time is either a count, as '2' with 'min', or a 24-hour clock time turned
            // into minutes after 08:01, so '09:20' gives 79; each row must be 1 to 90 minutes away
            // and not earlier than the row before.
            int minutes = row.timeMinorLabel.equals("min") ? Integer.parseInt(row.timeMajorLabel)
                    : (int) java.time.Duration.between(NOW.toLocalTime(), java.time.LocalTime.parse(row.timeMajorLabel)).toMinutes();
            assertTrue(row.timeMajorLabel, minutes >= 1 && minutes <= 90 && minutes >= previous);
            assertTrue(row.serverRouteToken != null && row.accessibilityDescription != null);
            previous = minutes;
        }
        // More than 60 and at most 90 means the last row leaves between 09:02 and 09:31.
        assertTrue(previous > 60);  // clock times beyond the hour are listed too
    }

    @Test
    public void journeyPlanChangesBetweenRoutes() {
        // Fishponds Parade is served by the 1 only, Hengrove Park by the 72 only.
        DirectionsResponse response = plan(new double[] { 51.4800, -2.5300 }, new double[] { 51.4230, -2.5800 },
                DirectionsRequestJourneyTimeModes.DepartAfter, NOW);
        Journey journey = response.journeys.get(0);
        List<TransitJourneyLeg> rides = rides(journey);
        // Exactly two rides means a single change, whatever walking legs lie around them.
        assertEquals(2, rides.size());
        assertEquals("1", rides.get(0).linkedTransitRouteInfo.lineName);
        assertEquals("72", rides.get(1).linkedTransitRouteInfo.lineName);
        // after is strict, so the 72 must leave later than the 1 arrives, not at the same instant.
        assertTrue(rides.get(1).departureTime.after(rides.get(0).arrivalTime));
        // With DepartAfter, the first ride may not leave before 08:01.
        assertTrue(rides.get(0).departureTime.getTime() >= NOW.toInstant().toEpochMilli());
        for (JourneyLeg leg : journey.legs) assertTrue(leg.originPlacePoint != null && leg.destinationPlacePoint != null);
        assertTrue(journey.getBoundingBox() != null);
    }

    @Test
    public void arriveByPlanArrivesInTime() {
        // Westbury Green to Fishponds Parade on the 1 takes 40 minutes; it arrives at 08:46, 08:58, 09:10 ...
        ZonedDateTime arriveBy = NOW.withHour(9).withMinute(0);
        DirectionsResponse response = plan(new double[] { 51.4880, -2.6200 }, new double[] { 51.4800, -2.5300 },
                DirectionsRequestJourneyTimeModes.ArriveBy, arriveBy);
        long latest = 0;
        for (Journey journey : response.journeys) {
            // !after lets a journey arrive exactly at 09:00.
            assertTrue(!journey.arrivalTime.after(Date.from(arriveBy.toInstant())));
            latest = Math.max(latest, journey.arrivalTime.getTime());
        }
        // Of the arrivals 08:46, 08:58 and 09:10, the latest not after 09:00 is 08:58, so the best
        // journey must arrive then.
        assertEquals(arriveBy.withMinute(58).withHour(8).toInstant().toEpochMilli(), latest);
    }

    @Test
    public void wrongKeyIsRefusedWithAShortText() {
        FATClientV2<Object> wrongKey = new FATClientV2<Object>(context, "http://127.0.0.1:" + PORT + "/api/1", "not-the-key");
        FATRequestV2 request = new FATRequestV2("system/alerts");
        request.addKey("platformCode", "2");
        // The expected text is the server's refusal behind submit's 'failed: ' prefix, so a change
        // to either one breaks the match.
        assertEquals("failed: The API key is missing or not valid.", submit(wrongKey, request));
        // The same request with the app's key gives a JSONArray, so the refusal came from the key
        // alone.
        assertTrue(submit(client, request) instanceof org.json.JSONArray);
    }
}
