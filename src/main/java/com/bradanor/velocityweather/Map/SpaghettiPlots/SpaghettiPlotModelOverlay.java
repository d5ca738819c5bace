/*
 * Places one spaghetti plot model on a Google map as markers and polylines, and switches their
 * look between selected and unselected. The constructor adds a first-point marker, a last-point
 * marker, a text marker at the last point and a dot marker for each interior point. It also adds
 * the track polyline and a wider white highlight polyline that starts hidden, and records each
 * marker's role in markerModels. setSelected, selectMarker and getMarkersToSelect read those roles
 * to swap icons or to pair the last-point marker with the text marker. remove takes everything off
 * the map.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotPointModel.SpaghettiPlotPointModelType;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SpaghettiPlotModelOverlay {

    private SpaghettiPlotModel model;
    /**
     * Maps every marker this overlay added to its role. The selection methods use it to tell
     * markers apart.
     */
    private Map<Marker, SpaghettiPlotPointModel> markerModels = new HashMap<>();

    /**
     * These icons are only set when the model has more than two points. Otherwise they stay null,
     * as the polylines do.
     */
    private BitmapDescriptor endIcon, selectedIcon, dotIcon;
    /**
     * Starts as false, so a first call of setSelected(false) changes nothing.
     */
    private boolean selected = false;

    private Polyline polyline;
    private Polyline highlightPolyline;

    /**
     * The constructor always replaces this with the layer's z-index.
     */
    private float zIndex = 0.7f;

    public final SpaghettiPlotModel getModel() {
        return model;
    }

    public final Polyline getPolyline() {
        return polyline;
    }

    /**
     * Lowers each channel by 100 and stops at 0, and the result is always opaque. For example,
     * (48,128,192) gives (0,28,92).
     */
    public final int getDarkerColorforColor(final int color) {
        return Color.rgb((Color.red(color) - 100) > 0 ? (Color.red(color) - 100) : 0, (Color.green(color) - 100) > 0 ? (Color.green(color) - 100) : 0, (Color.blue(color) - 100) > 0 ? (Color.blue(color) - 100) : 0);
    }

    /**
     * Once this runs, markerModels is empty, but the polyline fields still point to the polylines
     * that were removed.
     */
    public final void remove() {

        if (polyline != null) {
            polyline.remove();
        }

        if (highlightPolyline != null) {
            highlightPolyline.remove();
        }

        for (Marker marker : markerModels.keySet()) {
            if (marker != null) {
                marker.remove();
            }
        }

        markerModels.clear();
    }

    /**
     * Selecting shows the highlight, lifts the track to z-index 1000 and gives every marker except
     * the text marker the selected icon. Deselecting hides the highlight, moves the track back to
     * its base level and restores the end and dot icons.
     */
    public final void setSelected(final Boolean selected) {

        // Comparing the Boolean argument with the primitive field unboxes it, so passing null
        // throws a NullPointerException.
        if (this.selected != selected) {

            this.selected = selected;

            if (selected) {

                if (highlightPolyline != null) {
                    highlightPolyline.setVisible(true);
                }

                if (polyline != null) {
                    polyline.setZIndex(1000F);
                }

                for (Map.Entry<Marker, SpaghettiPlotPointModel> entry : markerModels.entrySet()) {
                    SpaghettiPlotPointModel pointModel = entry.getValue();
                    Marker marker = entry.getKey();

                    if (marker != null) {

                        // The text marker keeps its label bitmap. Only the end and dot markers
                        // switch icons.
                        if (pointModel.getType() != SpaghettiPlotPointModelType.TEXT) {
                            marker.setIcon(selectedIcon);
                        }
                    }
                }

            } else {
                if (highlightPolyline != null) {
                    highlightPolyline.setVisible(false);
                }

                if (polyline != null) {
                    // For a z-index such as 0.7, adding Float.MIN_VALUE leaves the value
                    // unchanged, because that amount is far below float precision at that size.
                    polyline.setZIndex(zIndex + Float.MIN_VALUE);
                }

                for (Map.Entry<Marker, SpaghettiPlotPointModel> entry : markerModels.entrySet()) {
                    SpaghettiPlotPointModel pointModel = entry.getValue();
                    Marker marker = entry.getKey();

                    if (marker != null) {
                        if (pointModel.getType() == SpaghettiPlotPointModelType.OTHER) {
                            marker.setIcon(dotIcon);
                        } else if (pointModel.getType() == SpaghettiPlotPointModelType.LAST || pointModel.getType() == SpaghettiPlotPointModelType.FIRST) {
                            marker.setIcon(endIcon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Markers that belong to another overlay are ignored. A last-point marker opens the info
     * window of the text marker placed at the same point, not its own.
     */
    public final void selectMarker(final Marker marker) {

        SpaghettiPlotPointModel model = markerModels.get(marker);

        if (model != null) {
            if (model.getType() == SpaghettiPlotPointModelType.FIRST || model.getType() == SpaghettiPlotPointModelType.TEXT || model.getType() == SpaghettiPlotPointModelType.OTHER) {
                marker.showInfoWindow();
            } else if (model.getType() == SpaghettiPlotPointModelType.LAST) {
                for (Map.Entry<Marker, SpaghettiPlotPointModel> entry : markerModels.entrySet()) {
                    SpaghettiPlotPointModel pointModel = entry.getValue();
                    Marker currentMarker = entry.getKey();

                    if (currentMarker != null) {

                        if (pointModel.getType() == SpaghettiPlotPointModelType.TEXT) {
                            currentMarker.showInfoWindow();
                            // The constructor adds exactly one text marker, so the first match is
                            // enough.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The marker must belong to this overlay. For any other marker, get returns null and reading
     * point throws.
     */
    public final SpaghettiPlotPoint getSpaghettiPlotPointByMarker(final Marker marker) {
        return markerModels.get(marker).point;
    }

    /**
     * Returns the marker together with its partner. A last-point marker brings the text marker
     * with it and the other way round, so the two act as one selection. First and dot markers come
     * back alone. The marker must be one of this overlay's markers.
     */
    protected final Set<Marker> getMarkersToSelect(final Marker marker) {

        Set<Marker> markers = new HashSet<>();
        markers.add(marker);

        SpaghettiPlotPointModel model = markerModels.get(marker);

        if (model.getType() == SpaghettiPlotPointModelType.LAST) {

            for (Map.Entry<Marker, SpaghettiPlotPointModel> entry : markerModels.entrySet()) {
                SpaghettiPlotPointModel pointModel = entry.getValue();
                Marker currentMarker = entry.getKey();

                if (currentMarker != null) {

                    if (pointModel.getType() == SpaghettiPlotPointModelType.TEXT) {
                        markers.add(currentMarker);
                        break;
                    }
                }
            }
        } else if (model.getType() == SpaghettiPlotPointModelType.TEXT) {

            for (Map.Entry<Marker, SpaghettiPlotPointModel> entry : markerModels.entrySet()) {
                SpaghettiPlotPointModel pointModel = entry.getValue();
                Marker currentMarker = entry.getKey();

                if (currentMarker != null) {

                    if (pointModel.getType() == SpaghettiPlotPointModelType.LAST) {
                        markers.add(currentMarker);
                        break;
                    }
                }
            }
        }

        return markers;
    }


    public SpaghettiPlotModelOverlay(SpaghettiPlotLayer layer, SpaghettiPlotModel model) {
        this.model = model;
        zIndex = layer.getZIndex();

        float scale = layer.getScale();

        // Gives the icon's edge length in pixels, cut down to a whole number. For example, scale
        // 1.5 gives 22.
        int dim = (int) ((15) * scale);

        List<SpaghettiPlotPoint> points = model.getPoints();

        if (points != null) {
            try {
                // With two or fewer points nothing is added. The null checks in the other methods
                // cover that case.
                if (points.size() > 2) {

                    endIcon = SpaghettiResources.getMarkerBitmapDescriptor(dim, dim, model.color, false, scale);
                    selectedIcon = SpaghettiResources.getMarkerBitmapDescriptor(dim, dim, model.color, true, scale);
                    // Color.TRANSPARENT is 0, which makes SpaghettiResources return an empty
                    // bitmap. Interior dots therefore stay invisible until they are selected.
                    dotIcon = SpaghettiResources.getMarkerBitmapDescriptor(dim, dim, Color.TRANSPARENT, false, scale);

                    SpaghettiPlotPoint first = points.get(0);
                    Marker pinFirst = layer.addMarker(new MarkerOptions()
                        .position(first.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(endIcon)
                        .title(model.getCode()));

                    markerModels.put(pinFirst, new SpaghettiPlotPointModel(first, SpaghettiPlotPointModelType.FIRST));

                    SpaghettiPlotPoint last = points.get(points.size() - 1);
                    Marker pinLast = layer.addMarker(new MarkerOptions()
                        .position(last.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(endIcon)
                        .title(model.getCode()));

                    markerModels.put(pinLast, new SpaghettiPlotPointModel(last, SpaghettiPlotPointModelType.LAST));

                    // The name label uses the darker model colour, with dim as its text size.
                    BitmapDescriptor endText = SpaghettiResources.getTextBitmapDescriptor(dim, getDarkerColorforColor(model.color), model.name);
                    // This marker sits on the same coordinate as the last-point marker, but it is
                    // anchored 70% of the way down its bitmap instead of at the centre.
                    Marker textPin = layer.addMarker(new MarkerOptions()
                        .position(last.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.7f)
                        .icon(endText)
                        .title(model.getCode()));

                    markerModels.put(textPin, new SpaghettiPlotPointModel(last, SpaghettiPlotPointModelType.TEXT));

                    // Covers only the interior points, because index 0 and the last index already
                    // have end markers.
                    for (int j = 1; j < points.size() - 1; j++) {
                        SpaghettiPlotPoint dot = points.get(j);
                        Marker otherPin = layer.addMarker(new MarkerOptions()
                            .position(dot.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.5f)
                            .icon(dotIcon)
                            .title(model.getCode()));

                        markerModels.put(otherPin, new SpaghettiPlotPointModel(dot, SpaghettiPlotPointModelType.OTHER));
                    }

                    final PolylineOptions polylineOptions = new PolylineOptions();

                    polylineOptions.zIndex(zIndex);
                    polylineOptions.width(2 * scale);
                    // A model colour of 0 would be fully transparent, so a fixed default colour is
                    // used in its place.
                    polylineOptions.color(model.color == 0 ? Color.parseColor("#C82D71AD") : model.color);

                    for (SpaghettiPlotPoint point : points) {
                        polylineOptions.add(point.coordinate);
                    }

                    // The track has to be added before the options change below. The highlight
                    // reuses this same options object with all its points, so only the z-index,
                    // width and colour differ.
                    polyline = layer.addPolyline(polylineOptions);

                    polylineOptions.zIndex(zIndex + Float.MIN_VALUE);
                    polylineOptions.width(4 * scale);
                    polylineOptions.color(Color.WHITE);

                    highlightPolyline = layer.addPolyline(polylineOptions);
                    highlightPolyline.setVisible(false);

                }
            } catch (LayerException ex) {
                // A LayerException stops construction partway through. Anything added before it
                // stays on the map and in markerModels.
                ex.printStackTrace();
            }
        }
    }


    /**
     * Changes the markers and the track only. The highlight polyline is shown or hidden by
     * setSelected alone.
     */
    public final void setVisible(final boolean visible) {

        for (Marker marker : markerModels.keySet()) {

            if (marker != null) {
                marker.setVisible(visible);
            }
        }

        if (polyline != null) {
            polyline.setVisible(visible);
        }
    }
}
