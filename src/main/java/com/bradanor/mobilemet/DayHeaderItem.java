/*
 * Identifies one day row of the landing list; its list id is 100 plus the day index.
 */
package com.bradanor.mobilemet;

final class DayHeaderItem implements IdentifiedItem
{
    final WeatherLandingPage page;
    public final int dayIndex;

    public DayHeaderItem(WeatherLandingPage page, int dayIndex)
    {
        this.page = page;
        this.dayIndex = dayIndex;
    }

    @Override
    public final long getId()
    {
        return 100L + this.dayIndex;
    }
}
