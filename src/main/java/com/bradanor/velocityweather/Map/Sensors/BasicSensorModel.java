/*
 * Builds a pill-shaped marker bitmap for a station. It draws a white rounded background, the
 * condition's weather icon in a square at the left, and the temperature text to the right. The
 * width is the measured temperature text plus a fixed allowance scaled by scale, so longer
 * readings give wider markers.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class BasicSensorModel extends SensorModel {
	
	private float scale = 1.0f;

	public BasicSensorModel(Station station, Condition metar, float scale) {
		super(station, metar);
		
		this.scale = scale;
	}
	
	public final BitmapDescriptor getSensorBitmapDesc(Context context) {
		int iconSize = (int)(25 * scale);

		float necessarySpace = 0;
		Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This text size matches the one used for drawing, since h equals iconSize, so the
		// measured width fits the drawn text.
		pText.setTextSize(iconSize * 0.7f);
		if (metar.getTemperature() != null) {
			necessarySpace = pText.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
		}
		
		// For example, at scale 2 iconSize is 50; a temperature measuring 60 pixels gives a width
		// of 60 + 64 = 124. With no temperature, the width is only the 64-pixel allowance.
		int bitmapWidth = (int)(necessarySpace + (int)(scale * 32));
		
		// create a bitmap of a suitable size to hold the circle
		Bitmap bmp = Bitmap.createBitmap(bitmapWidth, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		int w = canvas.getWidth(), h = canvas.getHeight();
		RectF oval = new RectF(0, 0, w, h);
		p.setColor(Color.WHITE);
		// A corner radius of half the height turns both ends into semicircles.
		canvas.drawRoundRect(oval, h * 0.5f, h * 0.5f, p);

		Bitmap weather_bm = MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, metar.getWeatherCodeValue(), metar.getDaylight()));

		if(weather_bm != null) {
			// The icon fills an h-by-h square at the left edge. A null source rectangle scales the
			// whole bitmap into it.
			Rect destRect = new Rect(0, 0, h, h);
			canvas.drawBitmap(weather_bm, null, destRect, null);
		}
		
		p.setColor(Color.BLACK);
		
		// draw the temperature.
		if (metar.getTemperature() != null) {
			p.setTextSize(h * 0.7f);
			// Starting the text at x = h places it just after the icon square.
			canvas.drawText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit), h, h * 0.75f, p);
		}

		BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(bmp);
		// The bitmap is recycled right after the descriptor is made, so it must not be drawn into
		// after this point.
		bmp.recycle();
		
		return desc;
	}
}
