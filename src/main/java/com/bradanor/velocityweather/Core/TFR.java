/*
 * Holds one temporary flight restriction. It has identifying and text fields, a drawing style
 * stored as the strings and numbers given, and a lower and an upper altitude, each paired with its
 * reference point. It also holds any number of area outlines. Every value is set through setters
 * after construction.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A temporary flight restriction and its areas.
 */
public class TFR {
    private String issueTime;
    private String modified;
    private String notamId;
    /**
     * A primitive int, so it reads 0 until set, unlike notamId, which stays null.
     */
    private int identifier;
    private String type;
    private String shape;
    private String comment;
    private String text;
    private String name;
    /**
     * Colours and the fill pattern are kept as the text given; nothing here parses or checks them,
     * so a bad value is stored unchanged.
     */
    private String outlineColor;
    private int outlineWidth;
    private String fillColor;
    private String fillPattern;
    private FillType fillType;
    /**
     * Each altitude bound has its own reference point, so the minimum and the maximum may be
     * measured from different references.
     */
    private DataValue altitudeMin;
    private AltitudeReferencePoint altitudeMinReferencePoint;
    private DataValue altitudeMax;
    private AltitudeReferencePoint altitudeMaxReferencePoint;
    /**
     * Each element is one outline that addPolygon adds whole; the inner lists are stored as
     * passed, not copied.
     */
    private final List<List<LatLng>> polygons = new ArrayList<>();

    public enum FillType {
        PARTIAL, SOLID
    }

    public enum AltitudeReferencePoint {
        AGL, MSL
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setNotamId(String notamId) {
        this.notamId = notamId;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutlineColor(String outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillPattern(String fillPattern) {
        this.fillPattern = fillPattern;
    }

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setAltitudeMin(DataValue altitudeMin) {
        this.altitudeMin = altitudeMin;
    }

    public void setAltitudeMinReferencePoint(AltitudeReferencePoint altitudeMinReferencePoint) {
        this.altitudeMinReferencePoint = altitudeMinReferencePoint;
    }

    public void setAltitudeMax(DataValue altitudeMax) {
        this.altitudeMax = altitudeMax;
    }

    public void setAltitudeMaxReferencePoint(AltitudeReferencePoint altitudeMaxReferencePoint) {
        this.altitudeMaxReferencePoint = altitudeMaxReferencePoint;
    }

    public void addPolygon(List<LatLng> polygon) {
        polygons.add(polygon);
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getNotamId() {
        return notamId;
    }

    /**
     * Returns the live outer list, so changes the caller makes to it show here.
     */
    public List<List<LatLng>> getPolygons() {
        return polygons;
    }
}
