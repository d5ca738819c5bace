/*
 * Plain holder for one forecast period. Measured quantities are kept as DataValue objects and
 * descriptive fields as strings or a Boolean, each set and read through a matching getter and
 * setter.
 */
package com.bradanor.velocityweather.Core;

public class Forecast {
  private DataValue cloudCoverValue;
  private DataValue dewPoint;
  private DataValue heatIndex;
  private DataValue relativeHumidity;
  private DataValue precipitationLiquid;
  private DataValue precipitationSnow;
  private DataValue precipitationProbability;
  private DataValue temperature;
  private DataValue windChill;
  private DataValue windDirection;
  private DataValue windGust;
  private DataValue windSpeed;

  /**
   * Daylight is a boxed Boolean, so it is null until set, and unboxing it without a check would
   * throw.
   */
  private Boolean daylight;
  private String cloudCoverText;
  /**
   * The start time is kept exactly as given, as a string, with no parsing or format check.
   */
  private String validBegin;
  /**
   * Weather code text and value are both strings stored independently, so one may be set without
   * the other.
   */
  private String weatherCodeText;
  private String weatherCodeValue;

  /**
   * Every field starts null, and callers fill in only what they have through the setters.
   */
  public Forecast() {
  }

  public Boolean getDaylight() {
    return daylight;
  }

  public void setDaylight(Boolean daylight) {
    this.daylight = daylight;
  }

  public String getValidBegin() {
    return validBegin;
  }

  public void setValidBegin(String validBegin) {
    this.validBegin = validBegin;
  }

  /**
   * Getters return the stored DataValue reference, not a copy.
   */
  public DataValue getTemperature() {
    return temperature;
  }

  public void setTemperature(DataValue temperature) {
    this.temperature = temperature;
  }

  public DataValue getDewPoint() {
    return dewPoint;
  }

  public void setDewPoint(DataValue dewPoint) {
    this.dewPoint = dewPoint;
  }

  public DataValue getHeatIndex() {
    return heatIndex;
  }

  public void setHeatIndex(DataValue heatIndex) {
    this.heatIndex = heatIndex;
  }

  public DataValue getWindChill() {
    return windChill;
  }

  public void setWindChill(DataValue windChill) {
    this.windChill = windChill;
  }

  /**
   * Cloud cover has a text form and a DataValue form, kept in separate fields that are never
   * synced here.
   */
  public String getCloudCoverText() {
    return cloudCoverText;
  }

  public void setCloudCoverText(String cloudCoverText) {
    this.cloudCoverText = cloudCoverText;
  }

  public DataValue getCloudCoverValue() {
    return cloudCoverValue;
  }

  public void setCloudCoverValue(DataValue cloudCoverValue) {
    this.cloudCoverValue = cloudCoverValue;
  }

  public String getWeatherCodeText() {
    return weatherCodeText;
  }

  public void setWeatherCodeText(String weatherCodeText) {
    this.weatherCodeText = weatherCodeText;
  }

  public String getWeatherCodeValue() {
    return weatherCodeValue;
  }

  public void setWeatherCodeValue(String weatherCodeValue) {
    this.weatherCodeValue = weatherCodeValue;
  }

  public DataValue getRelativeHumidity() {
    return relativeHumidity;
  }

  public void setRelativeHumidity(DataValue relativeHumidity) {
    this.relativeHumidity = relativeHumidity;
  }

  public DataValue getPrecipitationProbability() {
    return precipitationProbability;
  }

  /**
   * The shortened parameter names in the precipitation setters map to the full precipitation field
   * names.
   */
  public void setPrecipitationProbability(DataValue precipProb) {
    this.precipitationProbability = precipProb;
  }

  public DataValue getPrecipitationSnow() {
    return precipitationSnow;
  }

  public void setPrecipitationSnow(DataValue precipSnow) {
    this.precipitationSnow = precipSnow;
  }

  public DataValue getPrecipitationLiquid() {
    return precipitationLiquid;
  }

  public void setPrecipitationLiquid(DataValue precipLiq) {
    this.precipitationLiquid = precipLiq;
  }

  /**
   * Wind speed, direction and gust are separate DataValue fields, and no link between them is
   * enforced here.
   */
  public DataValue getWindSpeed() {
    return windSpeed;
  }

  public void setWindSpeed(DataValue windSpeed) {
    this.windSpeed = windSpeed;
  }

  public DataValue getWindDirection() {
    return windDirection;
  }

  public void setWindDirection(DataValue windDirection) {
    this.windDirection = windDirection;
  }

  public DataValue getWindGust() {
    return windGust;
  }

  public void setWindGust(DataValue windGust) {
    this.windGust = windGust;
  }

}
