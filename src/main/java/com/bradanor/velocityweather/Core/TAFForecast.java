package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw TAF forecast for a given location.
 */
public class TAFForecast {

    /**
     * The change indicator time is kept as the raw string and is never parsed into a Date.
     */
    private String changeIndicatorTime;
    /**
     * Probability of the change, which pairs with ChangeIndicator.PROB. It is null when never set.
     */
    private DataValue changeIndicatorProbability;
    /**
     * The full forecast text as received, before any decoding.
     */
    private String undecodedRawText;
    /**
     * The encoded and decoded weather strings are set independently. The class never derives one
     * from the other.
     */
    private String weatherEncoded;
    private String weatherDecoded;
    /**
     * Null until set; it is never inferred from the raw text.
     */
    private ChangeIndicator changeIndicatorValue;
    private DataValue windSpeed;
    private DataValue windDirection;

    /**
     * A primitive float, so an unset gust reads as 0 and cannot be told apart from a reported gust
     * of 0.
     */
    private float windGust;

    /**
     * Validity bounds stay as strings. Nothing checks that begin comes before end.
     */
    private String validBegin;
    private String validEnd;
    /**
     * Shear, shear height and shear direction are set separately, so any of them may be present
     * without the others.
     */
    private DataValue windShear;
    private DataValue windShearHeight;
    private DataValue windShearDirection;

    /**
     * The three list fields are created in the constructor and never reassigned, so they are never
     * null.
     */
    private List<TAFSkyCondition> skyConditions;

    private DataValue visibility;

    private List<TAFIcingCondition> icingConditions;
    private List<TAFTurbulenceCondition> turbulenceConditions;

    /**
     * The time the temperature values apply to, kept as a string.
     */
    private String temperatureTime;
    private DataValue temperatureSurface;
    /**
     * Nothing checks that the minimum is not above the maximum.
     */
    private DataValue temperatureMin;
    private DataValue temperatureMax;

    private DataValue altimeter;

    /**
     * Constructs a new instance of the TAFForecast class.
     * By default this creates empty lists which can be filled later.
     */
    public TAFForecast() {
        // Lists start empty rather than null, so the add, remove and get methods need no null
        // check.
        skyConditions = new ArrayList<>();
        icingConditions = new ArrayList<>();
        turbulenceConditions = new ArrayList<>();
    }

    /**
     * Sets the begin time of this forecast.
     *
     * @param validBegin The begin time to use.
     */
    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    /**
     * Sets the end time of this forecast.
     *
     * @param validEnd The end time to use.
     */
    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    /**
     * Sets the change indicator time of this forecast.
     *
     * @param changeIndicatorTime The time to use.
     */
    public void setChangeIndicatorTime(String changeIndicatorTime) {
        this.changeIndicatorTime = changeIndicatorTime;
    }

    /**
     * Sets the change indicator probability of this forecast.
     *
     * @param changeIndicatorProbability The probability to use.
     */
    public void setChangeIndicatorProbability(DataValue changeIndicatorProbability) {
        this.changeIndicatorProbability = changeIndicatorProbability;
    }

    /**
     * Sets the undecoded raw text of this forecast.
     *
     * @param undecodedRawText The string to use.
     */
    public void setUndecodedRawText(String undecodedRawText) {
        this.undecodedRawText = undecodedRawText;
    }

    /**
     * Sets the encoded weather data of this forecast.
     *
     * @param weatherEncoded The encoded weather string to use.
     */
    public void setWeatherEncoded(String weatherEncoded) {
        this.weatherEncoded = weatherEncoded;
    }

    /**
     * Sets the decoded weather data of this forecast.
     *
     * @param weatherDecoded The decoded weather string to use.
     */
    public void setWeatherDecoded(String weatherDecoded) {
        this.weatherDecoded = weatherDecoded;
    }

    /**
     * Sets the change indicator for this forecast.
     *
     * @param changeIndicatorValue The change indicator to use.
     */
    public void setChangeIndicatorValue(ChangeIndicator changeIndicatorValue) {
        this.changeIndicatorValue = changeIndicatorValue;
    }

    /**
     * Sets the wind speed for this forecast.
     *
     * @param windSpeed The wind speed to use.
     */
    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * Sets the wind direction for this forecast.
     *
     * @param windDirection The wind direction to use.
     */
    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * Sets the wind gust for this forecast.
     *
     * @param max The wind max gust to use.
     */
    public void setWindGust(float max) {
        // Stored as given, with no range or sign check.
        windGust = max;
    }

    /**
     * Sets the wind shear for this forecast.
     *
     * @param shear The wind shear to use.
     */
    public void setWindShear(DataValue shear) {
        this.windShear = shear;
    }

    /**
     * Sets the wind shear height for this forecast.
     *
     * @param shearHeight The wind shear height to use.
     */
    public void setWindShearHeight(DataValue shearHeight) {
        this.windShearHeight = shearHeight;
    }

    /**
     * Sets the wind shear direction for this forecast.
     *
     * @param shearDirection The wind shear direction to use.
     */
    public void setWindShearDirection(DataValue shearDirection) {
        this.windShearDirection = shearDirection;
    }

    /**
     * Sets the visibility for this forecast.
     *
     * @param visibility The visibility to use.
     */
    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }

    /**
     * Sets the temperature time for this forecast.
     *
     * @param temperatureTime The temperature time to use.
     */
    public void setTemperatureTime(String temperatureTime) {
        this.temperatureTime = temperatureTime;
    }

    /**
     * Sets the surface temperature for this forecast.
     *
     * @param temperatureSurface The surface temperature to use.
     */
    public void setTemperatureSurface(DataValue temperatureSurface) {
        this.temperatureSurface = temperatureSurface;
    }

    /**
     * Sets the minimum temperature for this forecast.
     *
     * @param temperatureMin The minimum temperature to use.
     */
    public void setTemperatureMin(DataValue temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    /**
     * Sets the maximum temperature for this forecast.
     *
     * @param temperatureMax The maximum temperature to use.
     */
    public void setTemperatureMax(DataValue temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    /**
     * Sets the altimeter for this forecast.
     *
     * @param altimeter The altimeter to use.
     */
    public void setAltimeter(DataValue altimeter) {
        this.altimeter = altimeter;
    }

    /**
     * Gets a copy of the list of various sky conditions.
     *
     * @return A modifiable copy of the sky condition list.
     */
    public List<TAFSkyCondition> getSkyConditions() {
        // Changes to the returned list do not reach this forecast; use the add and remove methods
        // instead. The condition objects inside are shared, not copied.
        return new ArrayList<>(skyConditions);
    }

    /**
     * Gets a copy of the list of the icing conditions.
     *
     * @return A modifiable copy of the icing conditions.
     */
    public List<TAFIcingCondition> getIcingConditions() {
        // Follows the same copy rule as getSkyConditions.
        return new ArrayList<>(icingConditions);
    }

    /**
     * Gets a copy of the list of turbulence conditions.
     *
     * @return A modifiable copy of the turbulence conditions.
     */
    public List<TAFTurbulenceCondition> getTurbulenceConditions() {
        // Follows the same copy rule as getSkyConditions.
        return new ArrayList<>(turbulenceConditions);
    }

    /**
     * Gets the raw change indicator time of this forecast.
     *
     * @return The change indicator time string.
     */
    public String getChangeIndicatorTime() {
        return changeIndicatorTime;
    }

    /**
     * Gets the probability of the change that is to occur.
     *
     * @return The probability.
     */
    public DataValue getChangeIndicatorProbability() {
        return changeIndicatorProbability;
    }

    /**
     * Gets the encoded weather string of this forecast.
     *
     * @return The encoded weather string.
     */
    public String getWeatherEncoded() {
        return weatherEncoded;
    }

    /**
     * Gets the decoded weather string of this forecast.
     *
     * @return The decoded weather string.
     */
    public String getWeatherDecoded() {
        return weatherDecoded;
    }

    /**
     * Gets the change indicator used for this forecast.
     *
     * @return The change indicator.
     */
    public ChangeIndicator getChangeIndicatorValue() {
        return changeIndicatorValue;
    }

    /**
     * Gets the wind speed for this forecast.
     *
     * @return The wind speed.
     */
    public DataValue getWindSpeed() {
        return windSpeed;
    }

    /**
     * Gets the wind direction for this forecast.
     *
     * @return The wind direction.
     */
    public DataValue getWindDirection() {
        return windDirection;
    }

    /**
     * Gets the undecoded raw text for this forecast.
     *
     * @return The raw text string.
     */
    public String getUndecodedRawText() {
        return undecodedRawText;
    }

    /**
     * Gets the maximum wind gust for this forecast.
     *
     * @return The wind max gust.
     */
    public float getWindGust() {
        // Returns 0 when setWindGust was never called.
        return windGust;
    }

    /**
     * Gets the begin time for this forecast.
     *
     * @return The begin time.
     */
    public String getValidBegin() {
        return validBegin;
    }

    /**
     * Gets the end time for this forecast.
     *
     * @return The end time.
     */
    public String getValidEnd() {
        return validEnd;
    }

    /**
     * Gets the wind shear for this forecast.
     *
     * @return The wind shear.
     */
    public DataValue getWindShear() {
        return windShear;
    }

    /**
     * Gets the wind shear height for this forecast.
     *
     * @return The wind shear height.
     */
    public DataValue getWindShearHeight() {
        return windShearHeight;
    }

    /**
     * Gets the wind shear direction for this forecast.
     *
     * @return The wind shear direction.
     */
    public DataValue getWindShearDirection() {
        return windShearDirection;
    }

    /**
     * Gets the visibility for this forecast.
     *
     * @return The visibility.
     */
    public DataValue getVisibility() {
        return visibility;
    }

    /**
     * Gets the temperature time for this forecast.
     *
     * @return The temperature time.
     */
    public String getTemperatureTime() {
        return temperatureTime;
    }

    /**
     * Gets the surface temperature for this forecast.
     *
     * @return The surface temperature.
     */
    public DataValue getTemperatureSurface() {
        return temperatureSurface;
    }

    /**
     * Gets the minimum temperature for this forecast.
     *
     * @return The minimum temperature.
     */
    public DataValue getTemperatureMin() {
        return temperatureMin;
    }

    /**
     * Gets the maximum temperature for this forecast.
     *
     * @return The maximum temperature.
     */
    public DataValue getTemperatureMax() {
        return temperatureMax;
    }

    /**
     * Gets the altimeter for this forecast.
     *
     * @return The altimeter.
     */
    public DataValue getAltimeter() {
        return altimeter;
    }

    /**
     * Adds a sky condition to the list of sky conditions.
     *
     * @param sc The new sky condition.
     */
    public void addSkyCondition(TAFSkyCondition sc) {
        // Duplicates are kept, so adding the same object twice lists it twice.
        skyConditions.add(sc);
    }

    /**
     * Removes a sky condition from the list of sky conditions.
     * This will remove this first instance of this object found
     * in the list. If the object is not in the list, nothing will be removed.
     *
     * @param sc The old sky condition.
     */
    public void removeSkyCondition(TAFSkyCondition sc) {
        skyConditions.remove(sc);
    }

    /**
     * Removes all sky conditions from the list. The list will be empty after calling this method.
     */
    public void removeAllSkyConditions() {
        skyConditions.clear();
    }

    /**
     * Adds a turbulence condition to the list of turbulence conditions.
     *
     * @param tc The new turbulence condition.
     */
    public void addTurbulenceCondition(TAFTurbulenceCondition tc) {
        // Duplicates are kept, so adding the same object twice lists it twice.
        turbulenceConditions.add(tc);
    }

    /**
     * Removes a turbulence condition from the list of turbulence conditions.
     * This will remove this first instance of this object found
     * in the list. If the object is not in the list, nothing will be removed.
     *
     * @param tc The old turbulence condition.
     */
    public void removeTurbulenceCondition(TAFTurbulenceCondition tc) {
        turbulenceConditions.remove(tc);
    }

    /**
     * Removes all turbulence conditions from the list. The list will be empty after calling this method.
     */
    public void removeAllTurbulenceConditions() {
        turbulenceConditions.clear();
    }

    /**
     * Adds an icing condition to the list of icing conditions.
     *
     * @param ic The new icing condition.
     */
    public void addIcingCondition(TAFIcingCondition ic) {
        // Duplicates are kept, so adding the same object twice lists it twice.
        icingConditions.add(ic);
    }

    /**
     * Removes an icing condition from the list of icing conditions.
     * This will remove this first instance of this object found
     * in the list. If the object is not in the list, nothing will be removed.
     *
     * @param ic The old icing condition.
     */
    public void removeIcingCondition(TAFIcingCondition ic) {
        icingConditions.remove(ic);
    }

    /**
     * Removes all icing conditions from the list. The list will be empty after calling this method.
     */
    public void removeAllIcingConditions() {
        icingConditions.clear();
    }

    /**
     * Change indicator type for TAF weather forecasts.
     */
    public enum ChangeIndicator {
        /**
         * Used to give a temporary change in conditions.
         */
        TEMPO,
        /**
         * Used to give an indication we are over to new conditions.
         */
        BECMG,
        /**
         * Used to give the starting time for a new set of conditions.
         */
        FM,
        /**
         * Indication of the probability that a given forecast will occur.
         */
        PROB
    }
}
