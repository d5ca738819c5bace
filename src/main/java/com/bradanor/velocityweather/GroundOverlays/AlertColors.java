/*
 * Loads a table from alert codes to colors out of the alert_colors XML resource during
 * construction, and colorFor answers lookups against it. The constructor walks the document and
 * passes each <Alert> start tag to parseAlert, which reads that element's Code and Color text and
 * stores one map entry.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.bradanor.velocityweather.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class AlertColors
{
	final TileManager manager;
	private final HashMap<String, Integer> colorsByCode;
	
	public final int colorFor(String code)
	{
		// Codes missing from the table, including null, yield -1.
		Integer color = colorsByCode.get(code);
		return color == null ? -1
                      : color.intValue();
	}
	
	public AlertColors(TileManager manager, Context context) 
	{
		this.manager = manager;
		this.colorsByCode = new HashMap<String, Integer>();
		Resources res = context.getResources();
		XmlResourceParser xr = res.getXml(R.xml.alert_colors);
		
		try
		{	
			int eventType = xr.next();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if ((eventType == XmlPullParser.START_TAG)
						&& xr.getName().equals("Alert"))
					parseAlert(xr);
				
				eventType = xr.next();
			}
		}
		catch(Exception e)
		{
			// Any parse or I/O failure stops the reading, and entries stored before it stay in the
			// map.
			Log.e("BaronWx:Tiles", "Failed to read colors table");
		}
		finally
		{
			xr.close();
		}
	}
	
	private void parseAlert(XmlPullParser xr) throws IOException, XmlPullParserException
	{
		// Called while positioned on the <Alert> start tag, so the loop starts from that event
		// instead of advancing first.
		int eventType = xr.getEventType();
		String key = null;
		int color = -1;
		String tag = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				tag = xr.getName();
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (xr.getName().equals("Alert"))
					break;
				// Clearing the tag after each closing element keeps whitespace text between
				// elements from being taken as Code or Color.
				tag = "";
			}
			else if (eventType == XmlPullParser.TEXT)
			{
				if (tag.equals("Code"))
					key = xr.getText();
				else if (tag.equals("Color"))
					color = (int)(long)Long.decode(xr.getText());
			}
			eventType = xr.next();
		}
		// An alert without a Code is dropped, and one without a Color maps to -1. A repeated code
		// keeps the last value read.
		if (key != null)
			colorsByCode.put(key, color);
	}
	
}
