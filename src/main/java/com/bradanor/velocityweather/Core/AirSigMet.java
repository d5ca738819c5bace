package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An AIRMET, SIGMET or outlook: a hazard over an area.
 */
public class AirSigMet {
    private String rawText;
    private String validBegin;
    private String validEnd;
    private DataValue altitudeMin;
    private DataValue altitudeMax;
    private HazardType hazardType;
    private HazardSeverity hazardServerity;
    private DataValue movementDirection;
    private DataValue movementSpeed;
    private final List<LatLng> coordinates = new ArrayList<>();
    private final AirSigMetType type;

    public AirSigMet(AirSigMetType type) {
        this.type = type;
    }

    public enum AirSigMetType {
        AIRMET, SIGMET, OUTLOOK
    }

    public enum HazardType {
        MTN_OBSCN, IFR, TURB, ICE, CONVECTIVE, ASH
    }

    public enum HazardSeverity {
        NONE, LT_MOD, MOD, MOD_SEV, SEV
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setAltitudeMin(DataValue altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    public void setHazardType(HazardType hazardType) {
        this.hazardType = hazardType;
    }

    public void setHazardServerity(HazardSeverity hazardServerity) {
        this.hazardServerity = hazardServerity;
    }

    public void setMovementDirection(DataValue movementDirection) {
        this.movementDirection = movementDirection;
    }

    public void setMovementSpeed(DataValue movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public void addCoordinate(LatLng coordinate) {
        coordinates.add(coordinate);
    }

    public String getRawText() {
        return rawText;
    }

    public HazardType getHazardType() {
        return hazardType;
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }
}
