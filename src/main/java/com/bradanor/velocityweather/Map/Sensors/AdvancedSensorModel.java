package com.bradanor.velocityweather.Map.Sensors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Displays current condition data for a station on the map.
 */
public final class AdvancedSensorModel extends SensorModel {
	private float scale;
	
	private float arrowAngle;

	public AdvancedSensorModel(Station station, Condition metar, float scale) {
		super(station, metar);

		this.scale = scale;
		
		if (metar.getWindDirection() != null) {
			// Shifts direction by -90 and brings it into 0..360. For example, 30 gives -60, which
			// becomes 300. With no wind direction the angle stays 0.
			arrowAngle = (float)(metar.getWindDirection().getSourceValue() - 90);
		}
		if (arrowAngle < 0) {
			arrowAngle += 360;
		}
	}
	
	public final BitmapDescriptor getImageSensorBitmapDesc() {
		// The icon is 30*scale high. The 65*scale width fits the ring plus a horizontal barb: at
		// scale 1 the ring is centred at (10,10) with radius 8, the shaft ends near x=51 and a
		// pennant near x=58.
		int iconSize = (int)(30 * scale);
		
		// create a bitmap of a suitable size to hold the circle
		Bitmap bmp = Bitmap.createBitmap((int)(65 * scale), iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		// draw the wind barb with a transparent background
		drawWindBarb(canvas);       
		BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(bmp);
		bmp.recycle();

		return desc;
	}
	
	public final BitmapDescriptor getTextSensorBitmapDesc() {
		int iconSize = (int)(30 * scale);

		float necessarySpace = 0;
		Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Same size as the h * 0.45f used when drawing, so the measured widths match the drawn
		// text.
		pText.setTextSize(iconSize * 0.45f);
		if (metar.getTemperature() != null) {
			float tempLength = pText.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
			if (tempLength > necessarySpace)
				necessarySpace = tempLength;
		}
		if (metar.getDewPoint() != null) {
			float dpLength = pText.measureText(metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit));
			if (dpLength > necessarySpace) 
				necessarySpace = dpLength;
		}
		if (station.getStationId() != null) {
            // The station id needs at least one character, because its first character is dropped.
            String shortCode = station.getStationId().substring(1);
			float nameLength = pText.measureText(shortCode);
			if (nameLength > necessarySpace)
				necessarySpace = nameLength;
		}
		
		// Twice the widest text plus the icon leaves room for that width on both sides of a
		// centred icon. For example, widest 20 and iconSize 30 gives width 70 and cx 35.
		// Right-aligned values end at x=20, and the id starts at x=50.
		int bitmapWidth = (int)(necessarySpace * 2 + iconSize);
		
		// create a bitmap of a suitable size to hold the circle
		Bitmap bmp = Bitmap.createBitmap(bitmapWidth, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		// draw the temperature with a transparent background
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// r is half the height, so cx - r and cx + r bound a centred h-by-h square. Text is placed
		// against its left and right edges.
		int w = canvas.getWidth(), h = canvas.getHeight(), r = h / 2, cx = w / 2;
		
		// Draw the closest NOAA Condition's temperatures icons.
		if (metar.getTemperature() != null) {
			paint.setColor(Color.RED);
			paint.setTextSize(h * 0.45f);
			String s = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
			
			float len = paint.measureText(s);
			canvas.drawText(s, cx - r - len, h * 0.45f, paint);
		}

		// Draw the closest NOAA Condition's DewPoints.
		if (metar.getDewPoint() != null) {
			paint.setColor(Color.parseColor("#FF009600"));
			
			String s = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
			float len = paint.measureText(s);
			canvas.drawText(s, cx - r - len, h * 0.9f, paint);
		}

		// Draw the closest NOAA Condition's Identifier.
		if (station.getStationId() != null) {
			paint.setColor(Color.BLACK);
			
			canvas.drawText(station.getStationId().substring(1), cx + r, h * 0.725f, paint);
		}
		
		BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(bmp);
		bmp.recycle();
		
		return desc;
	}

	// Gets the angle that that wind direction arrow should be pointing.
	public final float getAngleArrow() {
		return arrowAngle;
	}

	// Draws the WindBarb onto a canvas.
	private void drawWindBarb(Canvas canvas) {
		// Initialize the paint object to be used for drawing.
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int w = canvas.getWidth(), h = canvas.getHeight();
		// The ring radius is a third of the height less 2*scale. The centre is inset by 2*scale
		// plus that radius, so the outer ring still fits the top-left corner. At scale 1 and h=30:
		// radius 8, centre (10,10).
		int shaftRadius = h / 3 - (int)(2 * scale);
		Point windPoint = new Point((int)(2 * scale) + shaftRadius, (int)(2 * scale) + shaftRadius);
		Rect outsideRect = new Rect(windPoint.x - shaftRadius,
				windPoint.y - shaftRadius,
				windPoint.x + shaftRadius,
				windPoint.y + shaftRadius);

		// If wind direction or speed is missing, magnitude stays 0. Then no barb is drawn and the
		// sectors use direction 0.
		double direction = 0;
		double magnitude = 0;
		int fifties = 0;
		long fives = 0;
		if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
			direction = metar.getWindDirection().getSourceValue() - 90;

			// Set the number of various barbs to use from the wind speed.
			magnitude = metar.getWindSpeed().getSourceValue();
			// Above 5, each full 10 gives one full barb and the units digit decides the half barb.
			// For example, 27 gives 2 full barbs and a remainder of 7, which draws a half barb. At
			// 5 or below the speed is rounded: 4.6 becomes 5, which draws a half barb, while 4.4
			// draws none.
			if(magnitude > 5) {
				fifties = (int)(magnitude / 10);
				fives = (int)magnitude % 10;
			} else {
				fives = Math.round(magnitude);
			}
		}

		if (magnitude > 0) {
			// Draw the wind barb's feathers.
			if (magnitude >= 50) {
				// At 50 or more the remainder is ignored and exactly one pennant line plus one
				// full barb is drawn.
				fifties = 1;
				fives = 0;

				drawLine(canvas, paint, scale,
						new Point(windPoint.x + shaftRadius + shaftRadius * 5, windPoint.y + shaftRadius * 2),
						new Point(windPoint.x + shaftRadius + shaftRadius * 3, windPoint.y),
						getColor(metar), true);
			}

			for (int i = 0; i < fifties; ++i) {
				// Each full barb runs from 4.0 radii along the shaft to 5.0 radii at two radii
				// below it, and each later one moves 0.9 radii toward the ring. At radius 8 the
				// first runs from x+40 to (x+48, y+16).
				drawLine(canvas, paint, scale,
						new Point((int)(windPoint.x + shaftRadius + shaftRadius * (4.0 - i * 0.9)), windPoint.y),
						new Point((int)(windPoint.x + shaftRadius + shaftRadius * (5.0 - i * 0.9)), windPoint.y + shaftRadius * 2),
						getColor(metar), true);
			}

			// A half barb is one radius tall and sits in the slot after the last full barb.
			if (fives >= 5) {
				// Without full barbs the half barb still goes to the second slot.
				if (fifties == 0) {
					// This only moves the half barb, because the full-barb loop has already run.
					fifties = 1;
				}
				drawLine(canvas, paint, scale,
						new Point((int)(windPoint.x + shaftRadius + shaftRadius * (4.0 - fifties * 0.9)), windPoint.y),
						new Point((int)(windPoint.x + shaftRadius + shaftRadius * (5.0 - fifties * 0.9 - 0.5)), windPoint.y + shaftRadius),
						getColor(metar), true);
			}

			// Draw the wind barb's shaft.
			drawLine(canvas, paint, scale,
					new Point(windPoint.x + shaftRadius, windPoint.y),
					new Point((int)(windPoint.x + shaftRadius + shaftRadius * 4.1), windPoint.y),
					getColor(metar), false);
		}

		// Canvas arcs are clockwise from 3 o'clock, and -90 is 12 o'clock. Without wind data the
		// start is -90. For wind 0, direction is -90 and the start is 0. Sectors are drawn after
		// the barb so they cover its inner end.
		drawSectors(canvas, paint, scale, windPoint, shaftRadius, (float)(-90 - direction), getSectorsAngle(metar), getColor(metar));

		// draw an inner ring in the flight category color
		paint.setStrokeWidth(3 * scale);
		// The rings go last so they outline the filled sector. drawSectors may have left the paint
		// as a black stroke.
		paint.setColor(getColor(metar));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(outsideRect.left, outsideRect.top, outsideRect.right, outsideRect.bottom), paint);

		// draw a black inner ring
		paint.setStrokeWidth(1 * scale);
		paint.setColor(Color.BLACK);
		canvas.drawOval(new RectF(outsideRect.left + 2 * scale, outsideRect.top + 2 * scale,
						outsideRect.right - 2 * scale, outsideRect.bottom - 2 * scale),
						paint);

		// draw the outer ring
		canvas.drawOval(new RectF(outsideRect.left - 1 * scale, outsideRect.top - 1 * scale,
						outsideRect.right + 1 * scale, outsideRect.bottom + 1 * scale),
						paint);
	}
	
	/**
	 * Draws sectors of a circle representing cloud cover information.
	 * @param c                  The canvas to draw on
	 * @param p                  The paint object to use
	 * @param startAngle         The starting angle for the arc that should be drawn
	 * @param sweepAngle         How far the arcs should sweep.
	 */
	protected static void drawSectors(Canvas c, Paint p, float scale, Point center, int radius, float startAngle, float sweepAngle, int color) {		
		// Leaves the shared paint's colour, style and width changed, so callers set them again
		// before drawing more.
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		
		RectF rect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		c.drawArc(rect, startAngle, sweepAngle, true, p);
        
		// Only partial wedges get a black outline. An empty wedge or a full circle relies on the
		// rings drawn afterwards.
		if (sweepAngle < 360.0f && sweepAngle != 0.0f) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(scale);
			p.setColor(Color.BLACK);
			c.drawArc(rect, startAngle, sweepAngle, true, p);
		}
	}
	
	/**
	 * Draw a line of a wind barb with a black outline.
	 * @param canvas 					Canvas to draw on
	 * @param paint					Paint object to use
	 * @param scale						Scale
	 * @param lineStartPoint			Starting point of the line
	 * @param lineEndPoint				Ending point of the line
	 * @param color						Color that the barb should draw in.
	 * @param drawShortLine				Whether the colored line stops short of the end point
	 */
	protected static void drawLine(Canvas canvas, Paint paint,  float scale, Point lineStartPoint, Point lineEndPoint, int color, Boolean drawShortLine) {
		// Offset by which the colored line is shortened at its end.
		Point offset = new Point(lineEndPoint.x - lineStartPoint.x, lineEndPoint.y - lineStartPoint.y);

		// The length of the line in pixels
		float len = (float)Math.sqrt((offset.x * offset.x) + (offset.y * offset.y));

		// Turns the offset into a unit vector scaled to `scale` pixels and truncated to int. For
		// example, (30,40) with scale 2 gives (1,1). A zero-length line yields NaN, which casts to
		// 0.
		offset.x = (int)(offset.x * scale / len);
		offset.y = (int)(offset.y * scale / len);

		// Draw the line itself.
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(4 * scale);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, paint);

		paint.setColor(color);
		paint.setStrokeWidth(2 * scale);

		if (drawShortLine) {
			canvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x - offset.x, lineEndPoint.y - offset.y, paint);
		} else {
			canvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, paint);
		}
	}

	/**
	 * Get the proper angle for cloud cover drawing.
	 * @param condition					Current conditions (raw METAR is used to get flight conditions)
	 * @return							The angle that the clouds drawing should go to.
	 */
	protected static float getSectorsAngle(Condition condition) {
		// The initial value is always overwritten. Cloud cover, when present, takes precedence
		// over the flight category.
		float angle = 90;

		if (condition.getCloudCover() != null) {
			// Cloud cover percentage.
			double p = condition.getCloudCover().getSourceValue();

			// Below 25% cover: no sector.
			if (p < 25.0) {
				angle = 0.0f;
			} else if (p < 50.0) {
				// 25-50% cover.
				angle = 90.0f;
			} else if (p < 75.0) {
				// 50-75% cover.
				angle = 180.0f;
			} else if (p < 100.0) {
				// 75-100% cover.
				angle = 270.0f;
			} else {
				// Full circle for cloud cover.
				angle = 360.0f;
			}
		} else if (condition.getRawMetar() != null && condition.getVisibility() != null) {
			// Angle is 90 degrees for VFR.
			// Angle is 180 degrees for MVFR.
			// Angle is 270 degrees for IFR.
			// Angle is 360 degrees for LIFR.
			double miles = condition.getVisibility().getSourceValue() * 0.000621371204033494;

			// The factor converts meters to statute miles, so 8047 m is about 5.0 mi.
			switch (VelocityWeatherAPI.getFlightCategory(condition.getRawMetar(), miles)) {
			case LIFR:
				angle = 360.0f;
				break;
			case IFR:
				angle = 270.0f;
				break;
			case MVFR:
				angle = 180.0f;
				break;
			case VFR:
				angle = 90.0f;
				break;
			default:
				angle = 360.0f;
				break;
			}
		} else {
			// Angle is 360 for unknown flight category.
			angle = 360.0f;
		}

		return angle;
	}
	
	/**
	 * Returns the ARGB color for the given METAR, based on flight conditions.
	 * @param condition  			 Current conditions (raw METAR is used to get flight conditions)
	 * @return           			 The alpha-red-green-blue color to use
	 */
	protected static int getColor(Condition condition) {
		// White when there is no raw METAR or no visibility.
		int color = Color.WHITE;

		if (condition.getRawMetar() != null && condition.getVisibility() != null) {
			// Same meters-to-miles conversion as getSectorsAngle, so the colour and the sector
			// agree on category.
			double miles = condition.getVisibility().getSourceValue() * 0.000621371204033494;

			switch (VelocityWeatherAPI.getFlightCategory(condition.getRawMetar(), miles)) {
			case LIFR:
				// Purple for LIFR.
				color = Color.parseColor("#FF750075");
				break;
			case IFR:
				// Red for IFR.
				color = Color.RED;
				break;
			case MVFR:
				// Blue for MVFR.
				color = Color.BLUE;
				break;
			case VFR:
				// White for VFR.
				color = Color.WHITE;
				break;
			default:
				// White for unknown flight categories.
				color = Color.WHITE;
				break;
			}
		}

		return color;
	}
}
