/*
 * Draws a single image of temporary flight restrictions over the visible map area, plus an
 * optional location pin. The constructor takes the pin's screen position and the visible WMS
 * rectangle from the projection, then fetches the image on a background thread. The bytes are
 * decoded through a Handler and the view is invalidated on the UI thread, so onDraw shows nothing
 * until the fetch finishes. Opacity follows the layer through a listener, which onDestroy removes
 * while also recycling both bitmaps.
 */
package com.bradanor.velocityweather.Map.TFRs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;

import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer.ChangeLayerOpacityListener;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.MapHelper.WMSMapRect;
import com.google.android.gms.maps.Projection;

public final class TFRsAnimationView extends AnimationView {

	Bitmap animationBitmap;
	int memoryClass = 0;
	WMSMapRect wmsMapRect;
	private Bitmap pinBitmap;
	private Point pinPosition;
	private boolean pinVisible;
	private String validTime;

	public TFRsAnimationView(Context context, final TFRsLayer layer, final Projection projection) {
		// Always init the parent!!!
		super(context, layer);

		pinVisible = layer.isPinVisible();
		if (pinVisible) {
			// Computed once, from the projection given to the constructor; nothing else in this
			// class updates it.
			pinPosition = projection.toScreenLocation(layer.getPosition());

			pinBitmap = TFRsResources.getBitmap(context);

			// configure pin position around the location
			pinPosition.x -= pinBitmap.getWidth() / 2;
			pinPosition.y -= pinBitmap.getHeight();
		}

		// View.setAlpha exists only from API 11, so older devices keep full opacity here and in
		// the listener below.
		if (Build.VERSION.SDK_INT > 10)
			setAlpha(layer.getOpacity());

		// keep update opacity of the layer
		layer.setChangeLayerOpacityListener(new ChangeLayerOpacityListener() {
			@Override
			public void onChangeOpacity(float opacity) {
				if (Build.VERSION.SDK_INT > 10)
					setAlpha(opacity);
			}
		});

		// The same rectangle sets both the area and pixel size asked of the server and the frame
		// the bitmap is stretched into in onDraw.
		wmsMapRect = MapHelper.getVisibleWMSMapRect(layer.getMapView(), projection);
		validTime = layer.getValidTime();

		// available memory to VM (in MB)
		ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
		memoryClass = activityManager.getMemoryClass();

		// Created on the constructing thread, so work posted to it runs on that thread's looper
		// rather than on the worker.
		final Handler handler = new Handler();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				final RequestGraphicalProduct getProduct = new RequestGraphicalProduct("tfr",
						"Standard-Mercator");

				// Blocks on this worker thread; a null result leaves the view without an image.
				final byte[] bs = getProduct.requestProduct(wmsMapRect.ne, wmsMapRect.sw, wmsMapRect.frame.width(),
						wmsMapRect.frame.height(), layer.getValidTime());

				if (bs != null) {

					BitmapFactory.Options options = new BitmapFactory.Options();

					// decrease bitmap size
					if (memoryClass < 64)
						options.inSampleSize = 2;

					handler.post(new Runnable() {
						@Override
						public void run() {
							// The bitmap is assigned before invalidate is scheduled so the next
							// onDraw sees it; the cast of getContext() requires the view to live
							// in an Activity.
							animationBitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);

							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									invalidate();
								}
							});
						}
					});
				}

			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		if(pinBitmap != null)
			pinBitmap.recycle();

		if(animationBitmap != null)
			animationBitmap.recycle();

		((TFRsLayer)layer).setChangeLayerOpacityListener(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The isRecycled checks keep a draw arriving after onDestroy from using freed bitmaps; a
		// null source rect scales the whole image into wmsMapRect.frame.
		if(animationBitmap != null && !animationBitmap.isRecycled())
			canvas.drawBitmap(animationBitmap, null, wmsMapRect.frame, null);

		if(pinVisible && pinBitmap != null && !pinBitmap.isRecycled())
			canvas.drawBitmap(pinBitmap, pinPosition.x, pinPosition.y, null);
	}
}
