/*
 * Stores location bitmaps under a key, in a 10-entry in-memory LruCache and in private app files
 * named "location_image_" plus the key. getImage checks memory first, then reads and decodes the
 * file and caches the result. getImageWithCompletion does the same lookup on an AsyncTask and
 * passes the bitmap to a handler. setImage caches at once and writes PNG bytes to disk in the
 * background. hasImage only tests whether the file can be opened. SerialBitmap lets a bitmap
 * travel through Java serialization as PNG bytes.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * BitmapManager caches small bitmaps in memory and in app files for later use. 
 */
public class BitmapManager {
	/**
	 * With the default size measure each entry counts as one, so at most 10 bitmaps stay in
	 * memory.
	 */
	static LruCache<String, Bitmap> bitmapCache;
	
	/**
	 * Created lazily; getImage, getImageWithCompletion and setImage all call this first.
	 */
	private static void initCache() {
		if (bitmapCache == null)
			bitmapCache = new LruCache<String, Bitmap>(10);
	}

	/** Serializable wrapper that writes its bitmap as PNG bytes. */
	public static class SerialBitmap implements java.io.Serializable {
		public Bitmap bitmap;
		public SerialBitmap(Bitmap b) { bitmap = b; } 
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 0 loses nothing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
			byte[] bitmapData = bytes.toByteArray();
			out.write(bitmapData, 0, bitmapData.length);
		}

		private void readObject(ObjectInputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ( (c = in.read()) != -1) bytes.write(c);  
			byte[] bitmapData = bytes.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
		}
	}

	/**
	 * Uses bitmapCache directly, so it relies on initCache having run; a missing file, or data
	 * that does not decode, yields null and nothing is cached.
	 */
	static Bitmap loadImageFromDisk(String key, Context context) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("location_image_"+key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
				
		Bitmap result = null;

		if (fis != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			try {
				while ( (c = fis.read()) != -1) bytes.write(c);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] bitmapData = bytes.toByteArray();
			result = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);  
			if (result != null)
				bitmapCache.put(key, result);
		}
		
		return result;		
	}
	
	/**
	 * Opens and closes the file only to learn whether it exists; the contents are never read or
	 * checked.
	 */
	public static boolean hasImage(String key, Context context) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("location_image_"+key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		return false;
	}
	
	public static Bitmap getImage(String key, Context context) {
		initCache();
		Bitmap result = bitmapCache.get(key);
		if (result == null) 
			result = loadImageFromDisk(key, context);
		
		return result;
	}
	
	public static void getImageWithCompletion(final String key, final Context context, final ImageCompletionHandler handler) {
		initCache();
		new AsyncTask<Void, Void, Void>()
	    {
	      @Override protected Void doInBackground(Void... argv)
	      {
	    	// The lookup and the handler call both run on the background thread, and the handler
	    	// receives null when neither memory nor disk has the image.
	    	Bitmap result = bitmapCache.get(key);
	  		if (result == null) 
	  			result = loadImageFromDisk(key, context);
			handler.handle(result);
	        return null;
	      }
	    }.execute();
	}
	
	public static void setImage(final String key, final Bitmap bitmap, final Context context) {
		initCache();
		// Cached before the background write, so getImage returns the bitmap at once even while
		// the file is still being written.
		bitmapCache.put(key, bitmap);
		new AsyncTask<Void, Void, Void>()
	    {
	      @Override protected Void doInBackground(Void... argv)
	      {
	    	FileOutputStream fos = null;
				
	  		try {
	  			fos = context.openFileOutput("location_image_"+key, Context.MODE_PRIVATE);
	  		} catch (FileNotFoundException e) {
	  			e.printStackTrace();
	  		}

	  		if (fos != null) {
	  			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	  			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
	  			byte[] bitmapData = bytes.toByteArray();

	  			try {
	  				fos.write(bitmapData);
	  			} catch (IOException e) {
	  				e.printStackTrace();
	  			}

	  			try {
	  				fos.close();
	  			} catch (IOException e) {
	  				e.printStackTrace();
	  			}
	  		}
	        return null;
	      }
	    }.execute();
		
	}
}
