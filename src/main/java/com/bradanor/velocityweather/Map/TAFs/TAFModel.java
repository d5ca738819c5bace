/*
 * Renders a TAF station symbol into bitmaps. The symbol is a ring coloured by flight category, a
 * pie sector showing the first layer's sky cover, and a wind staff with barbs; a separate bitmap
 * holds the station identifier. getSectorsBitmap draws everything in an unrotated frame in which
 * the staff points right. getMainBitmap wraps that bitmap, while the animation view rotates it
 * itself. getColor and getAngle choose the colour and the sweep, and drawWindArrow draws each
 * bordered line.
 */
package com.bradanor.velocityweather.Map.TAFs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Core.TAFForecast;
import com.bradanor.velocityweather.Core.TAFSkyCondition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class TAFModel {

  protected TAF taf;
  protected TAFForecast forecast;
  protected int width;
  protected int height;
  private float scale;

  public TAFModel(TAF taf, float scale) {

    super();

    this.taf = taf;
    // Only the first forecast is ever used, and an empty forecasts list makes get(0) throw.
    this.forecast = taf.getForecasts().get(0);
    this.scale = scale;
    this.height = (int)(30 * scale);
    this.width = (int)(30 * scale);
  }

  public final Bitmap getMainBitmap() {

    Bitmap bitmap = null;

    if (forecast != null && forecast.getWindDirection() != null && forecast.getWindSpeed() != null) {

      // Widen to leave room for the wind barbs
      width *= 2.3;

      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      final Canvas cv = new Canvas(bitmap);

      Bitmap sectorsBitmap = this.getSectorsBitmap(width, height);
      cv.drawBitmap(sectorsBitmap, 0, 0, null);
      sectorsBitmap.recycle();
    }

    return bitmap;
  }

  public final BitmapDescriptor getMainBitmapDescriptor() {

    BitmapDescriptor bitmapDescriptor = null;

    Bitmap bitmap = getMainBitmap();

    if (bitmap != null) {
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
      bitmap.recycle();
    }

    return bitmapDescriptor;
  }

  public final Bitmap getTextBitmap() {

    Bitmap bitmap = null;

    int cSize = height;
    int margin = cSize;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(cSize * 0.45f);

    // Draw the airport identifier
    if (taf.getIdentifier() != null) {
      float textWidth = paint.measureText(taf.getIdentifier());
      // The image is twice the text width plus one height of margin, and the text sits flush
      // against its right edge. For example, 60 px of text at height 75 gives a 195 px image with
      // the text starting at x 135.
      int textImageSize = (int)(textWidth * 2 + margin);
      bitmap = Bitmap.createBitmap(textImageSize, cSize, Bitmap.Config.ARGB_8888);
      new Canvas(bitmap).drawText(taf.getIdentifier(), textImageSize - textWidth, cSize * 0.65f, paint);
    }

    return bitmap;
  }

  public final BitmapDescriptor getTextBitmapDescriptor() {

    BitmapDescriptor bitmapDescriptor = null;

    Bitmap bitmap = getTextBitmap();

    if (bitmap != null) {
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
      bitmap.recycle();
    }

    return bitmapDescriptor;
  }

  protected final Bitmap getSectorsBitmap(int width, int height) {

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    final Canvas cv = new Canvas(bitmap);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // sectorWidth is the circle's radius. For example, at scale 2.5 the height of 75 gives 25 - 5
    // = 20, a centre of (25, 25) and an outsideRect from 5 to 45.
    int sectorWidth = (height / 3) - (int)(scale * 2);

    Point center = new Point((int)(scale * 2) + sectorWidth, (int)(scale * 2) + sectorWidth);

    Rect outsideRect = new Rect(center.x - sectorWidth,
        center.y - sectorWidth,
        center.x + sectorWidth,
        center.y + sectorWidth);

    double angle = 0;
    long fifties = 0;
    long tens = 0;

    double windSpeed = 0;

    if (forecast.getWindDirection() != null && forecast.getWindSpeed() != null) {

      angle = forecast.getWindDirection().getSourceValue() - 90;
      windSpeed = forecast.getWindSpeed().getSourceValue();

      if (windSpeed > 5) {

        // Above 5, fifties holds the whole tens and tens holds the units: 23 gives 2 and 3, and 17
        // gives 1 and 7. At 5 or below only a rounded value goes into tens, so 4.6 becomes 5.
        fifties = (int)(windSpeed / 10);
        tens = (int)windSpeed % 10;
      }
      else {
        tens = Math.round(windSpeed);
      }
    }

    if (windSpeed > 0) {

      // At 50 or more both counts are replaced: the loop draws one full barb, this call adds
      // another, and there is no half barb.
      if (windSpeed >= 50) {

        fifties = 1;   //wind speed is 50 or more, so an extra arrow is needed
        tens = 0;
        drawWindArrow(cv, paint, scale,
            new Point(center.x + sectorWidth + (sectorWidth * 5), 
                center.y + (sectorWidth * 2)),
                new Point(center.x + sectorWidth + (sectorWidth * 3), 
                    center.y), getColor(), true);       
      }

      for (int i = 0; i < fifties; i++) {

        // Each full barb starts on the staff 0.9*sectorWidth closer to the circle than the one
        // before, and slants down to 2*sectorWidth below the staff.
        drawWindArrow(cv, paint, scale,
            new Point((int)(center.x + sectorWidth + (sectorWidth * (4 - (i * .9)))), 
                center.y),
                new Point((int)(center.x + sectorWidth + (sectorWidth * (5 - (i * .9)))), 
                    center.y + (sectorWidth * 2)), getColor(), true);          
      }

      // A units digit of 5 or more adds a half-length barb after the full barbs. When there are no
      // full barbs, fifties is raised to 1, so the half barb sits one slot in from the end of the
      // staff.
      if (tens >= 5) {

        if (fifties == 0){
          fifties = 1;
        }

        drawWindArrow(cv, paint, scale,
            new Point((int)(center.x + sectorWidth + (sectorWidth * (4 - (fifties * .9)))), 
                center.y),
                new Point((int)(center.x + sectorWidth + ((5 - (fifties * .9) - .5) * sectorWidth)), 
                    center.y + (sectorWidth)), getColor(), true);          
      }

      //Line from the center
      drawWindArrow(cv, paint, scale,
          new Point(center.x + sectorWidth, center.y),
          new Point((int)(center.x + sectorWidth + (sectorWidth * 4.1)), center.y), getColor(), false);      
    }

    // angle is the wind direction minus 90, so the arc starts at minus the wind direction. Once
    // the animation view rotates the canvas by the wind direction minus 90, the start lands at
    // -90, the top of the circle, and the sector fills clockwise from there.
    float startAngle = (float)(-90 - angle);
    float sweepAngle = this.getAngle();    

    // The style must be set back to FILL because drawWindArrow leaves the shared paint in STROKE.
    paint.setColor(this.getColor());
    paint.setStyle(Paint.Style.FILL);

    RectF ovl = new RectF(center.x - sectorWidth, center.y - sectorWidth, center.x + sectorWidth, center.y + sectorWidth);

    cv.drawArc(ovl, startAngle, sweepAngle, true, paint);

    // The black edge of the pie is drawn only for a partial sector, never for a sweep of 0 or 360.
    if (sweepAngle < 360 && sweepAngle != 0) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(scale);
      paint.setColor(Color.BLACK);

      cv.drawArc(ovl, startAngle, sweepAngle, true, paint);
    }

    // Draw ellipse outline

    paint.setStrokeWidth(scale * 3);
    paint.setColor(this.getColor());
    paint.setStyle(Paint.Style.STROKE);

    RectF oval = new RectF(outsideRect.left,outsideRect.top,outsideRect.right,outsideRect.bottom);      
    cv.drawOval(oval, paint);

    // Render shadow

    paint.setStrokeWidth(scale);

    paint.setColor(Color.BLACK);

    // Two thin black ovals, one 2*scale inside outsideRect and one scale outside it, frame the
    // 3*scale coloured ring.
    oval = new RectF(outsideRect.left + (scale * 2),
        outsideRect.top + (scale * 2),
        outsideRect.right - (scale * 2), 
        outsideRect.bottom - (scale * 2));
    cv.drawOval(oval, paint);

    oval = new RectF(outsideRect.left - scale,
        outsideRect.top - scale,
        outsideRect.right + scale, 
        outsideRect.bottom + scale);
    cv.drawOval(oval, paint);

    return bitmap;
  }

  private static void drawWindArrow(Canvas cv, Paint paint, float scale, Point point1, Point point2, int color, Boolean fill) {

    float staffLength = scale;

    // delta is scaled to a length of scale along the line, with integer truncation; for example, a
    // 100 px horizontal line at scale 2 gives (2, 0).
    Point delta = new Point(point2.x - point1.x, point2.y - point1.y);
    float lineLength = (float)Math.sqrt(delta.x*delta.x + delta.y*delta.y);
    delta.x = (int)(delta.x * staffLength / lineLength);
    delta.y = (int)(delta.y * staffLength / lineLength);

    // Render a border
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(4 * scale);
    paint.setStyle(Paint.Style.STROKE);
    cv.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

    // Render the lines        
    paint.setColor(color);

    paint.setStrokeWidth(2 * scale);            

    if (fill) {
      // A filled barb stops its coloured line delta short of point2, so the black 4*scale border
      // shows as a dark tip. The staff is drawn in colour all the way to its end.
      cv.drawLine(point1.x, point1.y, point2.x - delta.x, point2.y - delta.y, paint);        
    }
    else {
      cv.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
    }
  }

  public final int getAngle() {

    // The sweep stays at 360 when there is no first sky condition or sky cover, and for any cover
    // not listed in the switch.
    int angle = 360;

    if (forecast != null &&
        !forecast.getSkyConditions().isEmpty() &&
        forecast.getSkyConditions().get(0) != null &&
        forecast.getSkyConditions().get(0).getSkyCover() != null) {

      switch (forecast.getSkyConditions().get(0).getSkyCover())
      {
      case SKC:
      case CLR:
      case NSC:
      case OVX:
        angle = 0;
        break;
      case FEW:
        angle = 90;
        break;
      case SCT:
        angle = 180;
        break;
      case BKN:
        angle = 270;
        break;
      case OVC:
        angle = 360;
        break;
      }
    }

    return angle;
  }

  public final Integer getColor() {

    // White is used when the raw text or the visibility is missing.
    int color = Color.WHITE;

    if (taf.getRawText() != null && forecast.getVisibility() != null) {

      // convert from meters to miles
      double visibility = forecast.getVisibility().getSourceValue() * 0.000621371204033494;
      // The category is worked out from the raw TAF text and the visibility in miles; for example,
      // 8000 m becomes about 4.97 miles.
      Condition.FlightCategory category = VelocityWeatherAPI.getFlightCategory(taf.getRawText(), visibility);
      
      switch (category) {
        case VFR:
         color = Color.WHITE;
         break;
        case MVFR:
          color = Color.BLUE;
          break;
        case IFR:
          color = Color.RED;
          break;
        case LIFR:
          color = Color.parseColor("#FF750075");
          break;
          default:
            color = Color.WHITE;
      }
    }

    return color;
  }
}
