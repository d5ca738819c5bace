/*
 * Requests hurricane-hunter flights from the past 24 hours and shows the route of the first flight
 * returned. reload rebuilds points newest first, derives the airplane's heading from the two
 * newest reports, and calls show. show draws one marker per point and a line through them, and
 * records each marker in markers. onSelectMarker, deselectMarkers and getInfoContents use that map
 * to swap dot icons and show summaries. layerDidUnload clears the selection before the markers,
 * and reload uses it to drop the old route.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.HurricaneHunter;
import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route of the latest reconnaissance flight: the airplane at its newest report, a dot at each
 * earlier one, a yellow line through them. A tapped dot shows its summary.
 */
public final class HurricaneHunterLayer extends Layer {

    /**
     * 24 h in milliseconds is 86,400,000, well within an int.
     */
    private static final int MAX_AGE_MS = 24 * 3600 * 1000;

    private final List<HurricaneHunterPointModel> points = new ArrayList<>();
    /**
     * Lets tap and info-window callbacks find the point behind a marker; markers from other layers
     * are not in it.
     */
    private final Map<Marker, HurricaneHunterPointModel> markers = new HashMap<>();
    /**
     * Degrees clockwise from north. layerDidUnload does not reset it, so a route with one point
     * keeps the previous heading.
     */
    private float airplaneRotation;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestHurricaneHunters(MAX_AGE_MS, new VelocityWeatherAPI.RequestHurricaneHuntersCallback() {
            @Override
            public void onResponse(List<HurricaneHunter> flights, Throwable error) {
                // A failed or empty answer, or a detached layer, keeps the route already shown.
                if (flights == null || flights.isEmpty() || getContext() == null) {
                    return;
                }
                layerDidUnload();
                // Only the first flight in the answer is drawn.
                HurricaneHunter flight = flights.get(0);
                List<HurricaneHunterPoint> reports = flight.getPoints();
                // Newest report first: it is where the airplane is.
                for (int i = reports.size() - 1; i >= 0; i--) {
                    // The last report in the flight's list becomes the airplane. Reports r0, r1,
                    // r2 give points [r2 AIRPLANE, r1 BASE, r0 BASE].
                    points.add(new HurricaneHunterPointModel(flight.getAircraftId(), reports.get(i), i == reports.size() - 1
                            ? HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE : HurricaneHunterPointModel.HurricaneHunterPointType.BASE));
                }
                if (points.size() > 1) {
                    // The heading runs from the second-newest point to the newest one, giving the
                    // direction of the last leg.
                    airplaneRotation = (float) bearing(points.get(1).getCoordinate(), points.get(0).getCoordinate());
                }
                show();
            }
        });
    }

    /**
     * The initial great-circle bearing, in -180 to 180 degrees. From (0, 0) to (0, 1) it gives
     * atan2(sin 1°, 0) = 90, which is due east.
     */
    private static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
    }

    private void show() {
        try {
            // An opaque yellow line, 3 dp wide in pixels.
            PolylineOptions line = new PolylineOptions().color(0xFFFFFF00).width(3 * getScale()).zIndex(getZIndex());
            for (HurricaneHunterPointModel point : points) {
                line.add(point.getCoordinate());
                // Points are added newest first, so the line runs from the airplane back along the
                // route.
                markers.put(shown.add(addMarker(point.getPointMarkerOptions().visible(isVisible()).icon(point.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE
                        ? HurricaneHunterResources.getAirplaneBitmapDescriptor(getContext())
                        : HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext())))), point);
            }
            // The line is added after every point is in it; it follows the layer's visibility like
            // the markers.
            shown.add(addPolyline(line)).setVisible(isVisible());
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        HurricaneHunterPointModel point = markers.get(marker);
        // Taps on markers that do not belong to this route are ignored.
        if (point == null) {
            return;
        }
        // Restores the previous selection's icon and closes its info window, so only one point is
        // selected at a time.
        deselectMarkers();
        // Only dots get the selected icon; the airplane keeps its own.
        if (point.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE) {
            marker.setIcon(HurricaneHunterResources.getSelectedPointBitmapDescriptor(getContext()));
        }
        selectedMarkers.add(marker);
        marker.showInfoWindow();
    }

    @Override
    public void deselectMarkers() {
        for (Marker marker : selectedMarkers) {
            // selectedMarkers is filled only by onSelectMarker from this map, and is cleared
            // before it on unload, so the lookup finds a model.
            if (markers.get(marker).getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE) {
                marker.setIcon(HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext()));
            }
        }
        super.deselectMarkers();
    }

    @Override
    public View getInfoContents(Context context, Marker marker) {
        HurricaneHunterPointModel point = markers.get(marker);
        if (point == null) {
            return null;
        }
        // A plain TextView that holds only the point's summary.
        TextView text = new TextView(context);
        text.setText(point.getSummary());
        return text;
    }

    @Override
    protected void layerDidUnload() {
        // The selection is emptied before the markers map, which deselectMarkers depends on for
        // its lookups.
        selectedMarkers.clear();
        shown.remove();
        markers.clear();
        points.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new HurricaneHunterAnimationView(getContext(), this, projection);
    }

    /**
     * Newest report first: element 0 is the airplane.
     */
    public List<HurricaneHunterPointModel> getPoints() {
        // Returns the live list, which the next reload or unload clears.
        return points;
    }

    /**
     * The airplane's heading in degrees clockwise from north.
     */
    public float getAirplaneRotation() {
        return airplaneRotation;
    }
}
