/*
 * Stores app settings in one private SharedPreferences file: booleans, the screen size, and
 * arbitrary objects as serialized text. Every write ends in commit(), which writes to disk before
 * returning and reports success, so setPreferences can return that result.
 */
package com.renmenia.children.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.renmenia.children.finals.PreferenceFinals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences named Settings.SPName. An object is stored per key as the Base64 (NO_WRAP)
 * text of its Java serialization, so it must be Serializable. Storing null removes the key; a
 * missing key, or one that no longer deserializes, reads as null.
 */
public class PreferencesUtil {

	/**
	 * The file is looked up on every call rather than held, so any Context will do.
	 */
	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(Settings.SPName, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreferences(Context ctx, String key, boolean defValue) {
		return sp(ctx).getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(Context ctx, String key, boolean value) {
		sp(ctx).edit().putBoolean(key, value).commit();
	}

	// 读取对象，没有时为 null
	public static Object getPreferences(Context ctx, String key) {
		String text = sp(ctx).getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			// Decoding uses the same NO_WRAP flag as the encoding in setPreferences. Text that is
			// not valid Base64, or not a serialized stream, fails here.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure is logged and reads as null rather than throwing. This includes a stored
			// object whose class can no longer be read.
			Log.e("PreferencesUtil", "getPreferences " + key + ": " + e);
			return null;
		}
	}

	// 保存对象，null 删除；对象无法序列化时返回 false
	public static boolean setPreferences(Context ctx, String key, Object value) {
		if (value == null) {
			return sp(ctx).edit().remove(key).commit();
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing before toByteArray flushes the stream's buffer; if the bytes were read
			// earlier, they could be cut short.
			out.close();
			String text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			return sp(ctx).edit().putString(key, text).commit();
		} catch (Exception e) {
			Log.e("PreferencesUtil", "setPreferences " + key + ": " + e);
			return false;
		}
	}

	// 保存屏幕宽、高、密度
	public static void setTotalScreen(Context ctx, int width, int height, float density) {
		sp(ctx).edit()
				.putInt(PreferenceFinals.KEY_WIDTH, width)
				.putInt(PreferenceFinals.KEY_HEIGHT, height)
				.putFloat(PreferenceFinals.KEY_DEN, density)
				.commit();
	}
}
