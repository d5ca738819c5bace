/*
 * Holds one position on a tropical storm's track: a fixed coordinate plus optional time,
 * classification text and value, wind and cone-radius values, end points and a name. Only the
 * coordinate comes from the constructor; every other field is null until its setter runs, and
 * getStringDate formats the time for display.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <code>TropicalPoint</code> contains all the information regarding a specific point of as tropical
 * 
 * storm  
 */
public class TropicalPoint
{
	private LatLng coordinate;
	private Date time;
	private String classificationText;
	private String classificationValue;
	private DataValue windGust;
	private DataValue windMaxSustained;
	private DataValue coneRadius;
	private List<LatLng> endPoints;
	private String name;

	/**
	 * The coordinate has no setter, so it stays fixed; TropicalHurricane reads its latitude and
	 * longitude to widen the storm bounds.
	 */
	public TropicalPoint(LatLng coordinate)
	{
		this.coordinate = coordinate;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public LatLng getCoordinate() 
	{
		return coordinate;
	}

	public Date getTime() 
	{
		return time;
	}
	
	public void setTime(Date time) 
	{
		this.time = time;
	}
	
	public String getClassificationText()
	{
		return classificationText;
	}
	
	public void setClassificationText(String classificationText) 
	{
		this.classificationText = classificationText;
	}
	
	public String getClassificationValue()
	{
		return classificationValue;
	}
	
	public void setClassificationValue(String classificationValue) 
	{
		this.classificationValue = classificationValue;
	}
	
	public DataValue getWindGust() 
	{
		return windGust;
	}
	
	public void setWindGust(DataValue windGust)
	{ 
		this.windGust = windGust; 
	}
	
	public DataValue getWindMaxSustained() 
	{
		return windMaxSustained; 
	}
	
	public void setWindMaxSustained(DataValue windMaxSustained)
	{
		this.windMaxSustained = windMaxSustained; 
	}
	
	public DataValue getConeRadius() 
	{ 
		return coneRadius;
	}
	
	public void setConeRadius(DataValue coneRadius) 
	{ 
		this.coneRadius = coneRadius; 
	}
	
	public List<LatLng> getEndPoints() 
	{ 
		return endPoints; 
	}
	
	/**
	 * Stores the caller's list reference, so later changes to that list show through getEndPoints.
	 */
	public void setEndPoints(List<LatLng> endPoints) 
	{ 
		this.endPoints = endPoints; 
	}

	/**
	 * Returns the time as a string
	 * @return The time as a string
	 */
	public String getStringDate()
	{
		// Null when no time is set; otherwise the result is the day, hour and AM/PM in the default
		// time zone, e.g. a Monday at 15:05 gives "Mon 3:05 PM".
		String time = null;
		if (this.time != null)
			time = new SimpleDateFormat("E h:mm aa", Locale.US).format(this.time);
		return time;
	}
}
