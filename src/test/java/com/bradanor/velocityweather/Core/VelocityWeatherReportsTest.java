/*
 * Checks the SDK's aircraft, sigmet, TAF, TFR, marine, buoy, lightning, ship, storm-report,
 * storm-vector, tropical, station and legend requests against expected values rebuilt from the
 * ReportRoutes, StormRoutes and Data classes. Each test signs in and records a start instant,
 * issues all its requests with a Result's set method as the callback, then awaits each Result and
 * compares it with the expected list. The static helpers filter reports by box, map them to ids
 * and walk parsed JSON, so expected and received values reduce to comparable lists. Each test ends
 * by passing bad arguments and checking that the call returns null and the callback gets an error.
 */
package com.bradanor.velocityweather.Core;

import static com.bradanor.velocityweather.Core.StandInSdk.assertComputed;
import static com.bradanor.velocityweather.Core.StandInSdk.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.velocityweather.Core.StandInSdk.Result;
import com.google.android.gms.maps.model.LatLng;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Data;
import standin.server.ReportRoutes;
import standin.server.StormRoutes;

/**
 * J10-J19: the SDK's report, storm and list calls against the stand-in server, each checked
 * against what the stand-in computes from the call's input, with the calls' argument checks.
 */
@RunWith(RobolectricTestRunner.class)
public class VelocityWeatherReportsTest {
    /**
     * The plains box runs from the north-west corner at 37, -99 to the south-east corner at 33,
     * -95, so it spans longitudes -99 to -95 and latitudes 33 to 37.
     */
    static final LatLng NORMAN = VelocityWeatherApiTest.NORMAN, HUNTSVILLE = new LatLng(34.73, -86.59);
    static final LatLng PLAINS_NW = new LatLng(37, -99), PLAINS_SE = new LatLng(33, -95);
    /**
     * Every test uses the same singleton, so it relies on signIn having run first.
     */
    VelocityWeatherAPI api = VelocityWeatherAPI.getInstance();
    /**
     * Set in signIn before each test and used as the instant from which expected data is computed;
     * the TFR test also builds a time three days after it.
     */
    Instant start;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes first so that every request below it goes out as a signed-in call.
        StandInSdk.signIn();
        // Taken after sign-in, so the expected data is computed for a moment no earlier than the
        // requests.
        start = Instant.now();
    }

    /**
     * Reduces reports to their ids in order, the form compared with the identifiers the SDK
     * returns.
     */
    static List<Object> ids(List<Data.Report> reports) {
        return map(reports, r -> r.id);
    }

    /**
     * Keeps the reports inside the box in their original order, which is the order the SDK results
     * are expected in.
     */
    static List<Data.Report> box(List<Data.Report> reports, LatLng nw, LatLng se) {
        List<Data.Report> out = new ArrayList<>();
        for (Data.Report r : reports) {
            // Data.inBox takes the west and east longitudes, then the north and south latitudes;
            // for PLAINS_NW and PLAINS_SE that is -99, -95, 37, 33.
            if (Data.inBox(r.lat, r.lon, nw.longitude, se.longitude, nw.latitude, se.latitude)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The first report with the given id; get() throws NoSuchElementException when none matches,
     * which fails the test.
     */
    static Data.Report report(List<Data.Report> reports, String id) {
        return reports.stream().filter(r -> r.id.equals(id)).findFirst().get();
    }

    /** The value at the path of map keys and list indexes. */
    @SuppressWarnings("unchecked")
    static Object at(Object json, Object... path) {
        // An Integer key indexes a list and any other key looks up a map, so at(computed,
        // "forecasts", 1, "wind", "dir") reads the wind direction of the second forecast; an empty
        // path returns json unchanged.
        for (Object key : path) {
            // A missing map key gives null, and the next step on that null throws a
            // NullPointerException.
            json = key instanceof Integer ? ((List<Object>) json).get((Integer) key) : ((Map<String, Object>) json).get(key);
        }
        return json;
    }

    /**
     * A factory method lets one declaration line create several Results whose type is inferred
     * from the variable.
     */
    static <T> Result<T> result() {
        return new Result<>();
    }

    @Test
    public void j10AircraftReportsAirSigMetsTafsAndTfrs() throws Exception {
        // noRadius, noStation and noFrom are filled only by the argument checks at the end of the
        // test.
        Result<List<AircraftReport>> reports = result(), inBox = result(), near = result(), noRadius = result();
        Result<List<AirSigMet>> airSigMets = result();
        Result<List<TAF>> tafs = result(), tafsInBox = result(), tafsNear = result(), okc = result(), noStation = result();
        Result<List<TFR>> tfrs = result(), atNorman = result(), laterAtNorman = result(), laterAtHuntsville = result(), noFrom = result();
        // Three days after start, as an ISO-8601 string, which is the form the TFR request takes
        // its time in.
        String later = start.plus(3, ChronoUnit.DAYS).toString();
        // All twelve requests are issued before the first await; each Result then collects its own
        // callback's value.
        api.requestAircraftReports(reports::set);
        api.requestAircraftReports(PLAINS_NW, PLAINS_SE, inBox::set);
        api.requestAircraftReports(HUNTSVILLE, 150f, near::set);
        api.requestAirSigMetReports(airSigMets::set);
        api.requestTAFs(tafs::set);
        api.requestTAFs(PLAINS_NW, PLAINS_SE, tafsInBox::set);
        api.requestTAFs(HUNTSVILLE, 150f, tafsNear::set);
        api.requestTAFs("KOKC", okc::set);
        api.requestTFRs(tfrs::set);
        api.requestTFRs(NORMAN, start.toString(), atNorman::set);
        api.requestTFRs(NORMAN, later, laterAtNorman::set);
        api.requestTFRs(HUNTSVILLE, later, laterAtHuntsville::set);

        // The expected raw texts are a function of an instant, passed to assertComputed with
        // start, not a list fixed at start.
        assertComputed(start, t -> map(ReportRoutes.aircraftReports(t), r -> r.json.get("raw_text")), map(reports.await(), AircraftReport::getRawText));
        assertEquals(ids(box(ReportRoutes.aircraftReports(start), PLAINS_NW, PLAINS_SE)), map(inBox.await(), AircraftReport::getIdentifier));
        assertEquals(ids(Data.near(ReportRoutes.aircraftReports(start), HUNTSVILLE.latitude, HUNTSVILLE.longitude, 150)), map(near.await(), AircraftReport::getIdentifier));
        // The flight level is read from the raw text: FL350 in a PIREP, F330 in an AIREP.
        assertEquals(Arrays.asList(350, 65, 120, 80, 240, 330, 370, 180), map(reports.value, AircraftReport::getFlightLevel));
        // The third report is the urgent PIREP that carries both a turbulence and an icing
        // condition.
        AircraftReport urgent = reports.value.get(2);
        assertEquals(AircraftReport.AircraftReportType.UrgentPIREP, urgent.getReportType());
        assertEquals(AirRepTurbulenceCondition.TurbulenceIntensity.SEV, urgent.getTurbulenceConditions().get(0).getIntensity());
        assertEquals(AirRepIcingCondition.IcingType.MIXED, urgent.getIcingConditions().get(0).getType());
        // The center weather advisory, the data set's last, is not a type the SDK keeps.
        assertComputed(start, t -> map(ReportRoutes.airSigMets(t), r -> r.json.get("raw_text")).subList(0, 6), map(airSigMets.await(), AirSigMet::getRawText));
        // The fifth kept sigmet is the convective one.
        assertEquals(AirSigMet.HazardType.CONVECTIVE, airSigMets.value.get(4).getHazardType());

        assertComputed(start, t -> map(ReportRoutes.tafs(t), r -> r.json.get("raw_text")), map(tafs.await(), TAF::getRawText));
        assertEquals(ids(box(ReportRoutes.tafs(start), PLAINS_NW, PLAINS_SE)), map(tafsInBox.await(), TAF::getIdentifier));
        assertEquals(ids(Data.near(ReportRoutes.tafs(start), HUNTSVILLE.latitude, HUNTSVILLE.longitude, 150)), map(tafsNear.await(), TAF::getIdentifier));
        // The TAF asked for by station id comes back as a one-element list.
        TAF kokc = okc.await().get(0);
        // The data is recomputed at the TAF's own valid-begin time rather than at start, so the
        // raw text and forecasts match the issue the SDK returned.
        Map<String, Object> computed = report(ReportRoutes.tafs(Instant.parse(kokc.getValidBegin())), "KOKC").json;
        assertEquals(computed.get("raw_text"), kokc.getRawText());
        assertEquals(TAFForecast.ChangeIndicator.FM, kokc.getForecasts().get(1).getChangeIndicatorValue());
        // The wind direction must match exactly, hence the delta of 0.
        assertEquals(((Number) at(computed, "forecasts", 1, "wind", "dir")).doubleValue(), kokc.getForecasts().get(1).getWindDirection().getSourceValue(), 0);

        // TFR identifiers are turned into strings to compare with the ids of the computed TFRs.
        assertEquals(ids(ReportRoutes.tfrs(start)), map(tfrs.await(), f -> String.valueOf(f.getIdentifier())));
        // At start only TFR 104 covers Norman; three days later none does, while one covers
        // Huntsville.
        assertEquals(Arrays.asList(104), map(atNorman.await(), TFR::getIdentifier));
        assertTrue(laterAtNorman.await().isEmpty());
        TFR huntsville = laterAtHuntsville.await().get(0);
        assertEquals("4/1180", huntsville.getNotamId());
        // The Huntsville TFR's first polygon has 37 points.
        assertEquals(37, huntsville.getPolygons().get(0).size());

        // Each bad argument (a zero radius, an empty station, a null start time) makes the call
        // return null and still sends an error to the callback.
        assertNull(api.requestAircraftReports(NORMAN, 0f, noRadius::set));
        noRadius.awaitError();
        assertNull(api.requestTAFs("", noStation::set));
        noStation.awaitError();
        assertNull(api.requestTFRs(NORMAN, null, noFrom::set));
        noFrom.awaitError();
    }

    @Test
    public void j11MarineZonesAndForecasts() throws Exception {
        Result<List<MarineZone>> zones = result(), houston = result(), unknown = result(), noOffice = result();
        Result<List<MarineForecast>> forecasts = result(), galvestonBay = result(), noPlace = result();
        api.requestUSMarineZones(zones::set);
        api.requestUSMarineZones("HGX", houston::set);
        api.requestUSMarineZones("XXX", unknown::set);
        api.requestUSMarineForecasts(forecasts::set);
        api.requestUSMarineForecasts(new LatLng(29.5, -94.9), galvestonBay::set);

        // One zone group per office, in the order listed.
        assertEquals(Arrays.asList("LIX", "HGX", "MOB"), map(zones.await(), MarineZone::getNwsOfficeId));
        MarineZone hgx = houston.await().get(0);
        assertEquals(Arrays.asList("GMZ300", "GMZ335", "GMZ355"), hgx.getZones());
        assertEquals(new LatLng(29.47, -95.08), hgx.getCoordinate());
        // An office the data does not know ends in an error rather than an empty list.
        unknown.awaitError();
        assertEquals(ids(ReportRoutes.marineForecasts(start)), map(forecasts.await(), MarineForecast::getZoneId));
        // The point lies in Galveston Bay and in the synopsis zone around it.
        assertEquals(Arrays.asList("GMZ300", "GMZ335"), map(galvestonBay.await(), MarineForecast::getZoneId));
        MarineForecast synopsis = galvestonBay.value.get(0), bay = galvestonBay.value.get(1);
        // Computed at the bay forecast's issue time, so the text matches that issue rather than
        // the one current at start.
        List<Data.Report> computed = ReportRoutes.marineForecasts(Instant.parse(bay.getIssueTime()));
        assertEquals(report(computed, "GMZ300").json.get("text"), synopsis.getText());
        // Each forecast period is reduced to a "period: text" string so both lists compare element
        // by element.
        assertEquals(map((List<?>) report(computed, "GMZ335").json.get("forecast"), p -> at(p, "period") + ": " + at(p, "text")),
                map(bay.getForecasts(), p -> p.getPeriod() + ": " + p.getText()));

        // A null office or a null point makes the call return null and report an error.
        assertNull(api.requestUSMarineZones(null, noOffice::set));
        noOffice.awaitError();
        assertNull(api.requestUSMarineForecasts(null, noPlace::set));
        noPlace.awaitError();
    }

    @Test
    public void j12BuoysAllInABoxAndOne() throws Exception {
        // The box spans latitudes 28 to 31 and longitudes -91 to -87.
        LatLng nw = new LatLng(31, -91), se = new LatLng(28, -87);
        Result<List<Buoy>> buoys = result(), gulf = result(), noCorner = result();
        Result<Buoy> grandIsle = result(), offshore = result(), unknown = result(), noId = result();
        api.requestBuoys(buoys::set);
        api.requestBuoys(nw, se, gulf::set);
        // GDIL1 has a tide reading, 42040 has none, and 00000 is not a known buoy.
        api.requestBuoy("GDIL1", grandIsle::set);
        api.requestBuoy("42040", offshore::set);
        api.requestBuoy("00000", unknown::set);

        assertEquals(ids(ReportRoutes.buoys(start)), map(buoys.await(), Buoy::getIdentifier));
        assertEquals(ids(box(ReportRoutes.buoys(start), nw, se)), map(gulf.await(), Buoy::getIdentifier));
        Buoy gdil1 = grandIsle.await();
        assertEquals("Grand Isle LA", gdil1.getName());
        // The tide and the humidity each keep their own value.
        assertComputed(start, t -> Arrays.asList(at(report(ReportRoutes.buoys(t), "GDIL1").json, "tide", "value"), at(report(ReportRoutes.buoys(t), "GDIL1").json, "relative_humidity", "value")),
                Arrays.<Object>asList(gdil1.getTide().getSourceValue(), gdil1.getRelativeHumidity().getSourceValue()));
        // A buoy with no tide reading yields null, not a zero value.
        assertNull(offshore.await().getTide());
        unknown.awaitError();

        // A missing corner or an empty id makes the call return null and report an error.
        assertNull(api.requestBuoys(nw, null, noCorner::set));
        noCorner.awaitError();
        assertNull(api.requestBuoy("", noId::set));
        noId.awaitError();
    }

    @Test
    public void j13LightningStrikesAndTheirCount() throws Exception {
        Result<List<LightningStrike>> world = result(), plains = result(), noCorner = result();
        Result<Integer> count = result(), noCount = result();
        api.requestLightningStrikes(world::set);
        api.requestLightningStrikes(PLAINS_NW, PLAINS_SE, plains::set);
        api.requestLightningStrikesCount(PLAINS_NW, PLAINS_SE, count::set);

        // Each strike becomes its time in epoch milliseconds plus its intensity, the same key that
        // strike below builds from the SDK's Date.
        Function<List<Data.Report>, Object> strikes = reports -> map(reports, r -> Instant.parse((String) r.json.get("time")).toEpochMilli() + " " + r.json.get("intensity"));
        Function<LightningStrike, Object> strike = s -> s.getDate().getTime() + " " + s.getIntensity();
        assertComputed(start, t -> strikes.apply(StormRoutes.strikes(t)), map(world.await(), strike));
        assertComputed(start, t -> strikes.apply(box(StormRoutes.strikes(t), PLAINS_NW, PLAINS_SE)), map(plains.await(), strike));
        // The count must equal the number of strikes inside the same box.
        assertComputed(start, t -> box(StormRoutes.strikes(t), PLAINS_NW, PLAINS_SE).size(), count.await());

        assertNull(api.requestLightningStrikes(PLAINS_NW, null, noCorner::set));
        noCorner.awaitError();
        // value and error are read without awaiting, so the test requires the callback to have run
        // with -1 and an error before the call returned.
        assertNull(api.requestLightningStrikesCount(null, PLAINS_SE, noCount::set));
        assertEquals(Integer.valueOf(-1), noCount.value);
        assertNotNull(noCount.error);
    }

    @Test
    public void j14ShipsAllInABoxNearAndNearest() throws Exception {
        // The box runs from 31, -95 to 24, -80, latitudes 24 to 31 and longitudes -95 to -80.
        LatLng galveston = new LatLng(29.3, -94.7), nw = new LatLng(31, -95), se = new LatLng(24, -80);
        Result<List<Ship>> ships = result(), gulf = result(), near = result(), negative = result();
        Result<Ship> nearest = result(), noPlace = result();
        api.requestShips(ships::set);
        api.requestShips(nw, se, gulf::set);
        api.requestShips(galveston, 400f, near::set);
        // The nearest ship to this point is expected to be WXBQ.
        api.requestShip(new LatLng(25.77, -80.19), nearest::set);

        // Ships are compared by coordinate, built from each report's lat and lon.
        Function<List<Data.Report>, Object> places = reports -> map(reports, r -> new LatLng(r.lat, r.lon));
        assertComputed(start, t -> places.apply(ReportRoutes.ships(t)), map(ships.await(), Ship::getCoordinate));
        assertComputed(start, t -> places.apply(box(ReportRoutes.ships(t), nw, se)), map(gulf.await(), Ship::getCoordinate));
        assertComputed(start, t -> places.apply(Data.near(ReportRoutes.ships(t), galveston.latitude, galveston.longitude, 400)), map(near.await(), Ship::getCoordinate));
        Ship straits = nearest.await();
        // Recomputed at the ship's issue time so its position and pressure tendency match that
        // observation.
        Data.Report computed = report(ReportRoutes.ships(Instant.parse(straits.getIssueTime())), "WXBQ");
        assertEquals(new LatLng(computed.lat, computed.lon), straits.getCoordinate());
        assertEquals((Double) at(computed.json, "pressure", "tendency"), straits.getPressureTendency(), 0);

        // A negative radius or a null point makes the call return null and report an error.
        assertNull(api.requestShips(galveston, -1f, negative::set));
        negative.awaitError();
        assertNull(api.requestShip(null, noPlace::set));
        noPlace.awaitError();
    }

    @Test
    public void j15LocalStormReportsAllAndInABox() throws Exception {
        Result<List<LocalStormReport>> all = result(), plains = result(), noCorner = result();
        api.requestLocalStormReports(all::set);
        api.requestLocalStormReports(PLAINS_NW, PLAINS_SE, plains::set);

        // Each storm report reduces to its coordinate, text and state, matching the key that
        // report builds from the SDK object.
        Function<List<Data.Report>, Object> reports = rs -> map(rs, r -> new LatLng(r.lat, r.lon) + " " + at(r.json, "report", "text") + " " + at(r.json, "location", "state"));
        Function<LocalStormReport, Object> report = r -> r.getCoordinate() + " " + r.getText() + " " + r.getState();
        assertComputed(start, t -> reports.apply(StormRoutes.stormReports(t)), map(all.await(), report));
        assertComputed(start, t -> reports.apply(box(StormRoutes.stormReports(t), PLAINS_NW, PLAINS_SE)), map(plains.await(), report));

        // A null corner makes the call return null and report an error.
        assertNull(api.requestLocalStormReports(null, PLAINS_SE, noCorner::set));
        noCorner.awaitError();
    }

    @Test
    public void j16StormVectorsOfEachSourceInEachForm() throws Exception {
        // Twelve results: three sources, each asked in four forms (all, near Norman within 150, in
        // the plains box, and by station).
        List<Result<List<StormVector>>> got = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            got.add(result());
        }
        api.requestBaronStormVectors(got.get(0)::set);
        api.requestBaronStormVectors(NORMAN, 150, got.get(1)::set);
        api.requestBaronStormVectors(PLAINS_NW, PLAINS_SE, got.get(2)::set);
        api.requestBaronStormVectors("KTLX", got.get(3)::set);
        api.requestNWSStormVectors(got.get(4)::set);
        api.requestNWSStormVectors(NORMAN, 150, got.get(5)::set);
        api.requestNWSStormVectors(PLAINS_NW, PLAINS_SE, got.get(6)::set);
        api.requestNWSStormVectors("KTLX", got.get(7)::set);
        api.requestStormVectors(got.get(8)::set);
        api.requestStormVectors(NORMAN, 150, got.get(9)::set);
        api.requestStormVectors(PLAINS_NW, PLAINS_SE, got.get(10)::set);
        api.requestStormVectors("KTLX", got.get(11)::set);

        // The first NEXRAD site is the one the KTLX station requests are checked against.
        ReportRoutes.Site tlx = ReportRoutes.NEXRAD.get(0);
        for (int i = 0; i < 12; i++) {
            // i / 4 picks the source prefix and i % 4 the form; for i = 6 that is the second
            // prefix and form 2, the plains box.
            String source = new String[] { "baron/", "nws/", "" }[i / 4];
            int form = i % 4;
            // source and form are fresh locals in each pass, so the lambda may capture them.
            assertComputed(start, t -> {
                List<Data.Report> all = StormRoutes.stormVectors(source, t);
                // A station request is expected to return the vectors within 230 of that site's
                // position.
                return ids(form == 0 ? all : form == 1 ? Data.near(all, NORMAN.latitude, NORMAN.longitude, 150)
                        : form == 2 ? box(all, PLAINS_NW, PLAINS_SE) : Data.near(all, tlx.lat, tlx.lon, 230));
            }, map(got.get(i).await(), StormVector::getIdentifier));
        }
        // Own vectors are typed by their type, the weather service's by their flags.
        assertComputed(start, t -> map(StormRoutes.stormVectors("baron/", t), r -> "Tornado - high probability".equals(r.json.get("type"))),
                map(got.get(0).value, v -> v.getType() == StormVector.StormVectorType.TORNADOHIGH));
        // For the weather service's vectors the TVS type must follow the tvs flag, vector for
        // vector.
        assertComputed(start, t -> map(StormRoutes.stormVectors("nws/", t), r -> at(r.json, "flags", "tvs")),
                map(got.get(4).value, v -> v.getType() == StormVector.StormVectorType.TVS));
        // The first vector of the first source has a heading of 55.
        assertEquals(55, got.get(0).value.get(0).getHeading().getSourceValue(), 0);

        Result<List<StormVector>> noRadius = result(), noStation = result(), unknownSite = result();
        // A zero radius or an empty station makes the call return null and report an error.
        assertNull(api.requestNWSStormVectors(NORMAN, 0, noRadius::set));
        noRadius.awaitError();
        assertNull(api.requestStormVectors("", noStation::set));
        noStation.awaitError();
        // An unknown site is accepted at the call and fails only through the callback.
        api.requestBaronStormVectors("KXXX", unknownSite::set);
        unknownSite.awaitError();
    }

    @Test
    public void j17TropicalConesHuntersPlotsHistoriesAndHurricanes() throws Exception {
        Result<List<TropicalCone>> cones = result(), negative = result();
        Result<List<HurricaneHunter>> hunters = result();
        Result<List<SpaghettiPlot>> plots = result();
        Result<List<TropicalHistory>> histories = result(), recent = result();
        Result<List<TropicalHurricane>> hurricanes = result(), negativeHurricanes = result();
        // The argument of 0 is the same age limit passed to StormRoutes.cones and hurricaneHunters
        // when the expected values are built.
        api.requestTropicalCones(0, cones::set);
        api.requestHurricaneHunters(0, hunters::set);
        api.requestSpaghettiPlots(0, plots::set);
        api.requestTropicalHistories(0, histories::set);
        // 2 * 86400000 ms is two days, which leaves out CHRIS.
        api.requestTropicalHistories(2 * 86400000, recent::set);
        api.requestTropicalHurricanes(0, hurricanes::set);

        // Each cone reduces to its name, point count and first point time.
        assertComputed(start, t -> map(StormRoutes.cones(t, 0), c -> at(c, "name") + " " + ((List<?>) at(c, "points")).size() + " " + at(c, "points", 0, "time")),
                map(cones.await(), c -> c.getName() + " " + c.getPoints().size() + " " + c.getPoints().get(0).getTime().toInstant()));
        assertComputed(start, t -> map(StormRoutes.hurricaneHunters(t, 0), h -> at(h, "aircraft_id") + " " + ((List<?>) at(h, "points")).size() + " " + ((List<?>) at(h, "vortex_reports")).size()),
                map(hunters.await(), h -> h.getAircraftId() + " " + h.getPoints().size() + " " + h.getVortexReports().size()));
        // Two plots, each with five models.
        assertEquals(Arrays.asList(5, 5), map(plots.await(), p -> p.getModels().size()));
        // The third model is the official track, and its points must be the first cone's
        // coordinates.
        SpaghettiPlotModel official = plots.value.get(0).getModels().get(2);
        assertEquals("OFCL", official.name);
        assertEquals(map(cones.value.get(0).getPoints(), TropicalPoint::getCoordinate), official.getLatLngPoints());
        // The storm that ended five days ago is older than two days.
        assertEquals(Arrays.asList("ALBERTO", "BUD", "CHRIS"), map(histories.await(), TropicalHistory::getName));
        assertEquals(Arrays.asList("ALBERTO", "BUD"), map(recent.await(), TropicalHistory::getName));
        List<TropicalHurricane> storms = hurricanes.await();
        // Each hurricane must carry the history of the same name with the same number of points.
        assertEquals(map(histories.value, h -> h.getName() + " " + h.getPoints().size()), map(storms, h -> h.getName() + " " + h.getHistory().getPoints().size()));
        // The second storm's cone is the second cone, while the third storm has none.
        assertEquals(cones.value.get(1).getPolygonPoints(), storms.get(1).getCone().getPolygonPoints());
        assertNull(storms.get(2).getCone());
        // The first storm's bounds reach south to latitude 17.5.
        assertEquals(17.5, storms.get(0).getBounds().southwest.latitude, 0);
        // A storm listed before it has any points has no bounds.
        TropicalHurricane pointless = new TropicalHurricane();
        pointless.setHistory(new TropicalHistory("DEBBY"));
        assertNull(pointless.getBounds());

        // A negative age makes the call return null and report an error.
        assertNull(api.requestTropicalCones(-1, negative::set));
        negative.awaitError();
        assertNull(api.requestTropicalHurricanes(-1, negativeHurricanes::set));
        negativeHurricanes.awaitError();
    }

    @Test
    public void j18NexradSitesAndStations() throws Exception {
        Result<List<Station>> nexrad = result(), pins = result();
        api.requestNexradStations(nexrad::set);
        api.requestStations(pins::set);

        // The station names come from the first field of each NEXRAD site entry, in order.
        assertEquals(map(ReportRoutes.nexradSites(), s -> s[0]), map(nexrad.await(), Station::getName));
        assertEquals(new LatLng(35.333, -97.278), nexrad.value.get(0).getCoordinate());
        // Drop pins are compared by station id, again from the first field of each entry.
        assertEquals(map(ReportRoutes.dropPins(), s -> s[0]), map(pins.await(), Station::getStationId));
        assertEquals(new LatLng(34.637, -86.775), pins.value.get(0).getCoordinate());
    }

    /**
     * Builds the expected legend: level value mapped to an opaque ARGB color.
     */
    static TreeMap<String, Integer> legend(String code) {
        TreeMap<String, Integer> levels = new TreeMap<>();
        for (Object level : ReportRoutes.legend(code, "Standard-Mercator")) {
            // The first character of col is dropped, the rest parsed as hex, and 0xFF000000 added
            // for full alpha; "#3366CC" becomes 0xFF3366CC.
            levels.put((String) at(level, "value"), 0xFF000000 | Integer.parseInt(((String) at(level, "col")).substring(1), 16));
        }
        return levels;
    }

    @Test
    public void j19ProductLegends() throws Exception {
        Result<TreeMap<String, Integer>> temperature = result(), weather = result(), unknown = result(), noCode = result();
        api.requestLegends("C09-0x0331-0xy", "Standard-Mercator", temperature::set);
        api.requestLegends("C11-0x0353-0", "Standard-Mercator", weather::set);
        // A projection with no legend for this code ends in an error.
        api.requestLegends("C09-0x0331-0", "Other-Projection", unknown::set);

        // The sub-product after the code's last part is cut off.
        assertEquals(legend("C09-0x0331-0"), temperature.await());
        assertEquals(legend("C11-0x0353-0"), weather.await());
        unknown.awaitError();
        // An empty code makes the call return null and report an error.
        assertNull(api.requestLegends("", "Standard-Mercator", noCode::set));
        noCode.awaitError();
    }
}
