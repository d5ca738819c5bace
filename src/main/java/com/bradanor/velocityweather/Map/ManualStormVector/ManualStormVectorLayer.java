/*
 * Draws a user-placed storm track from a storm point to a target, and marks the cities inside its
 * cone. Every change of target goes through update. It clears the map objects, redraws the arrow,
 * distance label, cone border and shaded cone from spherical math, then asks VelocityWeatherAPI
 * for the cities inside the cone polygon. A generation counter tags each cities request, so
 * answers that arrive after a newer update or after unload are dropped. The storm marker is kept
 * apart so that a tap on it can toggle selection and redraw its icon.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A storm track the user draws: from the storm to a target point (a long press moves the target),
 * with the distance, a cone widening 20 degrees to each side, and the cities inside the cone.
 * A tap on the storm selects or deselects it.
 */
public final class ManualStormVectorLayer extends Layer {

    /**
     * Both points are required, because layerDidLoad casts the options to this type and the
     * distance, bearing and cone math read both.
     */
    public static class ManualStormVectorLayerOptions extends LayerOptions {
        final LatLng storm;
        final LatLng target;

        public ManualStormVectorLayerOptions(LatLng storm, LatLng target) {
            this.storm = storm;
            this.target = target;
        }
    }

    private static final double EARTH_RADIUS_MI = 3958.8;
    private static final double CONE_HALF_ANGLE = 20;

    private LatLng markerPoint;
    private LatLng target;
    private boolean selected;
    private List<LatLng> cities = new ArrayList<>();
    private Marker stormMarker;
    /**
     * Bumped by every update and every unload; a cities response is applied only while it still
     * equals the value its request was tagged with.
     */
    private int generation;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        ManualStormVectorLayerOptions vector = (ManualStormVectorLayerOptions) options;
        markerPoint = vector.storm;
        target = vector.target;
        update();
    }

    private void update() {
        removeObjects();
        // A fresh list rather than clear, so a list returned earlier by getCitiesPoints keeps the
        // previous cities.
        cities = new ArrayList<>();
        final int request = ++generation;
        try {
            show();
        } catch (LayerException e) {
            e.printStackTrace();
            // Drawing failed, so the cities request is skipped.
            return;
        }
        VelocityWeatherAPI.getInstance().requestCities(getConePolygonPoints(), new VelocityWeatherAPI.RequestCitiesCallback() {
            @Override
            public void onResponse(List<Placemark> placemarks, Throwable error) {
                // Drops failed responses, responses to an older update (the target moved again or
                // the layer unloaded), and responses that arrive after the layer lost its context.
                if (placemarks == null || request != generation || getContext() == null) {
                    return;
                }
                try {
                    for (Placemark placemark : placemarks) {
                        cities.add(placemark.getCoordinate());
                        // City dot size is 3 * scale truncated; for example, scale 2.5 gives 7 px.
                        shown.add(addMarker(new MarkerOptions().position(placemark.getCoordinate()).anchor(0.5f, 0.5f).visible(isVisible())
                                .icon(ManualStormVectorResources.getCityBitmapDescriptor((int) (3 * getScale()), Color.WHITE))));
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void show() throws LayerException {
        float scale = getScale();
        stormMarker = addMarker(new MarkerOptions().position(markerPoint).anchor(0.5f, 0.5f).visible(isVisible())
                .icon(ManualStormVectorResources.getBitmapDescriptor((int) (6 * scale), 2 * scale, Color.RED, selected)));
        shown.add(stormMarker);
        // An anchor v of -1 puts the label one label height below the storm point.
        shown.add(addMarker(new MarkerOptions().position(markerPoint).anchor(0.5f, -1f).visible(isVisible())
                .icon(ManualStormVectorResources.getDistanceBitmapDescriptor(getDistance(), (int) (15 * scale), 2 * scale))));
        List<LatLng> arrow = getArrowPoints();
        // Shaft from the storm (index 0) to the tip (index 3); the second polyline draws the barbs
        // at indexes 2 and 4 through the tip.
        shown.add(addPolyline(new PolylineOptions().add(arrow.get(0)).add(arrow.get(3)).color(Color.WHITE).width(2 * scale).zIndex(getZIndex())))
                .setVisible(isVisible());
        shown.add(addPolyline(new PolylineOptions().add(arrow.get(2)).add(arrow.get(3)).add(arrow.get(4)).color(Color.WHITE).width(2 * scale).zIndex(getZIndex())))
                .setVisible(isVisible());
        PolylineOptions border = new PolylineOptions().color(Color.RED).width(2 * scale).zIndex(getZIndex());
        for (LatLng point : getConeBorderPoints()) {
            border.add(point);
        }
        shown.add(addPolyline(border)).setVisible(isVisible());
        // Translucent black fill and stroke (alpha 50 of 255) over the same points the cities
        // request uses.
        shown.add(addPolygon(new PolygonOptions().addAll(getConePolygonPoints()).fillColor(Color.argb(50, 0, 0, 0))
                .strokeColor(Color.argb(50, 0, 0, 0)).strokeWidth(scale).zIndex(getZIndex()))).setVisible(isVisible());
    }

    private void removeObjects() {
        shown.remove();
        stormMarker = null;
    }

    @Override
    protected void onMapLongClick(LatLng latLng) {
        // A long press moves only the target; the storm stays, everything is redrawn and the
        // cities are requested again.
        target = latLng;
        update();
    }

    @Override
    public void onSelectMarker(com.google.android.gms.maps.model.Marker marker) {
        // Only the storm marker reacts; city and label markers are ignored.
        if (marker.equals(stormMarker)) {
            selected = !selected;
            marker.setIcon(ManualStormVectorResources.getBitmapDescriptor((int) (6 * getScale()), 2 * getScale(), Color.RED, selected));
        }
    }

    @Override
    protected void layerDidUnload() {
        // Invalidates any cities request still in flight, so its answer cannot add markers after
        // unload.
        generation++;
        removeObjects();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new ManualStormVectorAnimationView(getContext(), this, projection);
    }

    /**
     * Haversine great-circle distance on a sphere of radius EARTH_RADIUS_MI; for example, storm
     * (0, 0) to target (0, 1) gives 2 * 3958.8 * 0.5 degrees in radians, about 69.1 mi.
     */
    private double distanceMiles() {
        double lat1 = Math.toRadians(markerPoint.latitude);
        double lat2 = Math.toRadians(target.latitude);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(target.longitude - markerPoint.longitude) / 2), 2);
        return 2 * EARTH_RADIUS_MI * Math.asin(Math.sqrt(a));
    }

    /**
     * Initial great-circle bearing from storm to target in degrees, from -180 to 180, with 0 as
     * north and 90 as east; for example, (0, 0) to (0, 1) gives 90.
     */
    private double bearing() {
        double lat1 = Math.toRadians(markerPoint.latitude);
        double lat2 = Math.toRadians(target.latitude);
        double dLon = Math.toRadians(target.longitude - markerPoint.longitude);
        return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
    }

    /**
     * The point the given distance (miles) and bearing (degrees) away from the storm.
     */
    private LatLng destination(double miles, double bearing) {
        double d = miles / EARTH_RADIUS_MI;
        double b = Math.toRadians(bearing);
        double lat1 = Math.toRadians(markerPoint.latitude);
        double lon1 = Math.toRadians(markerPoint.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    public LatLng getMarkerPoint() {
        return markerPoint;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * From the storm to the target, as "12.3 mi".
     */
    public String getDistance() {
        // Locale.US keeps the decimal separator a dot; one decimal, so 12.345 miles becomes "12.3
        // mi".
        return String.format(Locale.US, "%.1f mi", distanceMiles());
    }

    /**
     * Storm, midpoint, left barb, tip (the target), right barb.
     */
    public List<LatLng> getArrowPoints() {
        // The barbs lie at 85% of the distance, 5 degrees to either side of the bearing; for
        // example, with 100 mi at bearing 90 they sit 85 mi out at bearings 85 and 95.
        double miles = distanceMiles();
        double bearing = bearing();
        return Arrays.asList(markerPoint, destination(miles / 2, bearing), destination(miles * 0.85, bearing - 5), target,
                destination(miles * 0.85, bearing + 5));
    }

    /**
     * The storm and an arc 20 degrees to each side of the track, reaching past the target.
     */
    public List<LatLng> getConePolygonPoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(markerPoint);
        // The cone reaches 1.2 times the track length, for example 120 mi for a 100 mi track.
        double miles = distanceMiles() * 1.2;
        double bearing = bearing();
        // Steps of 5 degrees from -20 to 20 give 9 arc points, so with the storm the polygon has
        // 10 vertices.
        for (double angle = -CONE_HALF_ANGLE; angle <= CONE_HALF_ANGLE; angle += 5) {
            points.add(destination(miles, bearing + angle));
        }
        return points;
    }

    /**
     * The cone's two sides, through the storm.
     */
    public List<LatLng> getConeBorderPoints() {
        double miles = distanceMiles() * 1.2;
        double bearing = bearing();
        // Far left corner, storm, far right corner: an open V without the arc.
        return Arrays.asList(destination(miles, bearing - CONE_HALF_ANGLE), markerPoint, destination(miles, bearing + CONE_HALF_ANGLE));
    }

    /**
     * Filled in as the cities response arrives; empty until then and after each update.
     */
    public List<LatLng> getCitiesPoints() {
        return cities;
    }
}
