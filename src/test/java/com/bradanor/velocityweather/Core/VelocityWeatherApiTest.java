/*
 * Runs the SDK's session and API calls against the server in standin.server and checks each answer
 * against what Weather and Data compute from the same input. Each test first starts all of its
 * requests, using a Result's set method as the callback, and only then awaits them, so the
 * requests overlap. Credentials live on the Engine singleton. wrongSecret and setKeyAndSecret
 * change them for the rest of a test, and signIn runs again before the next test. The closing part
 * of most tests checks the argument checks: a bad argument makes the call return null at once and
 * also deliver an error to the callback.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Core.StandInSdk.Result;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Data;
import standin.server.Weather;

/**
 * J2 and J4-J9: the SDK's calls against the stand-in server, each checked against what the
 * stand-in computes from the call's input, with the calls' argument checks and server errors.
 */
@RunWith(RobolectricTestRunner.class)
public class VelocityWeatherApiTest {
    /**
     * Shared with VelocityWeatherReportsTest. It is also the coordinate that j9 expects for the
     * city of Norman.
     */
    static final LatLng NORMAN = new LatLng(35.2226, -97.4395);
    VelocityWeatherAPI api = VelocityWeatherAPI.getInstance();

    @Before
    public void signIn() throws Exception {
        StandInSdk.signIn();
    }

    /** A secret the server did not issue: every signed request is refused. */
    static void wrongSecret() {
        // Keeps the active session's key and replaces only the secret, so requests are still
        // signed but with a signature the server cannot match.
        Engine.getInstance().setKeyAndSecret(Engine.getInstance().activeSession().getKey(), "not-the-secret");
    }

    /**
     * Reads report.temperature.value. The cast goes through Number so an integer or a floating
     * value in the parsed map both work.
     */
    static double temperature(Map<String, Object> report) {
        return ((Number) ((Map<?, ?>) report.get("temperature")).get("value")).doubleValue();
    }

    @Test
    public void j2SignedRequestsAsTextBytesSyncAndByUrl() throws Exception {
        // The same GET request is sent four ways (text, async bytes, sync bytes and by URL) and
        // every form must carry the KOKC station id.
        Session session = Engine.getInstance().activeSession();
        Request request = new Request(Request.RequestMethod.GET, "reports/metar/station/KOKC.json", null);
        Result<String> text = new Result<>();
        session.performTextRequest(request, text::set);
        Result<byte[]> bytes = new Result<>();
        session.performAsyncRequest(request, bytes::set);
        Result<String> byUrl = new Result<>();
        // The ping URL is called directly, outside the signed request path.
        session.performRequestByUrl("http://localhost:18080/standin/ping", byUrl::set);

        assertTrue(text.await().contains("\"id\":\"KOKC\""));
        assertTrue(new String(bytes.await(), StandardCharsets.UTF_8).contains("\"id\":\"KOKC\""));
        assertTrue(new String(session.performSyncRequest(request), StandardCharsets.UTF_8).contains("\"id\":\"KOKC\""));
        // The ping answers with the server's instance name, which the server publishes as this
        // system property, so the URL reached this test's server.
        assertEquals(System.getProperty("standin.server.instance"), byUrl.await());

        // From here on the test checks failures: a wrong secret fails the text form, and cleared
        // credentials fail the async form and make the sync form return null.
        wrongSecret();
        Result<String> refused = new Result<>();
        session.performTextRequest(request, refused::set);
        assertEquals("Response = null", refused.awaitError().getMessage());
        Engine.getInstance().setKeyAndSecret(null, null);
        Result<byte[]> keyless = new Result<>();
        session.performAsyncRequest(request, keyless::set);
        assertEquals("ERROR - performAsyncRequest", keyless.awaitError().getMessage());
        assertNull(session.performSyncRequest(request));
    }

    @Test
    public void j4PointQueryNumericTextAndVector() throws Exception {
        // Rounds down to a 15-minute boundary that is at least five minutes old. Example: epoch
        // second 10,000 gives (10,000 - 300) / 900 = 10, times 900 = 9,000.
        Instant instance = Instant.ofEpochSecond((Instant.now().getEpochSecond() - 300) / 900 * 900);
        // The expected values come from the weather that Weather.at computes for the station
        // nearest Norman at that instance.
        Weather.State w = Weather.at(Data.nearest(Weather.STATIONS, NORMAN.latitude, NORMAN.longitude), instance);
        String time = instance.toString();
        Result<PointQuery> numeric = new Result<>(), text = new Result<>(), vector = new Result<>(), late = new Result<>();
        api.requestPointQuery("C09-0x0331-0", "Standard-Mercator", time, null, NORMAN, numeric::set);
        // The ProductInstance overload is called here. The other calls pass the time and a null as
        // separate arguments.
        api.requestPointQuery("C11-0x0353-0", "Standard-Mercator", new ProductInstance(time, null), NORMAN, text::set);
        api.requestPointQuery("C39-0x0302-0", "Standard-Mercator", time, null, NORMAN, vector::set);
        // A time one day past the computed instance must end in an error, not a value.
        api.requestPointQuery("C09-0x0331-0", "Standard-Mercator", instance.plus(1, ChronoUnit.DAYS).toString(), null, NORMAN, late::set);

        NumericPointQuery n = (NumericPointQuery) numeric.await();
        // A delta of 0 holds because both sides round with Data.round.
        assertEquals(Data.round(w.temp), n.getValue().getSourceValue(), 0);
        assertEquals("C", n.getValue().getUnits());
        assertEquals(Weather.code(w).get("text"), ((TextPointQuery) text.await()).getText());
        VectorPointQuery v = (VectorPointQuery) vector.await();
        assertEquals(Math.round(w.dir), v.getDirection());
        assertEquals(Data.round(w.wind), v.getMagnitude().getSourceValue(), 0);
        late.awaitError();

        Result<PointQuery> noInstance = new Result<>(), noCode = new Result<>();
        // A null ProductInstance is refused both ways: the call returns null, and the callback
        // still gets an error.
        assertNull(api.requestPointQuery("C09-0x0331-0", "Standard-Mercator", (ProductInstance) null, NORMAN, noInstance::set));
        noInstance.awaitError();
        assertNull(api.requestPointQuery("", "Standard-Mercator", time, null, NORMAN, noCode::set));
        noCode.awaitError();
        // With a null callback the refused call must still just return null and not throw.
        assertNull(api.requestPointQuery("C09-0x0331-0", "Standard-Mercator", (ProductInstance) null, NORMAN, null));
    }

    @Test
    public void j5MoonAndSun() throws Exception {
        Result<List<MoonEvent>> moonEvents = new Result<>();
        Result<MoonPhase> crescent = new Result<>(), gibbous = new Result<>();
        Result<SunEvents> norman = new Result<>(), arcticDay = new Result<>(), arcticWinter = new Result<>();
        Result<SunPosition> noon = new Result<>(), night = new Result<>();
        LatLng tromso = new LatLng(69.65, 18.96);
        api.requestMoonEvents("2024-06-21", NORMAN, moonEvents::set);
        api.requestMoonPhase("2024-01-15", crescent::set);
        api.requestMoonPhase("2024-01-21", gibbous::set);
        api.requestSunEvents("2024-06-21", NORMAN, norman::set);
        api.requestSunEvents("2024-06-21", tromso, arcticDay::set);
        api.requestSunEvents("2024-12-21", tromso, arcticWinter::set);
        api.requestSunPosition("2024-06-21T18:31:00Z", NORMAN, noon::set);
        api.requestSunPosition("2024-06-21T06:00:00Z", NORMAN, night::set);

        // The full moon of 21/22 June 2024 rises in the evening (about 02:00 UTC) and sets at dawn.
        for (MoonEvent e : moonEvents.await()) {
            Instant expected = Instant.parse(e.getType() == MoonEvent.MoonEventType.RISE ? "2024-06-22T02:04:00Z" : "2024-06-21T10:28:00Z");
            assertTrue(e.getType() + " " + e.getDate(), Math.abs(e.getDate().getTime() - expected.toEpochMilli()) < 10 * 60000);
        }
        // The loop above checks only each event's time, so this count makes sure there is exactly
        // one rise and one set.
        assertEquals(2, moonEvents.value.size());
        assertEquals(MoonPhase.MoonPhaseType.WAXING_CRESCENT, crescent.await().getType());
        // Illuminated percentage is 18 within 5. The last new moon must fall within one day of
        // noon UTC on 11 January.
        assertEquals(18, crescent.value.getIlluminated().getSourceValue(), 5);
        assertEquals(Instant.parse("2024-01-11T12:00:00Z").toEpochMilli(), crescent.value.getLastNewDate().getTime(), 86400000);
        assertEquals(MoonPhase.MoonPhaseType.WAXING_GIBBOUS, gibbous.await().getType());
        SunEvents day = norman.await();
        assertEquals(SunEvents.SunType.REGULAR, day.getType());
        assertNear("2024-06-21T11:16:00Z", day.getRiseTime());
        assertNear("2024-06-22T01:47:00Z", day.getSetTime());
        assertNear("2024-06-21T18:32:00Z", day.getNoonTime());
        // Twilight brackets the day: dawn must come before sunrise, and dusk after sunset.
        assertTrue(day.getDawnTime().before(day.getRiseTime()) && day.getDuskTime().after(day.getSetTime()));
        assertEquals(SunEvents.SunType.POLAR_DAY, arcticDay.await().getType());
        // On a polar day the sun never sets, so there is no rise time.
        assertNull(arcticDay.value.getRiseTime());
        assertEquals(SunEvents.SunType.POLAR_TWILIGHT, arcticWinter.await().getType());
        assertTrue(noon.await().isDaylight());
        // The solstice noon elevation is 90 minus the latitude plus the declination: 90 - 35.22 +
        // 23.44 = 78.22 degrees, within half a degree.
        assertEquals(90 - 35.22 + 23.44, noon.value.getElevation().getSourceValue(), 0.5);
        // Due south at solar noon, within 5 degrees.
        assertEquals(180, noon.value.getAzimuth().getSourceValue(), 5);
        assertTrue(!night.await().isDaylight() && night.value.getElevation().getSourceValue() < 0);

        Result<SunEvents> noDate = new Result<>(), badDate = new Result<>();
        Result<List<MoonEvent>> noPlace = new Result<>();
        assertNull(api.requestSunEvents("", NORMAN, noDate::set));
        noDate.awaitError();
        assertNull(api.requestMoonEvents("2024-06-21", null, noPlace::set));
        noPlace.awaitError();
        assertNull(api.requestMoonPhase("2024-06-21", null));
        // A date in a format other than ISO is not refused up front. It fails only through the
        // callback, so the return value is not asserted.
        api.requestSunEvents("21.06.2024", NORMAN, badDate::set);
        badDate.awaitError();
    }

    static void assertNear(String expected, Date actual) {
        // Passes when the two times differ by less than three minutes.
        assertTrue(expected + " vs " + actual, Math.abs(Instant.parse(expected).toEpochMilli() - actual.getTime()) < 3 * 60000);
    }

    @Test
    public void j6CwopAndMetarNearestRadiusAndStation() throws Exception {
        Result<Object> cwopNearest = new Result<>(), cwopRadius = new Result<>(), cwopStation = new Result<>();
        Result<Object> metarNearest = new Result<>(), metarRadius = new Result<>(), metarStation = new Result<>(), unknown = new Result<>();
        api.requestCWOP(NORMAN, cwopNearest::set);
        // Even with a radius of -20 the call is expected to answer, with exactly the two listed
        // stations in this order.
        api.requestCWOP(NORMAN, -20f, cwopRadius::set);
        api.requestCWOP("EW0931", cwopStation::set);
        LatLng huntsville = new LatLng(34.637, -86.775);
        api.requestMETAR(huntsville, metarNearest::set);
        api.requestMETAR(huntsville, 30f, metarRadius::set);
        api.requestMETAR("KOKC", metarStation::set);
        api.requestMETAR("KNONE", unknown::set);

        Condition nearest = (Condition) cwopNearest.await();
        assertEquals("CW8890", nearest.getStation().getStationId());
        // CWOP conditions carry no raw METAR. The METAR condition below must start with its raw
        // text.
        assertNull(nearest.getRawMetar());
        assertEquals(Arrays.<Object>asList("CW8890", "DW1175"), ids(cwopRadius.await()));
        assertEquals("Houston Heights", ((Condition) cwopStation.await()).getStation().getName());
        Condition khsv = (Condition) metarNearest.await();
        assertEquals("KHSV", khsv.getStation().getStationId());
        assertTrue(khsv.getRawMetar().startsWith("METAR KHSV "));
        // The expected temperature is recomputed for the first station in Weather.STATIONS at the
        // condition's own issue time, so it does not depend on when the test runs.
        assertEquals(Data.round(Weather.at(Weather.STATIONS.get(0), Instant.parse(khsv.getIssueTime())).temp), khsv.getTemperature().getSourceValue(), 0);
        List<Weather.Station> within = Data.near(Weather.STATIONS, huntsville.latitude, huntsville.longitude, 30);
        // Order matters: the SDK's list must match Data.near's order for a 30 radius around the
        // same point.
        assertEquals(Arrays.asList(within.stream().map(s -> s.id).toArray()), ids(metarRadius.await()));
        assertEquals(new LatLng(35.393, -97.601), ((Condition) metarStation.await()).getStation().getCoordinate());
        // An unknown station id reaches the server and fails there, asynchronously.
        unknown.awaitError();

        Result<Object> noId = new Result<>(), noPlace = new Result<>();
        assertNull(api.requestCWOP("", noId::set));
        noId.awaitError();
        assertNull(api.requestMETAR((LatLng) null, 10f, noPlace::set));
        noPlace.awaitError();
        // A null callback with valid arguments still makes the call return null.
        assertNull(api.requestMETAR("KOKC", null));
    }

    static List<Object> ids(Object conditions) {
        // Maps each Condition to its station id. Using Arrays.asList over toArray gives a
        // List<Object> that can be compared with a list of Strings.
        return Arrays.asList(((List<?>) conditions).stream().map(c -> ((Condition) c).getStation().getStationId()).toArray());
    }

    @Test
    public void j7NdfdHourlyAndDaily() throws Exception {
        Result<List<Forecast>> hourly = new Result<>(), refused = new Result<>();
        Result<List<DailyForecast>> daily = new Result<>();
        api.requestNDFDHourly(NORMAN, hourly::set);
        api.requestNDFDBasic(NORMAN, daily::set);

        Weather.Station station = Data.nearest(Weather.STATIONS, NORMAN.latitude, NORMAN.longitude);
        Forecast hour = hourly.await().get(0);
        // The expected hour is computed for the start time the SDK reports, using the same station
        // and point.
        Map<String, Object> computed = Weather.hourly(station, NORMAN.latitude, NORMAN.longitude, Instant.parse(hour.getValidBegin()));
        // The first hourly entry must begin within the last hour, which shows the forecast starts
        // at the current hour.
        assertTrue(Instant.now().minus(1, ChronoUnit.HOURS).isBefore(Instant.parse(hour.getValidBegin())));
        assertEquals(temperature(computed), hour.getTemperature().getSourceValue(), 0);
        // No time is sent: the hours and days ahead come, one after another.
        assertEquals(24, hourly.value.size());
        // Twenty-four consecutive hours: the last one begins 23 hours after the first.
        assertEquals(Instant.parse(hour.getValidBegin()).plus(23, ChronoUnit.HOURS), Instant.parse(hourly.value.get(23).getValidBegin()));
        assertEquals(7, daily.await().size());
        DailyForecast day = daily.await().get(0);
        // The expected first day is computed for today's date in UTC.
        Map<String, Object> today = Weather.daily(station, NORMAN.latitude, NORMAN.longitude, Instant.now().atOffset(java.time.ZoneOffset.UTC).toLocalDate());
        assertEquals(((Number) ((Map<?, ?>) today.get("temperature")).get("max")).doubleValue(), day.temperatureMax.getSourceValue(), 0);
        // The raw cast to the generic Map is unchecked. The nighttime part has the same
        // temperature.value shape that temperature reads.
        assertEquals(temperature((Map<String, Object>) today.get("nighttime")), day.nighttimeForecast.getTemperature().getSourceValue(), 0);

        Result<List<DailyForecast>> noPlace = new Result<>();
        assertNull(api.requestNDFDBasic(null, noPlace::set));
        noPlace.awaitError();
        wrongSecret();
        api.requestNDFDHourly(NORMAN, refused::set);
        refused.awaitError();
    }

    @Test
    public void j8AlertPolygonsAndAlertsAtAPoint() throws Exception {
        Result<List<PolyAlert>> all = new Result<>(), huntsville = new Result<>(), refused = new Result<>();
        Result<List<Alert>> atNorman = new Result<>();
        api.requestPolyAlerts(all::set);
        // The two corners form a box around Huntsville, and only one polygon alert must fall
        // inside it.
        api.requestPolyAlerts(new LatLng(35.0, -87.0), new LatLng(34.5, -86.0), huntsville::set);
        api.requestAlerts(NORMAN, atNorman::set);

        assertEquals(7, all.await().size());
        PolyAlert tornado = huntsville.await().get(0);
        assertEquals(1, huntsville.value.size());
        // The stroke colour is compared as a packed ARGB int.
        assertEquals(0xFFFF0000, tornado.strokeColor);
        // The polygon is closed: its first corner is repeated as the fifth point.
        assertEquals(Arrays.asList(new LatLng(34.60, -86.80), new LatLng(34.60, -86.45), new LatLng(34.85, -86.45),
                new LatLng(34.85, -86.80), new LatLng(34.60, -86.80)), tornado.getPoints());
        Alert storm = atNorman.await().get(0);
        assertEquals(1, atNorman.value.size());
        assertEquals("SV.W", storm.getCode());
        assertEquals("Severe Thunderstorm Warning", storm.getType());
        // The SV.W alert must carry an end time.
        assertNotNull(storm.getValidEnd());

        Result<List<PolyAlert>> noCorner = new Result<>();
        assertNull(api.requestPolyAlerts(null, new LatLng(34.5, -86.0), noCorner::set));
        noCorner.awaitError();
        wrongSecret();
        api.requestPolyAlerts(refused::set);
        refused.awaitError();
    }

    @Test
    public void j9CitiesInAPolygon() throws Exception {
        Result<List<Placemark>> central = new Result<>(), tooFew = new Result<>(), refused = new Result<>();
        List<LatLng> oklahomaCity = Arrays.asList(new LatLng(35.6, -97.7), new LatLng(35.6, -97.3), new LatLng(35.1, -97.3), new LatLng(35.1, -97.7));
        api.requestCities(oklahomaCity, central::set);

        List<Placemark> cities = central.await();
        // Only these three cities fall inside the rectangle, in this order, which is also
        // ascending rank as the check below requires.
        assertEquals(Arrays.asList("Oklahoma City", "Norman", "Moore"), Arrays.asList(cities.stream().map(Placemark::getCity).toArray()));
        assertEquals("Oklahoma", cities.get(1).getState());
        assertEquals("US", cities.get(1).getCountryCode());
        assertEquals(NORMAN, cities.get(1).getCoordinate());
        assertTrue(cities.get(0).getRank() < cities.get(1).getRank() && cities.get(1).getRank() < cities.get(2).getRank());

        // Two points cannot form a polygon, so the call returns null and reports an error.
        assertNull(api.requestCities(oklahomaCity.subList(0, 2), tooFew::set));
        tooFew.awaitError();
        wrongSecret();
        api.requestCities(oklahomaCity, refused::set);
        refused.awaitError();
    }
}
