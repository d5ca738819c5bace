/*
 * Holds one alert's text, its end time and its type and code as plain strings, each null until
 * set.
 */
package com.bradanor.velocityweather.Core;

/**
 * A weather alert in force at a point.
 */
public class Alert {
    private String text;
    /**
     * Kept as the string the setter was given; nothing here parses or checks it as a time.
     */
    private String validEnd;
    private String type;
    private String code;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
