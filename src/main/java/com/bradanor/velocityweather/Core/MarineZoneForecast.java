package com.bradanor.velocityweather.Core;

/**
 * Marine zone forecast.
 */
public class MarineZoneForecast {

    /**
     * The forecast's text.
     */
    private String text;
    /**
     * The period of this zone forecast.
     */
    private String period;

    /**
     * Get the text from zone forecast.
     *
     * @return text text information
     */
    public String getText() {
        return text;
    }

    /**
     * Get the period from zone forecast.
     *
     * @return period string period describing when the forecast is valid.
     */
    public String getPeriod() {
        return period;
    }

    /**
     * Text and period both start null and are stored as given, with no validation.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * The period is a free-form string and is not parsed into dates.
     */
    public void setPeriod(String period) {
        this.period = period;
    }

}
