/*
 * Draws its image through a bitmap shader inside a rectangle with rounded corners, optionally
 * rounding only the top or only the bottom edge. The constructor reads the corner flags and a
 * radius from XML attributes, with a density-scaled default. Any change of image drops the cached
 * shader, and onDraw rebuilds it lazily from the current drawable before painting. Square corners
 * are produced by painting a plain rectangle strip over the rounded ones on the edge that should
 * stay square.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvira.wx.R;

public class RoundedImageView extends ImageView {
	protected boolean topCorners = false;
	protected boolean bottomCorners = false;
	/**
	 * Corner radius in pixels; either density-scaled or taken from the radius attribute.
	 */
	protected float radius;

	/**
	 * Cached shader over the current bitmap; null means it must be rebuilt before the next draw.
	 */
	BitmapShader imageShader = null;
	final RectF cornerRect = new RectF();
	final int[] gradientColors = { Color.argb(200, 0, 0, 0), Color.argb(50,  0, 0, 0) };

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		float scale = context.getResources().getDisplayMetrics().density;
		// For example, on a screen with density 2.0 the default radius is 20 pixels.
		radius = 10*scale;

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);

		// Only attributes actually present in XML are visited, so any flag not set there keeps its
		// field default.
		final int NUM = array.getIndexCount();
		for (int i = 0; i < NUM; i++) {
			switch (array.getIndex(i)) {
			case R.styleable.RoundedImageView_topCorners:
				topCorners = array.getBoolean(i, true);
				break;

			case R.styleable.RoundedImageView_bottomCorners:
				bottomCorners = array.getBoolean(i, false);
				break;

			case R.styleable.RoundedImageView_radius:
				// getDimension converts the attribute's unit to pixels.
				radius = array.getDimension(i, 10);
				break;
			}
		}
		array.recycle();

		// Builds the shader once from any drawable set in XML; it stays null if there is no bitmap
		// yet.
		updateShaderFromBitmap();
	}

	public void updateShaderFromBitmap() {
		// The cast assumes the drawable is a BitmapDrawable.
		BitmapDrawable btm_drawable = (BitmapDrawable) getDrawable();
        if (btm_drawable != null && btm_drawable.getBitmap() != null) {
        	imageShader = new BitmapShader(btm_drawable.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The image matrix is applied so the shader's bitmap is scaled and positioned like the
			// normal ImageView drawing.
			imageShader.setLocalMatrix(getImageMatrix());
        }
        else {
        	imageShader = null;
        }
	}

	@Override
	public void setImageDrawable (Drawable drawable) {
	    super.setImageDrawable(drawable);
	    // Each image setter drops the shader so the next onDraw builds one from the new bitmap
	    // instead of painting the old one.
	    imageShader = null;
	}

	@Override
	public void setImageBitmap (Bitmap bm) {
	    super.setImageBitmap(bm);
	    imageShader = null;
	}
	@Override
	public void setImageResource (int resId) {
	    super.setImageResource(resId);
	    imageShader = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint;

		// Lazy rebuild; if there is still no bitmap the shader stays null and nothing is drawn at
		// all.
		if (imageShader == null)
			updateShaderFromBitmap();

		if (imageShader != null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(imageShader);

			// Both flags set: all four corners rounded over the whole canvas.
			if (topCorners && bottomCorners) {
				cornerRect.left		= 0;
				cornerRect.top		= 0;
				cornerRect.right	= canvas.getWidth();
				cornerRect.bottom	= canvas.getHeight();
				canvas.drawRoundRect(cornerRect, radius, radius, paint);
			}
			else if (topCorners) {
				// Top corners only: round the whole area first, then fill a strip of height radius
				// along the bottom edge to square off the bottom corners.
				cornerRect.left		= 0;
				cornerRect.top		= 0;
				cornerRect.right	= canvas.getWidth();
				cornerRect.bottom	= canvas.getHeight();
				canvas.drawRoundRect(cornerRect, radius, radius, paint);
				cornerRect.left		= 0;
				cornerRect.top		= canvas.getHeight()-radius;
				cornerRect.right	= canvas.getWidth();
				cornerRect.bottom	= canvas.getHeight();
				canvas.drawRect(cornerRect, paint);
			}
			else {
				// Every other case rounds the whole area and then squares the top corners with a
				// strip of height radius along the top edge, leaving the bottom ones rounded.
				cornerRect.left		= 0;
				cornerRect.top		= 0;
				cornerRect.right	= canvas.getWidth();
				cornerRect.bottom	= canvas.getHeight();
				canvas.drawRoundRect(cornerRect, radius, radius, paint);
				cornerRect.left		= 0;
				cornerRect.top		= 0;
				cornerRect.right	= canvas.getWidth();
				cornerRect.bottom	= radius;
				canvas.drawRect(cornerRect, paint);
			}
		}
	}
}
