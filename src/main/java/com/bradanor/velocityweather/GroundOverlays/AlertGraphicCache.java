/*
 * Fetches alert polygons for a given time from the region JSON endpoint, turns each into map
 * points with an MD5 fingerprint, and caches the resulting array under its timestamp. getGraphics
 * serves cached arrays and fills misses, and purgeBefore drops entries older than a cutoff. The
 * map is shared across threads, so every access to it goes through a synchronized method.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class AlertGraphicCache
{
	final TileManager manager;
	/**
	 * Sorted by timestamp so purgeBefore can walk from the oldest entry and stop early.
	 */
	private final TreeMap<Long, CachedAlertPolygon[]> entries;
	
	private synchronized CachedAlertPolygon[] getEntry(Long timestamp)
	{
		return entries.get(timestamp);
	}
	
	private synchronized void putEntry(Long timestamp, CachedAlertPolygon[] item)
	{
		entries.put(timestamp, item);
	}
	
	AlertGraphicCache(TileManager manager)
	{
		this.manager = manager;
		this.entries = new TreeMap<Long, CachedAlertPolygon[]>();
	}
	
	public final CachedAlertPolygon[] getGraphics(long timestamp) throws IOException
	{
		Long timestampKey = timestamp;
		// The lookup and the later put take the lock separately and the fetch runs unlocked. Two
		// callers missing the same timestamp may therefore both fetch, and the later put replaces
		// the earlier array.
		CachedAlertPolygon[] result = getEntry(timestampKey);
		if (result != null)
		{
			Log.d("BaronWx:Tiles", String.format("Using cached alert graphic %s", BaronTextProducts.xmlDateTimeFormat.format(new Date(timestamp))));
		}
		else
		{
			Date date = null;
			ArrayList<CachedAlertPolygon> polygons = new ArrayList<CachedAlertPolygon>();
			
			try
			{
				MessageDigest hashGen = MessageDigest.getInstance("MD5");
				date = new Date(timestamp);
				// The bounding box is fixed; the from value is the requested time in the
				// text-products date format.
				String query = "product=poly&n_lat=50.2&s_lat=20&w_lon=-117.7&e_lon=-67.6&text=0&from=" + BaronTextProducts.xmlDateTimeFormat.format(date);
				BaronTextProducts.PolygonAlertInfo alertInfo = manager.webConnector.fetchJson("reports/alert/poly/region.json", query, BaronTextProducts.PolygonAlertInfo.class);

				for (BaronTextProducts.AlertPolygon alert : alertInfo.alert.data)
				{
					// Reset for each alert so each digest covers one polygon only.
					hashGen.reset();
					int color = manager.alertColors.colorFor(alert.code);
					// Each value is hashed as text followed by a zero byte, so adjacent values
					// cannot run together: "1","23" and "12","3" hash differently.
					hashGen.update(Integer.toString(color).getBytes());
					hashGen.update((byte)0);

					float[][] points = alert.geometry.coordinates;
					List<LatLng> poly = new ArrayList<LatLng>(points.length);
					for (float[] point : points)
					{
						// Coordinates arrive as [longitude, latitude], so the pair is swapped for
						// LatLng.
						poly.add(new LatLng(point[1], point[0]));
						hashGen.update(Float.toString(point[0]).getBytes());
						hashGen.update((byte)0);
						hashGen.update(Float.toString(point[1]).getBytes());
						hashGen.update((byte)0);
					}
					polygons.add(new CachedAlertPolygon(color, poly, hashGen.digest()));
				}

				// Reversed so the last alert in the response comes first.
				Collections.reverse(polygons);
				result = polygons.toArray(new CachedAlertPolygon[0]);
				putEntry(timestampKey, result);
			} 
			catch (NullPointerException e) 
			{
				// A missing field or a point with fewer than two values lands here. Null is
				// returned and nothing is cached, so the next call for this timestamp fetches
				// again. An IOException from fetchJson propagates to the caller.
				result = null;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				result = null;
			}
			catch (NoSuchAlgorithmException e)
			{
				Log.e("BaronWx:Tiles", e.getMessage(), e);
				result = null;
			}
		}

		return result;			
	}
	
	public final synchronized void purgeBefore(long timestamp)
	{
		Log.d("BaronWx:Tiles", String.format("AlertGraphicCache purge before %s", BaronTextProducts.xmlDateTimeFormat.format(new Date(timestamp))));
		
		Iterator<Map.Entry<Long,CachedAlertPolygon[]>> iter = entries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Long,CachedAlertPolygon[]> entry = iter.next();
			// Keys ascend, so the first key at or after the cutoff ends the walk. For example,
			// with keys 100, 200 and 300 and a cutoff of 250, entries 100 and 200 are removed and
			// the walk stops at 300.
			if (entry.getKey() < timestamp)
			{
                		Log.d("BaronWx:Tiles", String.format("Purge AlertGraphic %s", BaronTextProducts.xmlDateTimeFormat.format(new Date(entry.getKey()))));
				iter.remove();
			}
			else
				break;
		}
	}
}
