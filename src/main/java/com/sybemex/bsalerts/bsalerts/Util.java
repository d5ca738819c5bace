/*
 * Static helpers for permission checks, density conversions and image handling.
 * getImageAssetAdjustedToSize drives the image path: contact images are scaled straight to the
 * requested size, while other images are resolved to a file path with getPath, decoded at a
 * power-of-two sample size from calculateInSampleSize, rotated by getImageOrientation and
 * center-cropped by makeSquare. base64FromBitmap and bitmapFromBase64String convert bitmaps to and
 * from Base64 JPEG text.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * General utilities.
 */

public class Util {

  /**
   * Does the manifest file contain the desired permission?
   */
  public static boolean hasPermission(String name, Context context) {
    try {
      // Reads the permissions the manifest requests, not whether they were granted at run time.
      final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (info.requestedPermissions != null) {
        for (final String permission : info.requestedPermissions) {
          if (permission.equals(name)) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      // Any failure, such as an unknown package name, is printed and reported as false.
      e.printStackTrace();
    }
    return false;
  }

  public static int adjustWidthToDpi(int width, Context context) {
    float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
    // Converts pixels to density-independent units, truncating: 300 px at density 2.0 gives 299.5
    // / 2 = 149.75, so 149.
    return (int)((width - 0.5f) / scale);
  }

  public static int adjustedDpiWidthToPixels(int width, Context context) {
    float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
    // Rounds to nearest instead: 150 dp at density 2.0 gives 300.5, so 300.
    return (int)((width * scale) + 0.5f);
  }

  /**
   * Loads an image and adjusts it to the requested size.
   *
   * @param fileUri The path to the image.
   * @param activity The parent activity, used to resolve the image through its content resolver.
   * @return Image asset returned to add to view
   */
  public static Bitmap getImageAssetAdjustedToSize(Uri fileUri, Activity activity, int height, int width) {
    Bitmap image = null;

    // Images from the contacts provider
    if (fileUri.toString().contains("com.android.contacts")) {
      Bitmap source = null;
      try {
        source = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), fileUri);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
      if (source == null) {
        return null;
      }
      // Contact images are stretched to exactly width by height, with no rotation or square crop.
      image = Bitmap.createScaledBitmap(source, width, height, true);
    } else { // Images from file system.
      String path = getPath(fileUri, activity);

      BitmapFactory.Options o = new BitmapFactory.Options();
      // This first decode only fills outWidth and outHeight; no pixels are allocated.
      o.inJustDecodeBounds = true;
      Bitmap bitmap = BitmapFactory.decodeFile(path, o);

      // Calculate inSampleSize
      o.inSampleSize = calculateInSampleSize(o, width, height);

      // Decode bitmap with inSampleSize set
      o.inJustDecodeBounds = false;
      // Null here when the path cannot be decoded, for example when getPath fell back to the Uri
      // string.
      bitmap = BitmapFactory.decodeFile(path, o);
      if (bitmap == null) {
        return null;
      }

      int rotate = getImageOrientation(path);

      // Image should be oriented correctly, with EXIF taken into account.
      Matrix m = new Matrix();
      m.postRotate(rotate);
      // Applies the EXIF rotation to a filtered copy; with 90 or 270 the width and height swap.
      image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

      // Make image square (if it's not already)
      image = makeSquare(image);
    }
    // File images end up square at the sampled size, not scaled to the requested width and height.
    return image;
  }

  public static Bitmap makeSquare(Bitmap bitmap) {
    // Center-crops to the shorter side: a 400x300 image starts at x = 200 - 150 = 50 and yields
    // 300x300; portrait images are cropped by rows the same way.
    Bitmap newBitmap = (bitmap.getWidth() >= bitmap.getHeight()) ?
            Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight()) :
            Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
    return newBitmap;
  }

  public static int getImageOrientation(String imagePath) {
    int rotate = 0;
    try {
      File imageFile = new File(imagePath);

      ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
      // A missing tag reads as normal orientation.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // Only the three pure rotations map to angles; flipped, transposed and normal orientations
      // give 0, as does an unreadable file.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotate = 270;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotate = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotate = 90;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return rotate;
  }

  public static String base64FromBitmap(Bitmap image) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // JPEG at quality 100, so any transparency is lost.
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] imageBytes = baos.toByteArray();
    // DEFAULT inserts line breaks in the output; bitmapFromBase64String decodes with the same
    // flag.
    return Base64.encodeToString(imageBytes, Base64.DEFAULT);
  }

  public static Bitmap bitmapFromBase64String(String input) {
    Bitmap decodedBitmap = null;
    // An empty string returns null without decoding, and input must not be null; bytes that are
    // not an image also give null.
    if (!input.equalsIgnoreCase("")) {
      byte[] decodedByteArray = Base64.decode(input, Base64.DEFAULT);
      decodedBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
    }
    return decodedBitmap;
  }

  public static String getPath(Uri uri, Activity activity) {
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
    // With no cursor the Uri's string form is used as the path.
    if(cursor==null) return uri.toString();
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    // The path is read from the first row.
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)  {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      // Doubles while both dimensions stay above the request and stops once either fits: 4000x3000
      // with a 500x500 request goes 1, 2, 4, 8, since 3000 / 8 = 375 is no longer above 500. An
      // image already within bounds keeps 1.
      while ((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

}
