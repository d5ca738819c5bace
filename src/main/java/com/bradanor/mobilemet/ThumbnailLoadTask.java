/*
 * Decodes a photo twice on a background thread, first reading only its bounds and then decoding at
 * a power-of-two sample size that brings the longer side to at most 1024 pixels. On the main
 * thread it shows the result and clears the activity's loading indicators.
 */
package com.bradanor.mobilemet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * Decodes the chosen photo at a reduced size for the preview, off the main thread.
 */
final class ThumbnailLoadTask extends AsyncTask<Uri, Void, Bitmap> {
	/** Longest side of the preview, in pixels. */
	private static final int MAX_SIDE = 1024;

	final UserContentSubmissionActivity activity;

	ThumbnailLoadTask(UserContentSubmissionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Bitmap doInBackground(Uri... uris) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Decoding only the bounds reads the image size without allocating any pixels.
			bounds.inJustDecodeBounds = true;
			UserContentSubmissionActivity.decodeBitmap(activity.getContentResolver(), uris[0], bounds);
			int sample = 1;
			// The sample doubles until the longer side fits. For a 4000 px side, 4000 and 2000 are
			// over 1024 and 1000 fits, so the sample is 4.
			while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE)
				sample *= 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return UserContentSubmissionActivity.decodeBitmap(activity.getContentResolver(), uris[0], options);
		} catch (IOException e) {
			Log.e("WeatherApp:UGC", "Can't read the photo", e);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		// If the activity was destroyed, its views are left untouched and loading stays set.
		if (activity.destroyed)
			return;
		if (bitmap != null)
			activity.previewImage.setImageBitmap(bitmap);
		// The indicators clear even when decoding failed, and a null bitmap leaves the previous
		// preview in place.
		activity.loading = false;
		activity.progressIndicator.setVisibility(View.INVISIBLE);
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
