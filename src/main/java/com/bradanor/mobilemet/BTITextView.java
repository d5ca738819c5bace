/*
 * A TextView that paints a filled rounded rectangle behind its text, in the color given to
 * setColor. draw fills the full view bounds with a 5-pixel corner radius before the normal
 * TextView drawing, so the text lands on top.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class BTITextView extends TextView {
	final RectF bounds = new RectF();
	final Paint paint = new Paint();

	public BTITextView(Context context) {
		super(context);
	}
	
	public BTITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BTITextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = width;
		bounds.bottom = height;

		canvas.drawRoundRect(bounds, 5, 5, paint);
		super.draw(canvas);
	}

	public void setColor(int color) {
		paint.setColor(color);
		// invalidate forces a redraw so the new background color shows.
		invalidate();
	}
}
