/*
 * Fetches temporary flight restrictions and draws each of their polygons as a red outline with a
 * translucent red fill, keeping the vertex lists in areas for hit-testing. A map tap always
 * removes the current pin, then drops a new one only if the tap falls inside some area, tested by
 * counting edge crossings on raw latitude and longitude. The pin is not in the shown collection,
 * so unload and visibility handle it on their own. validTime records when the last reload was
 * requested.
 */
package com.bradanor.velocityweather.Map.TFRs;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.TFR;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer.ChangeLayerOpacityListener;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Temporary flight restrictions in force now, as outlined areas; a tap inside one puts a pin
 * there, a tap elsewhere takes it away.
 */
public final class TFRsLayer extends Layer {

    /**
     * Matches the drawn polygons: one vertex list per polygon, read by onMapClick.
     */
    private final List<List<LatLng>> areas = new ArrayList<>();
    /**
     * At most one pin exists at a time; the field is null when there is none.
     */
    private Marker pin;
    private String validTime;
    private ChangeLayerOpacityListener opacityListener;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        // Pattern yyyy-MM-ddTHH:mm:ss with a literal Z, in UTC; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Set when the request is made, so it changes even if the response fails or never arrives.
        validTime = format.format(new Date());
        VelocityWeatherAPI.getInstance().requestTFRs(new VelocityWeatherAPI.RequestTFRsCallback() {
            @Override
            public void onResponse(List<TFR> tfrs, Throwable error) {
                // A null list or a detached layer keeps the current areas.
                if (tfrs == null || getContext() == null) {
                    return;
                }
                layerDidUnload();
                try {
                    for (TFR tfr : tfrs) {
                        for (List<LatLng> area : tfr.getPolygons()) {
                            areas.add(area);
                            // The stroke is opaque 0xD32F2F; the fill is the same colour at alpha
                            // 0x40, about 25 % opaque.
                            shown.add(addPolygon(new PolygonOptions().addAll(area).strokeColor(0xFFD32F2F)
                                    .strokeWidth(2 * getScale()).fillColor(0x40D32F2F).zIndex(getZIndex()))).setVisible(isVisible());
                        }
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onMapClick(LatLng latLng) {
        // Every tap clears the old pin first, so a tap outside all areas leaves no pin.
        if (pin != null) {
            pin.remove();
            pin = null;
        }
        for (List<LatLng> area : areas) {
            // The first area that contains the tap wins, so overlapping areas still give one pin.
            if (contains(area, latLng)) {
                try {
                    pin = addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 1f).visible(isVisible())
                            .icon(TFRsResources.getBitmapDescriptor(getContext())));
                } catch (LayerException e) {
                    // If adding the marker fails, pin stays null.
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Even-odd rule on latitude/longitude.
     */
    private static boolean contains(List<LatLng> area, LatLng point) {
        boolean inside = false;
        // j trails i by one vertex and starts at the last, so the closing edge from the last
        // vertex back to the first is tested too; an empty list returns false.
        for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
            LatLng a = area.get(i);
            LatLng b = area.get(j);
            // The first test, short-circuited, requires the edge to straddle the point's latitude,
            // so b.latitude - a.latitude is never zero in the division. The second finds the
            // edge's longitude at that latitude and counts the edge if it lies east of the point.
            // For the square with corners (0,0) and (1,1) and the point (0.5, 0.5), only the edges
            // at longitude 0 and 1 straddle; 0.5 < 1 counts and 0.5 < 0 does not, so one crossing
            // means inside.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        areas.clear();
        // The pin is not in shown, so it is removed here.
        if (pin != null) {
            pin.remove();
            pin = null;
        }
    }

    @Override
    protected void setVisible(boolean visible) {
        super.setVisible(visible);
        // The pin is not in shown, so its visibility is set here.
        if (pin != null) {
            pin.setVisible(visible);
        }
    }

    @Override
    protected void setOpacity(float opacity) {
        super.setOpacity(opacity);
        // Notifies the registered listener, if any, after the superclass has applied the opacity.
        if (opacityListener != null) {
            opacityListener.onChangeOpacity(opacity);
        }
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new TFRsAnimationView(getContext(), this, projection);
    }

    public boolean isPinVisible() {
        // True only when there is a pin and the layer is visible; a hidden layer keeps its pin but
        // reports false.
        return pin != null && isVisible();
    }

    public LatLng getPosition() {
        // Null when no pin is placed.
        return pin == null ? null : pin.getPosition();
    }

    public void setChangeLayerOpacityListener(ChangeLayerOpacityListener listener) {
        opacityListener = listener;
    }

    public WeatherMapView getMapView() {
        return getWeatherMap().getMapView();
    }

    /**
     * The time the restrictions are shown for (when the layer last asked for them), in UTC.
     */
    public String getValidTime() {
        return validTime;
    }
}
