/*
 * Each call to get makes a new cache object over the same folder. put and getAsString go straight
 * to disk with no memory layer, so a read sees the last finished write.
 */
package com.renmenia.children.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small string cache kept as one file per key in the app's cache folder ("ACache"). Each file is
 * named by the key's hash code and holds the value as UTF-8. A key with no file reads as null.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// Example: key "a" has hashCode 97, so its value lives in the file "97". A null key throws
		// NullPointerException.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	// 保存，null 删除
	public synchronized void put(String key, String value) {
		File f = file(key);
		if (value == null) {
			f.delete();
			return;
		}
		if (!dir.exists()) {
			// The folder is created lazily, on the first write that has a value.
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e("ACache", "put " + key + ": " + e);
		} finally {
			close(out);
		}
	}

	// 读取，没有时为 null
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// Sized from the file length. The loop below stops early at end of file, and n counts
			// how many bytes actually arrived.
			byte[] buf = new byte[(int) f.length()];
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(buf, 0, n, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e("ACache", "get " + key + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
