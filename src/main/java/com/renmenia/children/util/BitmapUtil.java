/*
 * Three stateless helpers for pictures on external storage: a down-sampling decoder, a JPEG file
 * writer and a circular crop. Each returns null or false for missing input.
 */
package com.renmenia.children.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Pictures on the SD card: read, save, round avatars.
 */
public class BitmapUtil {

	// 读取时较长边不超过此值（按 2 的幂缩小）
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the file dir + name (callers pass the whole path and ""), down-sampled by powers of
	 * two until its longer side is at most 1280 px. Null when the file is missing or not a picture.
	 */
	public static Bitmap getBitmapBySD(String dir, String name) {
		String path = (dir == null ? "" : dir) + (name == null ? "" : name);
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: for 4000x3000, a sample of 1 gives 4000 and 2 gives 2000, both too large, so 4
		// gives 1000 and the picture decodes at about 1000x750. An unreadable file leaves the size
		// at -1, so the sample stays 1 and the second decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off and real pixels are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Saves bitmap to path as JPEG (quality 90; a ".png" path gets PNG), making the folder if
	 * needed. False when bitmap is null or writing fails.
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		// A bare file name has no parent folder, so no folder is made.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Flush first so the buffered bytes reach the file before the result is reported; the
			// finally block closes the stream on every path.
			out.flush();
			return ok;
		} catch (Exception e) {
			Log.e("BitmapUtil", "saveBitmap2file " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A round picture: the centred square of bitmap cut to a circle, transparent outside. Null for
	 * null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Start fully transparent so the corners outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// Order matters: the circle is drawn first as a mask, then SRC_IN keeps bitmap pixels only
		// where that mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centred square of the source. For a 400x300 bitmap, side is 300 and src runs from (50,0)
		// to (350,300).
		Rect src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, side, side), paint);
		return output;
	}
}
