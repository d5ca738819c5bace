/*
 * Redraws every TAF model of a TAFsLayer on each frame. For each model that has a coordinate, it
 * projects the station to a screen point and rotates the canvas about that point by the wind
 * direction minus 90. It then draws a newly built sectors bitmap, restores the canvas, and draws
 * the identifier without rotation.
 */
package com.bradanor.velocityweather.Map.TAFs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class TAFsAnimationView extends AnimationView {

  private List<TAFModel> models = new ArrayList<>();
  private Projection projection;

  public TAFsAnimationView(Context context, Layer layer, Projection projection) {
    super(context, layer);
    this.projection = projection;
    // The layer must be a TAFsLayer, or this cast throws.
    models = ((TAFsLayer)layer).getTAFModels();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (TAFModel model : models) {

      if (model.taf.getCoordinate() != null) {
        Point centerPoint = projection.toScreenLocation(model.taf.getCoordinate());

        float rotationDegrees = 0;

        if (model.forecast.getWindDirection()!= null) {
          rotationDegrees = (float)(model.forecast.getWindDirection().getSourceValue() - 90);
        }

        canvas.save();

        canvas.rotate(rotationDegrees, centerPoint.x, centerPoint.y);

        // Get new bitmap
        Bitmap sectorsBitmap = model.getSectorsBitmap(model.width, model.height);

        // With the unwidened 75 px size, the bitmap's circle centre at (25, 25) lands near (x +
        // 13.75, y + 0.25).
        canvas.drawBitmap(sectorsBitmap, centerPoint.x - model.width * 0.15f, centerPoint.y - model.height * 0.33f, null);
        // A new bitmap is built and recycled for each model on each draw.
        sectorsBitmap.recycle();

        canvas.restore();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(model.height * 0.45f);

        int cSize = model.height;
        int margin = cSize;

        // Draw the airport identifier
        if (model.taf.getIdentifier() != null) {
          float textWidth = paint.measureText(model.taf.getIdentifier());
          int textImageSize = (int)(textWidth * 2 + margin);

          // The x offset works out to about half a height right of the point. The baseline uses
          // integer halving: at height 75 it sits 48.75 - 37 = 11.75 below the point.
          canvas.drawText(model.taf.getIdentifier(), centerPoint.x + (textImageSize / 2) - textWidth, centerPoint.y + cSize * 0.65f - cSize / 2, paint);
        }
      }
    }
  }
}
