package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A storm cell with its movement.
 */
public class StormVector {
    private String identifier;
    private DataValue height;
    private DataValue top;
    private DataValue vil;
    private DataValue maxReflectivity;
    private DataValue hail;
    private DataValue severeHail;
    private DataValue hailSize;
    private DataValue shearRate;
    private double bti;
    private StormVectorType type;
    private final LatLng coordinate;
    private final DataValue speed;
    private final DataValue heading;

    /**
     * Where the cell is, where it will be in an hour (the arrow), and the cone 15 degrees to each
     * side of its track that it may cover in that hour.
     */
    public final LatLng fromPoint;
    public final List<LatLng> arrowPoints;
    public final LatLng leftConusPoint;
    public final LatLng rightConusPoint;
    public final List<LatLng> polygonPoints = new ArrayList<>();
    private final LatLngBounds bounds;

    private static final double CONE_HALF_ANGLE = 15;

    /**
     * @param heading The direction the cell moves toward, in degrees from north.
     */
    public StormVector(LatLng coordinate, DataValue speed, DataValue heading) {
        this.coordinate = coordinate;
        this.speed = speed;
        this.heading = heading;

        double km = speed == null || Double.isNaN(speed.getSourceValue()) ? 0
                : Units.MeterPerSecond.convert(speed.getSourceValue(), speed.getUnits()) * 3.6;
        double course = heading == null || Double.isNaN(heading.getSourceValue()) ? 0 : heading.getSourceValue();
        fromPoint = coordinate;
        arrowPoints = Arrays.asList(destination(coordinate, km, course));
        leftConusPoint = destination(coordinate, km, course - CONE_HALF_ANGLE);
        rightConusPoint = destination(coordinate, km, course + CONE_HALF_ANGLE);
        polygonPoints.add(coordinate);
        for (double angle = -CONE_HALF_ANGLE; angle <= CONE_HALF_ANGLE; angle += 5) {
            polygonPoints.add(destination(coordinate, km, course + angle));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : polygonPoints) {
            builder.include(point);
        }
        bounds = builder.build();
    }

    /**
     * The point km kilometres from start along the given bearing, on a sphere.
     */
    private static LatLng destination(LatLng start, double km, double bearing) {
        double d = km / 6371.0;
        double b = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        double lon2 = lon1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    public enum StormVectorType {
        HAIL(0xFF00C853), TORNADOHIGH(0xFFD50000), TORNADOLOW(0xFFFF6D00), EXTREMEHAIL(0xFFAA00FF), MESO(0xFFFFD600),
        HIGHWINDS(0xFF2962FF), STORM(0xFF00B8D4), TVS(0xFFC51162), SEVEREHAIL(0xFF64DD17), NWSHAIL(0xFF00BFA5);

        private final int color;

        StormVectorType(int color) {
            this.color = color;
        }

        /**
         * The colour the map draws this kind of cell in.
         */
        public int getColor() {
            return color;
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setHeight(DataValue height) {
        this.height = height;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }

    public void setVil(DataValue vil) {
        this.vil = vil;
    }

    public void setMaxReflectivity(DataValue maxReflectivity) {
        this.maxReflectivity = maxReflectivity;
    }

    public void setHail(DataValue hail) {
        this.hail = hail;
    }

    public void setSevereHail(DataValue severeHail) {
        this.severeHail = severeHail;
    }

    public void setHailSize(DataValue hailSize) {
        this.hailSize = hailSize;
    }

    public void setShearRate(DataValue shearRate) {
        this.shearRate = shearRate;
    }

    public void setBti(double bti) {
        this.bti = bti;
    }

    public void setType(StormVectorType type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public StormVectorType getType() {
        return type;
    }

    public DataValue getHeading() {
        return heading;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
