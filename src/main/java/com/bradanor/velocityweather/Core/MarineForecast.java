/*
 * Holds one zone's marine forecast, with header and issue strings set one by one. The forecast can
 * come as a single text, as a list of MarineZoneForecast periods, or both; nothing here keeps the
 * two in agreement.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * A marine forecast of one zone, as one text or per period.
 */
public class MarineForecast {
    private String category;
    private String fileHeader;
    private String blockHeader;
    private String issueTime;
    private String zoneId;
    private String nwsOffice;
    private String text;
    /**
     * Starts empty and only grows through addForecast, keeping the order the periods were added
     * in.
     */
    private final List<MarineZoneForecast> forecasts = new ArrayList<>();

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFileHeader(String fileHeader) {
        this.fileHeader = fileHeader;
    }

    public void setBlockHeader(String blockHeader) {
        this.blockHeader = blockHeader;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setNwsOffice(String nwsOffice) {
        this.nwsOffice = nwsOffice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addForecast(MarineZoneForecast forecast) {
        forecasts.add(forecast);
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the internal list, so callers that change it change this forecast.
     */
    public List<MarineZoneForecast> getForecasts() {
        return forecasts;
    }
}
