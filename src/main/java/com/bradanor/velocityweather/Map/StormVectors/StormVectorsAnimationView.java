/*
 * Draws storm-vector sprites on a view over the map. The sprites are built once, in the
 * constructor, from the layer's vectors and the given projection. Only vectors whose bounds
 * transectionRectangles matches against the visible region are kept. onDraw then paints each
 * sprite's path and its boxed marker.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class StormVectorsAnimationView extends AnimationView {

  private List<StormVectorSprite> stormVectorSprites = new ArrayList<>();

  public StormVectorsAnimationView(Context context, StormVectorsLayer layer, Projection projection) {
    super(context, layer);

    // Both sizes are 10 at scale 1, truncated to an int; for example, scale 2.5 gives 25.
    int arrowLength = (int)(10 * getScale());
    int arrowWidth = (int)(10 * getScale());

    VisibleRegion region = projection.getVisibleRegion();

    for (StormVector stormVector : layer.getStormVectors()) {

      if (transectionRectangles(region, stormVector.getBounds())) {
        stormVectorSprites.add(new StormVectorSprite(projection, getScale(), stormVector, arrowWidth, arrowLength));
      }
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (StormVectorSprite sprite : this.stormVectorSprites) {

      canvas.drawPath(sprite.path, sprite.pathPaint);

      // The same paint is used for fill and stroke, so style and colour are reset for every
      // sprite. The white fill is drawn first, then the coloured 2*scale border over it.
      sprite.paint.setStyle(Paint.Style.FILL);
      sprite.paint.setColor(Color.WHITE);    
      canvas.drawRect(sprite.bounds, sprite.paint);

      sprite.paint.setColor(sprite.color);      
      sprite.paint.setStyle(Paint.Style.STROKE);
      sprite.paint.setStrokeWidth(2 * getScale());

      canvas.drawRect(sprite.bounds, sprite.paint);
    }
  }
}
