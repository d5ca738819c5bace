/*
 * Describes the forecast cone of one tropical storm: scalar details such as source, type, speed,
 * direction and pressure, a list of track points and a separate list of polygon corners. Callers
 * fill both lists through the add methods; TropicalHurricane reads getPoints when this cone is
 * passed to setCone, so points should be added before that call for its bounds to include them.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TropicalCone</code> contains all the information regarding the cone of the various tropical 
 * storms  
 */
public class TropicalCone
{
	private String source;
	private String type;
	private DataValue speed;
	private DataValue direction;
	private DataValue pressure;
	private String name;
	/**
	 * getPoints returns this list itself, not a copy, so edits made through it change the cone.
	 */
	private List<TropicalPoint> points = new ArrayList<TropicalPoint>();
	private List<LatLng> polygonPoints = new ArrayList<LatLng>();
	
	public TropicalCone(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getSource() 
	{
		return source;
	}
	
	public void setSource(String source) 
	{
		this.source = source;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public void setType(String type) 
	{
		this.type = type;
	}
	
	public DataValue getSpeed() 
	{
		return speed;
	}
	
	public void setSpeed(DataValue speed) 
	{
		this.speed = speed;
	}
	
	public DataValue getDirection()
	{
		return direction;
	}
	
	public void setDirection(DataValue direction) 
	{
		this.direction = direction;
	}
	
	public DataValue getPressure() 
	{
		return pressure;
	}
	
	public void setPressure(DataValue pressure) 
	{
		this.pressure = pressure;
	}
	
	public void addPoint(TropicalPoint point)
	{
		points.add(point);
	}

	/**
	 * Removes only the first matching entry; a point that is absent leaves the list unchanged.
	 */
	public void removePoints(TropicalPoint point)
	{
		points.remove(point);
	}

	public void removeAllPoints()
	{
		points.clear();
	}

	public List<TropicalPoint> getPoints()
	{
		return points;
	}

	public void addPolygonPoint(LatLng latLng)
	{
		polygonPoints.add(latLng);
	}

	public void removePolygonPoints(LatLng latLng)
	{
		polygonPoints.remove(latLng);
	}

	public void removeAllPolygonPoints()
	{
		polygonPoints.clear();
	}

	public List<LatLng> getPolygonPoints()
	{
		return polygonPoints;
	}
}
