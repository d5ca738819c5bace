/*
 * Keeps a named storm's past track as an ordered list of points, added by addPoint and read whole
 * by getPoints.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TropicalHistory</code> contains all the information regarding the history of the various 
 * tropical storms 
 */
public class TropicalHistory
{
	private List<TropicalPoint> points = new ArrayList<TropicalPoint>();
	private String name;
	
	public TropicalHistory(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public void addPoint(TropicalPoint point)
	{
		points.add(point);
	}

	public void removePoints(TropicalPoint point)
	{
		points.remove(point);
	}

	public void removeAllPoints()
	{
		points.clear();
	}

	/**
	 * Returns the live list; TropicalHurricane reads it once, when this history is passed to
	 * setHistory.
	 */
	public List<TropicalPoint> getPoints()
	{
		return points;
	}
}
