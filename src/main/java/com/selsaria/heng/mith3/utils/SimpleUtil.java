/*
 * Static helpers in two groups: reading typed values out of the Map form of parsed JSON, and a
 * photo path of decoding, rotating and writing to one temp file. The image helpers share that
 * single file, so each save replaces whatever an earlier save or the picker left there.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every member is static.
 */
public class SimpleUtil {

    private static final String TEMP_PHOTO_FILE = "temp_photo.jpg";

    /**
     * The value as text. A null map, a missing key or a JSON null give the text "null", never null.
     */
    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        // A present value is turned into text by String.valueOf: Integer 5 gives "5", Boolean true
        // gives "true".
        return String.valueOf(value);
    }

    /**
     * The value as an int (a number or a numeric string), 0 when it is neither.
     */
    public static int getInt(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            // intValue truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed and parsed as a double first, so " 12.7 " gives 12 and "1e3" gives
            // 1000; a missing key yields the text "null", which fails to parse and so gives 0.
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        // Delegates to AppUtils.toList, so both names give the same result.
        return AppUtils.toList(array);
    }

    /**
     * The one temp image file (the picker's output), its folder created when missing.
     */
    public static File getTempFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name is fixed, so every call points to the same file in the public Pictures
        // directory.
        dir.mkdirs();
        return new File(dir, TEMP_PHOTO_FILE);
    }

    public static Uri getTempUri() {
        // A file: Uri for that same path.
        return Uri.fromFile(getTempFile());
    }

    /**
     * Decodes the file sampled down toward the asked size, null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file yields no size, so null is returned before the real
        // decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // Doubles the sample size while both halved sides still reach the request: 4000 by 3000
        // asked as 1000 by 1000 gives 2, since 4 would bring the height down to 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second decode reads pixels at that sample size, giving 2000 by 1500 in that example.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The EXIF orientation as degrees (0, 90, 180 or 270).
     */
    public static int getImageRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations and any other value fall through and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0.
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // At 90 or 270 degrees the result's width and height are swapped; the true flag smooths
        // the rotated pixels.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG to the temp file, true when written.
     */
    public static boolean saveToTmpFile(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(getTempFile());
            try {
                // Quality 100 keeps the most detail the JPEG encoder offers; the return value is
                // compress's own result.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Failing to open or close the file also gives false.
            return false;
        }
    }
}
