/*
 * A single static step that caps a bitmap's size and JPEG weight and hands back a decoded bitmap.
 */
package com.renmenia.children.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picture before upload.
 */
public class CompressImageUtil {

	private static final int MAX_SIDE = 1280;			// 最长边(px)
	private static final int MAX_BYTES = 200 * 1024;	// JPEG 目标大小

	/**
	 * Scales image so its longer side is at most 1280 px, then lowers the JPEG quality from 90 in
	 * steps of 10 (not below 30) until it is at most 200 KB, and returns that JPEG decoded. Null
	 * for null.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int longer = Math.max(w, h);
		if (longer > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longer;
			// Example: 2560x1920 scales by 0.5 to 1280x960. The max(1, …) stops a very thin image
			// from rounding one side down to 0.
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Tries 90, 80 and so on down to 30, at most seven encodes. If 30 is still over 200 KB,
		// that result is kept anyway.
		while (out.size() > MAX_BYTES && quality > 30) {
			quality -= 10;
			out.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// If decoding fails, the scaled but unencoded bitmap is returned instead of null.
		return result == null ? image : result;
	}
}
