package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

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

    public StormVector(LatLng coordinate, DataValue speed, DataValue heading) {
        this.coordinate = coordinate;
        this.speed = speed;
        this.heading = heading;
    }

    public enum StormVectorType {
        HAIL, TORNADOHIGH, TORNADOLOW, EXTREMEHAIL, MESO, HIGHWINDS, STORM, TVS, SEVEREHAIL, NWSHAIL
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

    public DataValue getHeading() {
        return heading;
    }

    public StormVectorType getType() {
        return type;
    }
}
