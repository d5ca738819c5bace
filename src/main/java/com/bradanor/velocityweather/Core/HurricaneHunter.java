/*
 * Holds one reconnaissance flight, keyed by the aircraft id given at construction. A parser sets
 * the mission strings and appends track points and vortex reports; readers get the aircraft id and
 * the two live lists back.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * One hurricane hunter flight: its track points and vortex reports.
 */
public class HurricaneHunter {
    private String basin;
    private String missionName;
    private String missionNumber;
    private String source;
    /**
     * Both lists start empty, keep the order items are added in, and are returned without copying,
     * so callers share them.
     */
    private final List<HurricaneHunterPoint> points = new ArrayList<>();
    private final List<HurricaneHunterVortexReport> vortexReports = new ArrayList<>();
    /**
     * Final: the one field a HurricaneHunter must have from the start.
     */
    private final String aircraftId;

    public HurricaneHunter(String aircraftId) {
        this.aircraftId = aircraftId;
    }

    public void setBasin(String basin) {
        this.basin = basin;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public void setMissionNumber(String missionNumber) {
        this.missionNumber = missionNumber;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void addPoint(HurricaneHunterPoint point) {
        points.add(point);
    }

    public void addVortexReport(HurricaneHunterVortexReport vortexReport) {
        vortexReports.add(vortexReport);
    }

    public String getAircraftId() {
        return aircraftId;
    }

    public List<HurricaneHunterPoint> getPoints() {
        return points;
    }

    public List<HurricaneHunterVortexReport> getVortexReports() {
        return vortexReports;
    }
}
