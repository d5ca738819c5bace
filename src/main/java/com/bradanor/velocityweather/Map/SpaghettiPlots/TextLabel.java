/*
 * Holds a label's string, its screen position and the paint to draw it with; the position is
 * worked out once from the projection at construction and does not follow later camera changes.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * A track's name, centred just above its last point.
 */
final class TextLabel {

    public final String text;
    public final Point position;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextLabel(Projection projection, LatLng coordinate, String text, float textSize, int color) {
        // Null text becomes an empty string, so text is never null.
        this.text = text == null ? "" : text;
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        position = projection.toScreenLocation(coordinate);
        // Screen y grows downward, so subtracting half the text size lifts the label: a text size
        // of 24 moves it up 12 px, and the cast truncates, so 15 gives 7.
        position.y -= (int) (textSize * 0.5f);
    }
}
