/*
 * Stand-in for ImageLoader (com.xtremelabs.imageutils), an image-loading library that no registry
 * here serves. Only the members the app calls. It loads an image from an http(s) URL, a file path
 * or file: URI, or a content: / android.resource: URI into an ImageView on background threads:
 * the placeholder shows at once, then the image, scaled down to the view's size as the options'
 * scaling preference says, or the options' error image. Results are posted on the main thread and
 * dropped if the view was given another image since, or the loader was destroyed. Decoded images
 * are kept in a small memory cache shared by all loaders.
 */
package com.xtremelabs.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT_MS = 15000;
	private static final int MAX_BYTES = 16 * 1024 * 1024;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static class Options {
		public enum ScalingPreference {
			/** The smallest power-of-two reduction that still covers the view; full size if the view has no size yet. */
			LARGER_THAN_VIEW_OR_FULL_SIZE
		}

		/** Shown while the image loads; null leaves the view empty. */
		public Integer placeholderImageResourceId = null;
		/** Shown when the image cannot be had; null leaves the placeholder. */
		public Integer unsuccessfulLoadResourceId = null;
		/** Null loads the image at full size. */
		public ScalingPreference scalingPreference = ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE;
	}

	private static final class Request {
		final String uri;
		final String key;
		final Options options;
		Future<?> future;

		Request(String uri, String key, Options options) {
			this.uri = uri;
			this.key = key;
			this.options = options;
		}
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The latest request of each view; touched on the main thread only. */
	private final Map<ImageView, Request> requests = new WeakHashMap<>();
	private Options defaultOptions = new Options();
	private volatile boolean destroyed = false;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/** A loader for the views of an attached support fragment; destroy it when its views go. */
	public static ImageLoader buildImageLoaderForSupportFragment(Fragment fragment) {
		if (fragment.getActivity() == null) {
			throw new IllegalStateException("The fragment is not attached to an activity");
		}
		return new ImageLoader(fragment.getActivity());
	}

	public void setDefaultOptions(Options options) {
		defaultOptions = (options != null) ? options : new Options();
	}

	public void loadImage(ImageView view, String uri) {
		loadImage(view, uri, null);
	}

	public void loadImage(ImageView view, String uri, Options options) {
		if (destroyed) {
			throw new IllegalStateException("This ImageLoader was destroyed");
		}
		final Options o = (options != null) ? options : defaultOptions;
		Request previous = requests.remove(view);
		if (previous != null && previous.future != null) {
			previous.future.cancel(true);
		}
		if (uri == null || uri.isEmpty()) {
			showError(view, o);
			return;
		}
		final int width = size(view.getWidth(), view.getLayoutParams(), true);
		final int height = size(view.getHeight(), view.getLayoutParams(), false);
		final String key = uri + "@" + width + "x" + height + ":" + o.scalingPreference;
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (o.placeholderImageResourceId != null) {
			view.setImageResource(o.placeholderImageResourceId);
		} else {
			view.setImageDrawable(null);
		}
		final Request request = new Request(uri, key, o);
		requests.put(view, request);
		request.future = EXECUTOR.submit(() -> {
			Bitmap bitmap = null;
			try {
				bitmap = decode(read(request.uri), width, height, request.options.scalingPreference);
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "Cannot load " + request.uri + ": " + e);
			}
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			final Bitmap result = bitmap;
			mainHandler.post(() -> deliver(view, request, result));
		});
	}

	/** Cancels the pending loads; their results are not shown. */
	public void destroy() {
		destroyed = true;
		for (Request request : requests.values()) {
			if (request.future != null) {
				request.future.cancel(true);
			}
		}
		requests.clear();
	}

	private void deliver(ImageView view, Request request, Bitmap bitmap) {
		if (destroyed || requests.get(view) != request) {
			return;
		}
		requests.remove(view);
		if (bitmap != null) {
			CACHE.put(request.key, bitmap);
			view.setImageBitmap(bitmap);
		} else {
			showError(view, request.options);
		}
	}

	private static void showError(ImageView view, Options o) {
		if (o.unsuccessfulLoadResourceId != null) {
			view.setImageResource(o.unsuccessfulLoadResourceId);
		}
	}

	/** The view's size in one dimension, from its layout or its layout params; 0 if unknown. */
	private static int size(int laidOut, ViewGroup.LayoutParams lp, boolean width) {
		if (laidOut > 0) {
			return laidOut;
		}
		int fromParams = (lp == null) ? 0 : (width ? lp.width : lp.height);
		return Math.max(0, fromParams);
	}

	private byte[] read(String uri) throws IOException {
		Uri parsed = Uri.parse(uri);
		String scheme = parsed.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setInstanceFollowRedirects(true);
				int code = connection.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code);
				}
				try (InputStream in = connection.getInputStream()) {
					return readAll(in);
				}
			} finally {
				connection.disconnect();
			}
		}
		InputStream in;
		if (scheme == null) {
			in = new FileInputStream(uri);
		} else if ("file".equalsIgnoreCase(scheme)) {
			in = new FileInputStream(parsed.getPath());
		} else {
			in = context.getContentResolver().openInputStream(parsed);
			if (in == null) {
				throw new IOException("No stream for " + uri);
			}
		}
		try (InputStream stream = in) {
			return readAll(stream);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			if (out.size() > MAX_BYTES) {
				throw new IOException("Image larger than " + MAX_BYTES + " bytes");
			}
		}
		return out.toByteArray();
	}

	private static Bitmap decode(byte[] data, int width, int height, Options.ScalingPreference preference) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (preference == Options.ScalingPreference.LARGER_THAN_VIEW_OR_FULL_SIZE
				&& (width > 0 || height > 0)) {
			while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, decode);
	}
}
