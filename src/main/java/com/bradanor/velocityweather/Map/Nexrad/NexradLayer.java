/*
 * Loads NEXRAD stations and shows each one as a marker whose icon is a label bitmap drawn here:
 * black normally and blue while selected. The markers map links each marker back to its station so
 * that taps can be resolved. selectedStation and the inherited selectedMarkers track the single
 * selection. A reload replaces all stations, markers and the selection once a non-null result
 * arrives.
 */
package com.bradanor.velocityweather.Map.Nexrad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NEXRAD radar sites as name labels; a tapped site becomes the selected one (blue).
 */
public final class NexradLayer extends Layer {

    public enum NexradState {
        SELECTED
    }

    public static class SelectedMarker {
        public final Station station;
        /**
         * Only SELECTED exists, so a SelectedMarker always reports it.
         */
        private final NexradState state;

        SelectedMarker(Station station, NexradState state) {
            this.station = station;
            this.state = state;
        }

        public NexradState getState() {
            return state;
        }
    }

    private final List<Station> stations = new ArrayList<>();
    /**
     * Maps each marker to its station; used to tell this layer's taps apart and to repaint a label
     * on deselect.
     */
    private final Map<Marker, Station> markers = new HashMap<>();
    private SelectedMarker selectedStation;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestNexradStations(new VelocityWeatherAPI.RequestStationsCallback() {
            @Override
            public void onResponse(List<Station> result, Throwable error) {
                if (result == null || getContext() == null) {
                    return;
                }
                // Clears markers, stations and the selection before adding, so the previous
                // selection does not survive a reload.
                layerDidUnload();
                stations.addAll(result);
                try {
                    for (Station station : result) {
                        // An anchor of (0.5, 1) puts the label's bottom centre on the site.
                        markers.put(shown.add(addMarker(new MarkerOptions().position(station.getCoordinate()).anchor(0.5f, 1f)
                                .visible(isVisible()).icon(BitmapDescriptorFactory.fromBitmap(label(station, Color.BLACK))))), station);
                    }
                } catch (LayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The station's name in white on a box of the given colour, as the animation view draws it.
     */
    private Bitmap label(Station station, int color) {
        int height = getImageHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.8f);
        // The box is 1.2 times the text width and at least 1 px, since Bitmap.createBitmap rejects
        // a zero width; for example, height 40 gives text size 32, and text 100 px wide gives a
        // 120 x 40 box.
        int width = Math.max(1, (int) (paint.measureText(station.getName()) * 1.2f));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        paint.setColor(Color.WHITE);
        // x = width * 0.1 / 1.2 is 10% of the text width, which centres the text; the baseline
        // sits at 0.8 of the height, so for the box above the text starts 10 px in and 32 px down.
        canvas.drawText(station.getName(), width * 0.1f / 1.2f, height * 0.8f, paint);
        return bitmap;
    }

    @Override
    public void onSelectMarker(Marker marker) {
        Station station = markers.get(marker);
        // Taps on markers not made by this layer are ignored.
        if (station == null) {
            return;
        }
        // Restores the previous selection first, so at most one site is blue.
        deselectMarkers();
        selectedStation = new SelectedMarker(station, NexradState.SELECTED);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(label(station, Color.rgb(45, 113, 173))));
        selectedMarkers.add(marker);
    }

    @Override
    public void deselectMarkers() {
        for (Marker marker : selectedMarkers) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(label(markers.get(marker), Color.BLACK)));
        }
        selectedStation = null;
        super.deselectMarkers();
    }

    @Override
    protected void layerDidUnload() {
        // Cleared without repainting, since the markers themselves are removed next.
        selectedMarkers.clear();
        shown.remove();
        markers.clear();
        stations.clear();
        selectedStation = null;
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new NexradAnimationView(getContext(), this, projection);
    }

    public List<Station> getStations() {
        return stations;
    }

    /**
     * Null when no site is selected.
     */
    public SelectedMarker getSelectedStation() {
        return selectedStation;
    }

    /**
     * The height of a site's label in pixels.
     */
    public int getImageHeight() {
        // Truncated to int; for example, scale 2.5 gives 50 px.
        return (int) (20 * getScale());
    }
}
