/*
 * Map layer that puts one hurricane onto the map as native overlays: history markers and segments,
 * forecast cone markers and lines, and the cone polygon. They are created in layerDidLoad and
 * removed in layerDidUnload. Each marker is stored against its TropicalPoint, so a selected marker
 * can be turned back into its point for the click listener. setVisible applies to every tracked
 * overlay. getAnimationView supplies a canvas-drawn equivalent built from the same hurricane.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TropicalHurricaneLayer extends Layer {

    /**
     * Receives the TropicalPoint behind the marker the user selected.
     */
    public interface OnTropicalHurricaneClickListener {
        void onClick(TropicalPoint point);
    }

    /**
     * Chooses how a point is drawn: HISTORY for past track dots, BASECONE for the first cone
     * point, and FANCONE for the remaining cone points.
     */
    public enum TropicalPointType {
        HISTORY,
        BASECONE,
        FANCONE
    }

    /**
     * Keys are the markers returned by addMarker. The map is used to look up selections and to
     * remove markers on unload.
     */
    protected Map<Marker, TropicalPoint> markers = new HashMap<>();
    protected TropicalHurricane hurricane;
    /**
     * Holds every track, cone and end-point line, so they can be hidden or removed together.
     */
    protected List<Polyline> polylines = new ArrayList<>();
    protected Polygon polygon;

    private LatLngBounds bounds;
    private OnTropicalHurricaneClickListener clickListener;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // The options must be a TropicalHurricaneLayerOptions, or the cast throws
        // ClassCastException.
        this.hurricane = ((TropicalHurricaneLayerOptions) options).getHurricane();
        // Bounds are cached here, so getBounds returns null until the layer has loaded.
        this.bounds = hurricane.getBounds();

        // A LayerException from any add call stops the remaining drawing. Overlays already added
        // stay on the map and stay tracked, so unload still removes them.
        try {

            if (!hurricane.getHistory().getPoints().isEmpty()) {
                for (int i = 0; i < hurricane.getHistory().getPoints().size() - 1; i++) {
                    TropicalPoint p = hurricane.getHistory().getPoints().get(i);
                    int color = MediaManager.getInstance().getColorForHurricane(p.getClassificationValue());
                    // The dot bitmap is 30 times scale square, so at scale 2 it is 60x60 with a
                    // circle of radius 15. It uses the looked-up colour even when that colour is
                    // 0, whereas the segment below falls back to a fixed colour.
                    BitmapDescriptor bitmapDescriptor = TropicalHurricaneResources.getHistoryPointBitmapDescriptor(getContext(), (int) (30 * getScale()), (int) (30 * getScale()), color);
                    Marker marker = addMarker(new MarkerOptions().position(p.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(bitmapDescriptor));
                    markers.put(marker, p);

                    PolylineOptions pl = new PolylineOptions();
                    pl.add(p.getCoordinate());
                    pl.add(hurricane.getHistory().getPoints().get(i + 1).getCoordinate());
                    pl.zIndex(getZIndex());
                    pl.width(3 * getScale());
                    pl.color((color == 0) ? Color.parseColor("#C82D71AD") : color);
                    Polyline line = addPolyline(pl);
                    polylines.add(line);
                }
            }
            TropicalPoint p = (hurricane.getCone() != null && !hurricane.getCone().getPoints().isEmpty()) ? hurricane.getCone().getPoints().get(0) : null;
            if (p != null) {
                int size = (int) (30.0f * getScale());
                BitmapDescriptor descriptor = TropicalHurricaneResources.getBasePointBitmapDescriptor(getContext(), p.getClassificationValue(), size);
                Marker marker = addMarker(new MarkerOptions().position(p.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(descriptor));
                markers.put(marker, p);
                // Each fan point i links back to point i-1. Four cone points give one base marker,
                // three fan markers, three connecting segments and three end-point lines.
                for (int i = 1; i < hurricane.getCone().getPoints().size(); i++) {
                    TropicalPoint p2 = hurricane.getCone().getPoints().get(i);
                    int color = MediaManager.getInstance().getColorForHurricane(p2.getClassificationValue());

                    int size2 = (int) (30.0f * getScale());
                    BitmapDescriptor descriptor2 = TropicalHurricaneResources.getFanPointBitmapDescriptor(getContext(), p2.getClassificationValue(), size2);
                    Marker marker2 = addMarker(new MarkerOptions().position(p2.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(descriptor2));
                    markers.put(marker2, p2);

                    PolylineOptions pl = new PolylineOptions();
                    pl.add(p2.getCoordinate());
                    pl.add(hurricane.getCone().getPoints().get(i - 1).getCoordinate());
                    pl.zIndex(getZIndex());
                    pl.width(3 * getScale());
                    pl.color((color == 0) ? Color.parseColor("#C82D71AD") : color);
                    Polyline baseLine = addPolyline(pl);
                    polylines.add(baseLine);

                    PolylineOptions endLine = new PolylineOptions();
                    for (LatLng latLng : p2.getEndPoints()) {
                        endLine.add(latLng);
                    }
                    // The width is truncated to an int: scale 1 gives 1, and scale 3 gives 4
                    // rather than 4.5.
                    endLine.width((int) (1.5 * getScale()));
                    endLine.color(Color.parseColor("#C82D71AD"));
                    endLine.zIndex(getZIndex());

                    Polyline endPolyline = addPolyline(endLine);
                    polylines.add(endPolyline);
                }
            }
            if (hurricane.getCone() != null && !hurricane.getCone().getPolygonPoints().isEmpty()) {
                PolygonOptions coneOptions = new PolygonOptions();
                coneOptions.strokeColor(Color.parseColor("#C82D71AD"));
                coneOptions.strokeWidth((int) (1.5 * getScale()));
                coneOptions.fillColor(Color.parseColor("#8C6A6A6A"));
                coneOptions.zIndex(getZIndex());
                coneOptions.addAll(hurricane.getCone().getPolygonPoints());
                // Only one polygon is kept, and it replaces any earlier reference.
                polygon = addPolygon(coneOptions);
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        // Selection is cleared before the markers are removed.
        deselectMarkers();
        for (Marker key : markers.keySet()) {
            key.remove();
        }
        markers.clear();
        if (polygon != null) {
            polygon.remove();
        }
        // Nulling the polygon makes later setVisible calls skip it.
        polygon = null;

        for (Polyline p : polylines) {
            p.remove();
        }
        polylines.clear();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (markers != null && !markers.isEmpty()) {
            for (Marker marker : markers.keySet()) {
                marker.setVisible(visible);
            }
        }
        if (polygon != null) {
            polygon.setVisible(visible);
        }
        if (polylines != null && !polylines.isEmpty()) {
            for (Polyline polyline : polylines) {
                polyline.setVisible(visible);
            }
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // Only a marker of this layer that is not already selected is handled, and only when a
        // listener is set. The selection is then replaced by this marker and the listener is
        // notified. Without a listener, nothing is recorded. Tapping the selected marker again
        // does not fire a second time.
        if (markers.containsKey(marker) && !selectedMarkers.contains(marker)) {
            if (clickListener != null) {
                selectedMarkers.clear();
                selectedMarkers.add(marker);
                clickListener.onClick(markers.get(marker));
            }
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        // Returns null when the projection cannot be obtained and a LayerException is thrown.
        try {
            return new TropicalHurricaneAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Set a callout click listener that will be called when a marker is selected
     * @param listener Callout click listener
     */
    public void setOnTropicalHurricaneClickListener(OnTropicalHurricaneClickListener listener) {
        clickListener = listener;
    }
}
