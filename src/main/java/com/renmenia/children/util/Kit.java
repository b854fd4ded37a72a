/*
 * Two unrelated static helpers: a numeric comparison of dotted version strings, and a tap guard
 * whose one timestamp is shared by all callers, so taps on two different buttons within 500 ms
 * also count as a double tap.
 */
package com.renmenia.children.util;

/**
 * Version compare and double-tap guard.
 */
public class Kit {

	private static final long DOUBLE_CLICK_MS = 500;
	private static long lastClickTime = 0;

	/**
	 * Compares dotted versions part by part as numbers ("1.10" > "1.9"; a missing part counts as 0,
	 * so "1.2" equals "1.2.0"; a part's leading digits are its number, none gives 0; null or empty
	 * is "0"). Returns 1 when v1 is newer, -1 when older, 0 when equal.
	 */
	public static int compareVersion(String v1, String v2) {
		String[] a = (v1 == null ? "" : v1.trim()).split("\\.");
		String[] b = (v2 == null ? "" : v2.trim()).split("\\.");
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			long x = i < a.length ? number(a[i]) : 0;
			long y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		long value = 0;
		// At most 18 digits are read, so the value stays below Long.MAX_VALUE.
		for (int i = 0; i < part.length() && i < 18; i++) {
			char c = part.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			value = value * 10 + (c - '0');
		}
		return value;
	}

	// 两次点击间隔小于 500ms 时为 true
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long delta = now - lastClickTime;
		if (delta >= 0 && delta < DOUBLE_CLICK_MS) {
			return true;
		}
		// Only an accepted tap moves the mark, so taps at 0, 300 and 600 ms give false, true,
		// false.
		lastClickTime = now;
		return false;
	}
}
