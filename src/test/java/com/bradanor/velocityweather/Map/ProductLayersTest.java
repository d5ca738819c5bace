/*
 * Each test adds one product or layer to a WeatherMapExt centred on Huntsville and waits until the
 * server's answer appears as markers, lines or polygons on the GoogleMap. It checks those counts
 * against the layer's own model and simulates taps, long presses, camera moves or a refresh, the
 * refresh by idling a minute of looper time. Every test ends by removing the layer and checking
 * that its shapes are gone from the map. The @Before method gives each test a fresh server
 * session, view and map, in that order, and helpers reduce markers to positions and count visible
 * lines.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Core.TAFForecast;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AirSigMet.AirSigMetLayer;
import com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsLayer;
import com.bradanor.velocityweather.Map.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.Compass.CompassLayer;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.ManualStormVector.ManualStormVectorLayer;
import com.bradanor.velocityweather.Map.Nexrad.NexradLayer;
import com.bradanor.velocityweather.Map.Ships.ShipsLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.TAFs.TAFModel;
import com.bradanor.velocityweather.Map.TAFs.TAFsLayer;
import com.bradanor.velocityweather.Map.TFRs.TFRsLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K4: each product layer, added as the map page or a caller of WeatherMapExt adds it, draws the
 * stand-in's answer on the map, reloads it each refresh period and goes when removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductLayersTest {

    /**
     * The starting centre for most tests; sensor stations must lie within 210 km of it.
     */
    private static final LatLng HUNTSVILLE = new LatLng(34.73, -86.59);

    private WeatherMapView view;
    private GoogleMap googleMap;
    /**
     * Tests add products through this wrapper and inspect what it drew on googleMap.
     */
    private WeatherMapExt map;

    @Before
    public void loadMap() throws Exception {
        // Runs first so the Engine holds credentials before any layer asks the server for data.
        MapStandIn.start();
        view = MapStandIn.mapView();
        googleMap = MapStandIn.googleMap(view);
        map = MapStandIn.map(view, HUNTSVILLE, 5f);
    }

    /**
     * A set drops duplicates, so two markers at one station (plot and identifier) count once.
     */
    private Set<LatLng> markerPositions() {
        Set<LatLng> positions = new HashSet<>();
        for (Marker marker : googleMap.getMarkers()) {
            positions.add(marker.getPosition());
        }
        return positions;
    }

    private void awaitMarkers() throws InterruptedException {
        MapStandIn.await(() -> !googleMap.getMarkers().isEmpty());
    }

    /**
     * Flat approximation: the longitude gap is scaled by cos of a's latitude, and the angle is
     * multiplied by the 6371 km Earth radius. For example, 1° of latitude gives 0.01745 × 6371 ≈
     * 111 km, close enough over a few hundred km.
     */
    private static double km(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude));
        return 6371 * Math.hypot(dLat, dLon);
    }

    @Test
    public void sensorsShowTheStationsAroundTheMapsCentreAndFollowItOnRefresh() throws Exception {
        map.addMapProduct(WeatherMapExt.Product.BASIC_SENSORS, 1000f);
        awaitMarkers();
        Set<LatLng> stations = markerPositions();
        // Distinct positions equal the marker count, so basic sensors draw exactly one marker per
        // station.
        assertEquals(stations.size(), googleMap.getMarkers().size());
        for (LatLng station : stations) {
            assertTrue(km(HUNTSVILLE, station) < 210);
        }

        // Removal is synchronous: the markers are checked right away, without a wait.
        map.removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty());
        map.addMapProduct(WeatherMapExt.Product.ADVANCED_SENSORS, 1000f);
        awaitMarkers();
        // A station plot and its identifier for each station.
        assertEquals(2 * stations.size(), googleMap.getMarkers().size());
        // Plots and identifiers sit at the same station positions as the basic markers.
        assertEquals(stations, markerPositions());

        LatLng oklahomaCity = new LatLng(35.47, -97.52);
        map.moveCamera(oklahomaCity, 5f);
        // A minute of looper time lets the refresh period pass, so the layer reloads around the
        // new centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The old markers may stay until the new answer arrives, so the wait is for a changed set,
        // not just a non-empty one.
        MapStandIn.await(() -> !googleMap.getMarkers().isEmpty() && !markerPositions().equals(stations));
        for (LatLng station : markerPositions()) {
            assertTrue(km(oklahomaCity, station) < 210);
        }
        map.removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty());
    }

    @Test
    public void hurricaneTracksTellTheirClickListenerTheTappedPointAlsoAfterARefresh() throws Exception {
        map.addMapProduct(WeatherMapExt.Product.NHC_TRACK, 1000f);
        MapStandIn.await(() -> !map.getLayersByType(TropicalHurricaneLayer.class).isEmpty());
        List<Layer> hurricanes = map.getLayersByType(TropicalHurricaneLayer.class);
        // Each hurricane: its history and forecast points, the lines between them and its cone.
        assertEquals(hurricanes.size(), googleMap.getPolygons().size());
        assertFalse(googleMap.getPolylines().isEmpty());
        List<TropicalPoint> clicked = new ArrayList<>();
        for (Layer hurricane : hurricanes) {
            ((TropicalHurricaneLayer) hurricane).setOnTropicalHurricaneClickListener(clicked::add);
        }

        // The last marker added is tapped, and the listener must receive the TropicalPoint at that
        // marker's position.
        Marker last = googleMap.getMarkers().get(googleMap.getMarkers().size() - 1);
        MapStandIn.tap(googleMap, last);
        assertEquals(1, clicked.size());
        assertEquals(last.getPosition(), clicked.get(0).getCoordinate());

        // The refresh replaces the markers, so the tapped marker disappears, while the layer
        // objects stay the same and their listeners still fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        MapStandIn.await(() -> !googleMap.getMarkers().isEmpty() && !googleMap.getMarkers().contains(last));
        // List equality shows the refresh kept the same hurricane layers instead of creating new
        // ones.
        assertEquals(hurricanes, map.getLayersByType(TropicalHurricaneLayer.class));
        Marker first = googleMap.getMarkers().get(googleMap.getMarkers().size() - 1);
        MapStandIn.tap(googleMap, first);
        assertEquals(2, clicked.size());

        map.removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty() && googleMap.getPolylines().isEmpty() && googleMap.getPolygons().isEmpty());
    }

    @Test
    public void spaghettiPlotsDrawEachModelsTrackAndHighlightTheTappedOne() throws Exception {
        map.addMapProduct(WeatherMapExt.Product.SPAGHETTI_PLOTS, 1000f);
        awaitMarkers();
        SpaghettiPlotLayer layer = (SpaghettiPlotLayer) map.getLayersByType(SpaghettiPlotLayer.class).get(0);
        int models = layer.getSpaghettiPlot().getModels().size();
        assertTrue(models > 1);
        // Each model's track and its white highlight, hidden until the track is chosen.
        assertEquals(2 * models, googleMap.getPolylines().size());
        // Before any tap, only the model tracks are visible.
        assertEquals(models, visibleLines());

        MapStandIn.tap(googleMap, googleMap.getMarkers().get(googleMap.getMarkers().size() - 1));
        // Tapping a marker shows exactly one highlight on top of the tracks.
        assertEquals(models + 1, visibleLines());
        map.removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty() && googleMap.getPolylines().isEmpty());
    }

    /**
     * Counts visible polylines, since hidden highlights are still in getPolylines.
     */
    private int visibleLines() {
        int visible = 0;
        for (Polyline line : googleMap.getPolylines()) {
            visible += line.isVisible() ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void hurricaneHunterDrawsTheFlightsRouteAndATappedReportsSummary() throws Exception {
        map.addMapProduct(WeatherMapExt.Product.HURRICANE_HUNTER, 1000f);
        awaitMarkers();
        HurricaneHunterLayer layer = (HurricaneHunterLayer) map.getLayersByType(HurricaneHunterLayer.class).get(0);
        // One marker per report point and a single polyline through all of them.
        assertEquals(layer.getPoints().size(), googleMap.getMarkers().size());
        assertEquals(1, googleMap.getPolylines().size());
        assertEquals(layer.getPoints().size(), googleMap.getPolylines().get(0).getPoints().size());

        Marker oldest = googleMap.getMarkers().get(googleMap.getMarkers().size() - 1);
        MapStandIn.tap(googleMap, oldest);
        assertTrue(oldest.isInfoWindowShown());
        ViewGroup mapView = (ViewGroup) view.getChildAt(0);
        // The info window is the last child added to the MapView, and its first child holds the
        // summary text.
        ViewGroup window = (ViewGroup) mapView.getChildAt(mapView.getChildCount() - 1);
        assertTrue(((TextView) window.getChildAt(0)).getText().toString().contains("Flight ID:"));
        map.removeMapProducts();
        assertTrue(googleMap.getMarkers().isEmpty() && googleMap.getPolylines().isEmpty());
    }

    @Test
    public void stormVectorsOfBothSourcesDrawTheCellArrowAndCone() throws Exception {
        // The NWS vectors are kept so the second source can be checked for identifiers that differ
        // from theirs.
        List<StormVector> nws = new ArrayList<>();
        for (WeatherMapExt.Product product : new WeatherMapExt.Product[] {WeatherMapExt.Product.NWS_STORM_VECTORS, WeatherMapExt.Product.BARON_STORM_VECTORS}) {
            map.addMapProduct(product, 1000f);
            awaitMarkers();
            StormVectorsLayer layer = (StormVectorsLayer) map.getLayersByType(StormVectorsLayer.class).get(0);
            Set<LatLng> cells = new HashSet<>();
            for (StormVector vector : layer.getStormVectors()) {
                cells.add(vector.fromPoint);
                if (product == WeatherMapExt.Product.NWS_STORM_VECTORS) {
                    nws.add(vector);
                } else {
                    // Only the first NWS vector's identifier is compared.
                    assertNotEquals(nws.get(0).getIdentifier(), vector.getIdentifier());
                }
            }
            // One marker per distinct cell start, two polylines for its arrow and one polygon for
            // its cone.
            assertEquals(cells, markerPositions());
            assertEquals(2 * cells.size(), googleMap.getPolylines().size());
            assertEquals(cells.size(), googleMap.getPolygons().size());
            map.removeMapProducts();
            assertTrue(googleMap.getMarkers().isEmpty() && googleMap.getPolylines().isEmpty() && googleMap.getPolygons().isEmpty());
        }
    }

    @Test
    public void aviationLayersDrawTheirReports() throws Exception {
        AirSigMetLayer airSigMets = (AirSigMetLayer) map.addLayer(AirSigMetLayer.class, new LayerOptions());
        MapStandIn.await(() -> !googleMap.getPolygons().isEmpty());
        // Every advisory in the layer's six lists draws exactly one polygon.
        assertEquals(airSigMets.getMtnObscnList().size() + airSigMets.getIFRList().size() + airSigMets.getTurbList().size()
                + airSigMets.getIceList().size() + airSigMets.getConvectiveList().size() + airSigMets.getAshList().size(), googleMap.getPolygons().size());
        map.removeLayer(airSigMets);
        assertTrue(googleMap.getPolygons().isEmpty());

        // A station plot and a label for each pilot report and each terminal forecast.
        AircraftReportsLayer reports = (AircraftReportsLayer) map.addLayer(AircraftReportsLayer.class, new LayerOptions());
        awaitMarkers();
        assertEquals(2 * reports.getAircraftReportModels().size(), googleMap.getMarkers().size());
        map.removeLayer(reports);
        TAFsLayer tafs = (TAFsLayer) map.addLayer(TAFsLayer.class, new LayerOptions());
        awaitMarkers();
        assertEquals(2 * tafs.getTAFModels().size(), googleMap.getMarkers().size());
        map.removeLayer(tafs);
        assertTrue(googleMap.getMarkers().isEmpty());

        // A forecast group with wind and no sky group (a change group such as "BECMG 33008KT")
        // draws a full pie.
        TAF taf = new TAF(new LatLng(34.64, -86.77), "KHSV");
        TAFForecast wind = new TAFForecast();
        wind.setWindDirection(DataValue.getDataValue(330, "degrees"));
        wind.setWindSpeed(DataValue.getDataValue(8, "knots"));
        taf.addForecast(wind);
        TAFModel model = new TAFModel(taf, 1);
        assertNotNull(model.getMainBitmapDescriptor());
        // 360 is the full pie expected when the group has no sky condition.
        assertEquals(360, model.getAngle());
    }

    @Test
    public void flightRestrictionsAreAreasThatATapInsidePinsAndATapOutsideUnpins() throws Exception {
        TFRsLayer layer = (TFRsLayer) map.addLayer(TFRsLayer.class, new LayerOptions());
        MapStandIn.await(() -> !googleMap.getPolygons().isEmpty());
        // The mean of the vertices, which lies inside the area whenever the polygon is convex.
        double lat = 0;
        double lon = 0;
        List<LatLng> area = googleMap.getPolygons().get(0).getPoints();
        for (LatLng point : area) {
            lat += point.latitude / area.size();
            lon += point.longitude / area.size();
        }
        googleMap.tap(new LatLng(lat, lon));
        assertTrue(layer.isPinVisible());
        assertEquals(new LatLng(lat, lon), layer.getPosition());
        // Ten degrees north of that point falls outside the area, so the pin is removed.
        googleMap.tap(new LatLng(lat + 10, lon));
        assertFalse(layer.isPinVisible());
        map.removeLayer(layer);
        assertTrue(googleMap.getPolygons().isEmpty());
    }

    @Test
    public void buoysAndShipsGroupWhereTheyCrowdAndRegroupWhenTheMapZoomsIn() throws Exception {
        for (Class<? extends ClusterLayer<?>> type : List.of(BuoysLayer.class, ShipsLayer.class)) {
            // The camera is reset to zoom 2 on each pass, so the items crowd together before the
            // layer groups them.
            map.moveCamera(HUNTSVILLE, 2f);
            ClusterLayer<?> layer = (ClusterLayer<?>) map.addLayer(type, new LayerOptions());
            awaitMarkers();
            int items = layer.getItems().size();
            int grouped = googleMap.getMarkers().size();
            // Fewer markers than items shows that grouping took place, and there is one marker per
            // cluster.
            assertTrue(grouped < items);
            assertEquals(grouped, layer.getClusters().size());
            int counted = 0;
            for (List<Integer> cluster : layer.getClusters().values()) {
                counted += cluster.size();
            }
            // The clusters' member lists add up to the item count.
            assertEquals(items, counted);

            map.moveCamera(HUNTSVILLE, 10f);
            // Markers increase without a wait, so regrouping happens during the camera move
            // itself.
            assertTrue(googleMap.getMarkers().size() > grouped);
            map.removeLayer(layer);
            assertTrue(googleMap.getMarkers().isEmpty());
        }
    }

    @Test
    public void nexradSitesAreLabelsAndATappedOneIsSelected() throws Exception {
        NexradLayer layer = (NexradLayer) map.addLayer(NexradLayer.class, new LayerOptions());
        awaitMarkers();
        // One label marker per site.
        assertEquals(layer.getStations().size(), googleMap.getMarkers().size());
        MapStandIn.tap(googleMap, googleMap.getMarkers().get(googleMap.getMarkers().size() - 1));
        // assertSame shows the selection holds the layer's own station object for the tapped
        // marker.
        assertSame(layer.getStations().get(layer.getStations().size() - 1), layer.getSelectedStation().station);
        // A tap at (0, 0), far from any site, clears the selection.
        googleMap.tap(new LatLng(0, 0));
        assertNull(layer.getSelectedStation());
        map.removeLayer(layer);
        assertTrue(googleMap.getMarkers().isEmpty());
    }

    @Test
    public void manualStormVectorFollowsALongPressAndMarksTheCitiesInItsCone() throws Exception {
        // The camera is set before the layer is added.
        map.moveCamera(HUNTSVILLE, 7f);
        ManualStormVectorLayer layer = (ManualStormVectorLayer) map.addLayer(ManualStormVectorLayer.class,
                new ManualStormVectorLayer.ManualStormVectorLayerOptions(new LatLng(34.2, -86.6), new LatLng(33.9, -86.6)));
        // Kept to show that the long press changes the distance label.
        String distance = layer.getDistance();
        // The storm, its distance label, the arrow's two lines, the cone's border and area.
        assertEquals(2, googleMap.getMarkers().size());
        assertEquals(3, googleMap.getPolylines().size());
        assertEquals(1, googleMap.getPolygons().size());

        googleMap.longPress(HUNTSVILLE);
        // Moving the storm changes the distance text, which updates synchronously.
        assertNotEquals(distance, layer.getDistance());
        // The cities arrive asynchronously, so the test waits for them.
        MapStandIn.await(() -> !layer.getCitiesPoints().isEmpty());
        assertTrue(markerPositions().containsAll(layer.getCitiesPoints()));
        // The storm and its label plus one marker per city in the cone.
        assertEquals(2 + layer.getCitiesPoints().size(), googleMap.getMarkers().size());
        map.removeLayer(layer);
        assertTrue(googleMap.getMarkers().isEmpty() && googleMap.getPolylines().isEmpty() && googleMap.getPolygons().isEmpty());
    }

    @Test
    public void compassStandsAtItsPoint() throws Exception {
        Layer layer = map.addLayer(CompassLayer.class, new CompassLayer.CompassLayerOptions(HUNTSVILLE));
        // The compass is a single marker placed exactly at the given point.
        assertEquals(Set.of(HUNTSVILLE), markerPositions());
        map.removeLayer(layer);
        assertTrue(googleMap.getMarkers().isEmpty());
    }
}
