package com.bradanor.mobilemet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that scales its bitmap to fill the view, preserving the aspect ratio and cropping the overflow
 */
public class ImageZoomCrop extends ImageView {

	final Rect		srcRect = new Rect();
	final RectF		dstRect = new RectF();

	public ImageZoomCrop(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// The drawable must be a BitmapDrawable.
		BitmapDrawable drawable = (BitmapDrawable)getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		float windowWidth = getWidth();
		float windowHeight = getHeight();

		srcRect.set(0, 0, bitmapWidth, bitmapHeight);

		// Test which dimension must be stretched to preserve the aspect ratio

		float         h = bitmapHeight;
		float         w = bitmapWidth;

		float W = windowWidth;
		float H = windowHeight;

		// finalH is the bitmap height scaled to the view width, and finalW is the bitmap width
		// scaled to the view height.
		float finalH = h * (W / w);
		float finalW = w * (H / h);
		
		float offset = (finalW - W) / 2;

		// A non-negative offset means the width overflows, so an equal amount is cropped on each
		// side. Example: a 200x100 bitmap in a 100x100 view gives finalW 200 and offset 50, so the
		// destination is -50..150 and the middle half shows.
		if(offset >= 0) {		// Set X offset
			dstRect.set(-offset, 0, W+offset, H);
		} else {				// Set Y offset
			// Otherwise the height overflows and is cropped equally at top and bottom.
			offset = (finalH - H) / 2;
			dstRect.set(0, -offset, W, offset+H);
		}

		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}
}
