/*
 * Draws a name box for each radar station, with the colour chosen by the layer's selected station
 * and its state. Layer values are copied at construction, but positions are projected on every
 * draw with the stored projection. If the layer was not visible, no boxes are drawn.
 */
package com.bradanor.velocityweather.Map.Nexrad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

public final class NexradAnimationView extends AnimationView {
    private List<Station> stations;
    private NexradLayer.SelectedMarker selectedMarker;

    private Projection projection;
    private int imageHeight;
    private boolean visible;

    public NexradAnimationView(Context context, NexradLayer layer, Projection projection) {
        super(context, layer);

        this.stations = layer.getStations();
        this.selectedMarker = layer.getSelectedStation();
        this.projection = projection;
        this.imageHeight = layer.getImageHeight();
        this.visible = layer.isVisible();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.visible) {
            for (Station station : this.stations) {

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(this.imageHeight * 0.8f);

                // The box is 20% wider than the name, imageHeight tall, and centred on the station
                // with its bottom at the station point. With imageHeight 40 and a 100-pixel name,
                // a station at (300, 500) gets a box from (240, 460) to (360, 500).
                int width = (int) (paint.measureText(station.getName()) * 1.2f);

                Point screenPoint = this.projection.toScreenLocation(station.getCoordinate());

                RectF background = new RectF(screenPoint.x - (width / 2),
                                             screenPoint.y - this.imageHeight,
                                             screenPoint.x + (width / 2),
                                             screenPoint.y);

                // The selected station is blue in the SELECTED state and red in any other state,
                // and all other stations are black.
                if (this.selectedMarker != null && station.equals(selectedMarker.station)) {
                    if (this.selectedMarker.getState() == NexradLayer.NexradState.SELECTED) {
                        paint.setColor(Color.rgb(45, 113, 173));
                    } else {
                        paint.setColor(Color.RED);
                    }
                } else {
                    paint.setColor(Color.BLACK);
                }

                canvas.drawRect(background, paint);

                paint.setColor(Color.WHITE);
                // The name starts a tenth of the box width inside the left edge, with its baseline
                // a fifth of imageHeight above the bottom, which is (252, 492) in the example.
                canvas.drawText(station.getName(),
                                screenPoint.x - (width / 2) + (width * 0.1f),
                                screenPoint.y - (this.imageHeight * 0.2f), paint);
            }
        }
    }
}
