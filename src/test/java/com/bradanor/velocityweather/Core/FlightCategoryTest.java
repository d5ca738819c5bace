/*
 * Fills one METAR template with different visibility and sky groups and passes a separate
 * visibility number to VelocityWeatherAPI.getFlightCategory, checking the category it returns.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J3: flight category from the raw METAR text and the visibility.
 */
public class FlightCategoryTest {

    @Test
    public void ceilingAndVisibilityDecideTheCategory() {
        String metar = "KOUN 211753Z 18010KT %s 25/18 A3001";
        assertEquals(Condition.FlightCategory.VFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "10SM CLR"), 0));
        assertEquals(Condition.FlightCategory.LIFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "1/2SM CLR"), 0.5));
        // The few layer at 010 is not a ceiling; the broken layer at 025 with 10 miles of
        // visibility gives MVFR.
        assertEquals(Condition.FlightCategory.MVFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "10SM FEW010 BKN025"), 10));
        assertEquals(Condition.FlightCategory.IFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "3SM OVC008"), 3));
        assertEquals(Condition.FlightCategory.LIFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "1/2SM SCT020"), 0.5));
        // A visibility argument of 0 does not by itself lower the category: with 10SM in the text
        // the result is VFR.
        assertEquals(Condition.FlightCategory.VFR, VelocityWeatherAPI.getFlightCategory(String.format(metar, "10SM BKN050"), 0));
        // With no METAR text the result is VFR even though the visibility argument is 0.1.
        assertEquals(Condition.FlightCategory.VFR, VelocityWeatherAPI.getFlightCategory(null, 0.1));
    }
}
