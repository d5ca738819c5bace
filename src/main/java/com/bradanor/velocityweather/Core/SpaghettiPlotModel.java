package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which represents a group of spaghetti plot points.
 */
public class SpaghettiPlotModel {

    /**
     * The name of this spaghetti model.
     */
    public final String name;
    /**
     * The color to use for the points of this model.
     */
    public final int color;
    /**
     * The group of points which belong to this model.
     */
    private List<SpaghettiPlotPoint> points;

    /**
     * Constructs an instance of the spaghetti model class.
     *
     * @param name  The name of the model.
     * @param color The color to use for the points.
     */
    public SpaghettiPlotModel(String name, int color) {
        this.name = name;
        this.color = color;
        // Points keep insertion order. getLatLngPoints returns coordinates in that order, so a
        // polyline follows the sequence of addition.
        points = new ArrayList<>();
    }

    /**
     * Gets a code for this spaghetti model, built from its name and first point.
     *
     * @return The code.
     */
    public String getCode() {
        // Requires at least one point; on an empty model points.get(0) throws
        // IndexOutOfBoundsException. The code changes whenever the first point changes.
        return name + points.get(0).coordinate.toString();
    }

    /**
     * Returns copy of the storm points.
     *
     * @return List of storm points.
     */
    public List<SpaghettiPlotPoint> getPoints() {
        // Adding to or removing from this copy leaves the model unchanged. The point objects
        // themselves are shared.
        return new ArrayList<>(points);
    }

    /**
     * Gets the list of coordinates for these points.
     * This can be used to create polylines.
     *
     * @return The list of coordinates.
     */
    public List<LatLng> getLatLngPoints() {
        List<LatLng> coordinates = new ArrayList<>();

        for (SpaghettiPlotPoint p : points) {
            coordinates.add(p.coordinate);
        }

        return coordinates;
    }

    /**
     * Adds a spaghetti plot point to this model.
     *
     * @param p The point to add.
     */
    public void addPoint(SpaghettiPlotPoint p) {
        points.add(p);
    }

    /**
     * Removes a spaghetti plot point from this model.
     *
     * @param p The point to remove.
     */
    public void removePoint(SpaghettiPlotPoint p) {
        // Only the first matching point is removed; nothing happens if it is absent.
        points.remove(p);
    }

    /**
     * Removes all points that are previously added to the list.
     */
    public void removeAllPoints() {
        points.clear();
    }
}
