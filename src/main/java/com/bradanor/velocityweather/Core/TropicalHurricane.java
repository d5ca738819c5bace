package com.bradanor.velocityweather.Core;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TropicalHurricane</code> contains all the historical and forecast information regarding a 
 * specific storm's current track and point on the map. It has everything from it's current location, 
 * the category of the storm, wind speed, wind pressure, directions, etc.
 */
public class TropicalHurricane
{
	private String name;
	private TropicalHistory history;
	private TropicalCone cone;
	/**
	 * Location is used only to hold a latitude and longitude pair.
	 */
	private Location southwestBound;
	private Location northeastBound;

	/**
	 * Name, history and cone are set afterwards.
	 */
	public TropicalHurricane()
	{
	}

	public TropicalHurricane(String name, TropicalHistory history, TropicalCone cone)
	{
		// Each setter recomputes the bounds. Once setCone runs, both the cone and the history
		// points are counted.
		this.setName(name);
		this.setHistory(history);
		this.setCone(cone);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHistory(TropicalHistory history)
	{
		this.history = history;
		updateBounds();
	}

	public void setCone(TropicalCone cone)
	{
		this.cone = cone;
		updateBounds();
	}

	/**
	 * Takes the first of the storm's cones; an empty list leaves the cone unset.
	 */
	public void addTropicalCones(List<TropicalCone> cones)
	{
		if (!cones.isEmpty())
			setCone(cones.get(0));
	}

	private void updateBounds() 
	{		
		// Each corner starts at the opposite extreme so the first point replaces both. With no
		// points, the southwest corner stays north and east of the northeast corner, and getBounds
		// returns null.
		southwestBound = new Location("sw");
		southwestBound.setLatitude(90);
		southwestBound.setLongitude(180);
		
		northeastBound = new Location("ne");
		northeastBound.setLatitude(-90);
		northeastBound.setLongitude(-180);
		
		// We want to loop this all as one because there is a possibility that the cone or
		// the history may not exist
		List<TropicalPoint> pts = new ArrayList<TropicalPoint>();

		if (cone != null)
			pts.addAll(cone.getPoints());

		if (history != null)
			pts.addAll(history.getPoints());

		// Example: points at (25, -80) and (30, -75) give southwest (25, -80) and northeast (30,
		// -75).
		for(TropicalPoint point : pts)
		{
			southwestBound.setLatitude(Math.min(southwestBound.getLatitude(), point.getCoordinate().latitude));
			southwestBound.setLongitude(Math.min(southwestBound.getLongitude(), point.getCoordinate().longitude));

			northeastBound.setLatitude(Math.max(northeastBound.getLatitude(), point.getCoordinate().latitude));
			northeastBound.setLongitude(Math.max(northeastBound.getLongitude(), point.getCoordinate().longitude));
		}
	}

	public String getName() 
	{
		return name; 
	}
	
	public TropicalHistory getHistory() 
	{ 
		return history; 
	}
	
	public TropicalCone getCone() 
	{ 
		return cone; 
	}
	
	public LatLngBounds getBounds() 
	{ 
		// A storm with no points has no bounds.
		if (southwestBound.getLatitude() > northeastBound.getLatitude())
			return null;
		return new LatLngBounds(new LatLng(southwestBound.getLatitude(),
						southwestBound.getLongitude()), 
				new LatLng(northeastBound.getLatitude(),
						northeastBound.getLongitude()));
	}
}
