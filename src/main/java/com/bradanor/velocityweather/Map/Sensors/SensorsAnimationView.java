package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.Collection;

/**
 * Displays sensor data on an Animation object.
 */
public final class SensorsAnimationView extends AnimationView {
	private Projection projection;
	private Paint paint;
	
	public SensorsAnimationView(Context context, Layer layer, Projection proj) {
		super(context, layer);
		
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.layer = layer;
		this.projection = proj;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The layer must be a SensorsLayer, even though the constructor accepts any Layer, or this
		// cast fails on every draw.
		SensorsLayer sensorsLayer = (SensorsLayer) this.layer;
		Collection<SensorModel> markerValues = sensorsLayer.markers.values();
		
		// The BASIC type repeats BasicSensorModel's pill layout in screen coordinates. The pill is
		// centred horizontally on the station, and its bottom edge sits on the station point.
		if (sensorsLayer.getType() == SensorsLayer.SensorLayerType.BASIC) {
			for (SensorModel model : markerValues) {
				Station station = model.station;
				Condition metar = model.metar;
				
				float scale = getScale();
				int iconSize = (int) (25 * scale);
				int necessarySpace = (int) (scale * 32);
				
				Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
				pText.setTextSize(iconSize * 0.7f);
				float temperatureLength = (metar.getTemperature() != null) ? pText.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit)) : 0;
				// The compound assignment truncates to int. At scale 1 with 30.6-pixel text, this
				// gives 32 + 30.6 = 62.
				necessarySpace += temperatureLength;
				
				Point myScreenCoord = projection.toScreenLocation(station.getCoordinate());
				
				// Integer halving, so an odd width loses a pixel on the right.
				RectF background = new RectF(myScreenCoord.x - necessarySpace / 2, myScreenCoord.y - iconSize,
						myScreenCoord.x + necessarySpace / 2, myScreenCoord.y);
				
				// Draw a white background.
				pText.setColor(Color.WHITE);
				canvas.drawRoundRect(background, iconSize * 0.5f, iconSize * 0.5f, pText);
				
				Bitmap weather_bm = MediaManager.getInstance().getBitmap(getContext(), Resources.getConditionImageId(getContext(), metar.getWeatherCodeValue(), metar.getDaylight()));
				
				if (weather_bm != null) {
					// Draw the weather condition picture.
					Rect sourceRect = new Rect(myScreenCoord.x - necessarySpace / 2, myScreenCoord.y - iconSize,
							myScreenCoord.x - necessarySpace / 2 + iconSize, myScreenCoord.y);
					
					canvas.drawBitmap(weather_bm, null, sourceRect, null);
				}

				pText.setColor(Color.BLACK);
				
				// Draw the temperature text for the desired closest Condition.
				if (metar.getTemperature() != null) {
					pText.setTextSize(iconSize * 0.7f);
					String temperatureText = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
					// This baseline sits a quarter icon above the station point, which is 75% down
					// the pill, matching BasicSensorModel.
					float lineHeight = myScreenCoord.y + iconSize * -0.25f;
					
					canvas.drawText(temperatureText, myScreenCoord.x - necessarySpace / 2 + iconSize, lineHeight, pText);
				}
			}
		} else {
			for (SensorModel model : markerValues) {
				// The other types draw the full station plot with barb, sectors and text.
				drawSensor(canvas, model.station, model.metar, getScale());
			}
		}
	}
	
	/**
	 * Draw a particular Condition sensor at the correct location on the map.
	 * @param canvas					Canvas to draw on, should always be the canvas drawn during onDraw().
	 * @param station               	Station that Condition information should come from.
	 * @param metar                 	Current conditions for the station.
	 * @param scale						Scale of the UI.
	 */
	private void drawSensor(Canvas canvas, Station station, Condition metar, float scale) {
		// The caller passes getScale(), so this size and the scale parameter agree.
		int iconSize = (int)(30 * getScale());
		
		// Get the location of the sensor on the screen.
		Point screenCoord = projection.toScreenLocation(station.getCoordinate());
		
		int shaftRadius = iconSize / 3 - (int)(2 * scale);
		Rect outsideRect = new Rect(screenCoord.x - shaftRadius,
									screenCoord.y - shaftRadius,
									screenCoord.x + shaftRadius,
									screenCoord.y + shaftRadius);

		float direction = 0.0f;
		float magnitude = 0;
		int fifties = 0;
		int fives = 0;
		
		if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
			direction = (float)(metar.getWindDirection().getSourceValue() - 90);
			
			// Set the number of various barbs to use from the wind speed.
			magnitude = (float)metar.getWindSpeed().getSourceValue();
			// Same barb counting as AdvancedSensorModel: full barbs per 10, a half barb for a
			// remainder of 5 or more, and rounding at or below 5.
			if(magnitude > 5) {
				fifties = (int)(magnitude / 10);
				fives = (int)magnitude % 10;
			} else {
				fives = Math.round(magnitude);
			}
		}
		
		// The barb is drawn along +x and rotated by wind - 90 about the station. Wind 90 gives no
		// turn, and wind 0 turns it to point up. The later restore keeps the text unrotated.
		canvas.save();
		canvas.rotate(direction, screenCoord.x, screenCoord.y);
		
		// The desired color for the Condition icon.
		int iconColor = AdvancedSensorModel.getColor(metar);
		
		if (magnitude > 0) {
			// Draw the wind barb's feathers.
			if (magnitude >= 50) {
				fifties = 1;
				fives = 0;
				
				AdvancedSensorModel.drawLine(canvas, paint, scale,
											new Point(screenCoord.x + shaftRadius + shaftRadius * 5, screenCoord.y + shaftRadius * 2),
											new Point(screenCoord.x + shaftRadius + shaftRadius * 3, screenCoord.y),
											iconColor, true);
			}
			
			for (int i = 0; i < fifties; ++i) {
				AdvancedSensorModel.drawLine(canvas, paint, scale,
											 new Point((int)(screenCoord.x + shaftRadius + shaftRadius * (4.0 - i * 0.9)), screenCoord.y),
											 new Point((int)(screenCoord.x + shaftRadius + shaftRadius * (5.0 - i * 0.9)), screenCoord.y + shaftRadius * 2),
											 iconColor, true);
			}
			
			if (fives >= 5) {
				// Without full barbs the half barb still goes to the second slot.
				if (fifties == 0) {
					fifties = 1;
				}
				AdvancedSensorModel.drawLine(canvas, paint, scale,
										     new Point((int)(screenCoord.x + shaftRadius + shaftRadius * (4.0 - fifties * 0.9)), screenCoord.y),
										     new Point((int)(screenCoord.x + shaftRadius + shaftRadius * (5.0 - fifties * 0.9 - 0.5)), screenCoord.y + shaftRadius),
										     iconColor, true);
			}
			
			// Draw the wind barb's shaft.
			AdvancedSensorModel.drawLine(canvas, paint, scale,
										 new Point(screenCoord.x + shaftRadius, screenCoord.y),
										 new Point((int)(screenCoord.x + shaftRadius + shaftRadius * 4.1), screenCoord.y),
										 iconColor, false);
		}
		
		// Inside the rotation, -90 - direction cancels the turn, so cloud sectors always start at
		// 12 o'clock on screen.
		AdvancedSensorModel.drawSectors(canvas, paint, scale, screenCoord, shaftRadius,
				-90 - direction, AdvancedSensorModel.getSectorsAngle(metar), iconColor);
		
		// draw an inner ring in the flight category color
		paint.setStrokeWidth(3 * scale);
		paint.setColor(AdvancedSensorModel.getColor(metar));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(outsideRect.left, outsideRect.top, outsideRect.right, outsideRect.bottom), paint);
		
		// draw a black inner ring
		paint.setStrokeWidth(1 * scale);
		paint.setColor(Color.BLACK);
		canvas.drawOval(new RectF(outsideRect.left + 2 * scale, outsideRect.top + 2 * scale,
				outsideRect.right - 2 * scale, outsideRect.bottom - 2 * scale), paint);
		
		// draw the outer ring
		canvas.drawOval(new RectF(outsideRect.left - 1 * scale, outsideRect.top - 1 * scale,
				outsideRect.right + 1 * scale, outsideRect.bottom + 1 * scale), paint);

		// Done with transformations for the current weather icon.
		canvas.restore();
		
		// Drawing the weather information next to the weather symbols.
		Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pText.setTextSize(iconSize * 0.45f);
		
		if (metar.getTemperature() != null) {
			pText.setColor(Color.RED);
			pText.setTextSize(iconSize * 0.45f);
			String tempText = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
			
			float temperatureLength = pText.measureText(tempText);
			
			// Baseline slightly above the sensor's center.
			float lineHeight = screenCoord.y - iconSize * 0.05f;
			
			// The value is right-aligned to end half an icon left of the station. iconSize / 2 is
			// integer division.
			canvas.drawText(tempText, screenCoord.x - iconSize / 2 - temperatureLength, lineHeight, pText);
		}
		
		// Draw the closest NOAA Condition's DewPoints.
		if (metar.getDewPoint() != null) {
			// A six-digit colour parses as fully opaque, the same green as AdvancedSensorModel.
			pText.setColor(Color.parseColor("#009600"));
			
			String dewpointText = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
			float dewpointLength = pText.measureText(dewpointText);
			
			// Baseline below the sensor's center.
			float lineHeight = screenCoord.y + iconSize * 0.4f;
			
			canvas.drawText(dewpointText, screenCoord.x - iconSize / 2 - dewpointLength, lineHeight, pText);
		}
		
		// Draw the closest NOAA Condition's Identifier.
		if (station.getStationId() != null) {
			pText.setColor(Color.BLACK);
			
			// The station id needs at least one character, because its first character is dropped.
			String shortcode = station.getStationId().substring(1);
			// The id starts half an icon right of the station, with its baseline a little below
			// centre.
			canvas.drawText(shortcode, screenCoord.x + iconSize / 2, screenCoord.y + iconSize * 0.225f, pText);
		}
	}
}
