/*
 * Stand-in for the date helper shipped with the app's copy of the pull-to-refresh library (not
 * served by any registry): reformatting between patterns, parsing to milliseconds, age in years.
 */
package com.handmark.pulltorefresh.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private DateUtil() {
	}

	/** time, written in pattern from, rewritten in pattern to; "" when it is null or does not parse. */
	public static String format(String time, String from, String to) {
		if (time == null || time.length() == 0) {
			return "";
		}
		try {
			return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return "";
		}
	}

	/** millis written in pattern. */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** Milliseconds of time written in pattern; 0 when it is null or does not parse. */
	public static long getTimeMillis(String time, String pattern) {
		if (time == null || time.length() == 0) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Whole years from birthday to today; a birthday after today is refused. */
	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		if (birth.after(now)) {
			throw new IllegalArgumentException("birthday is after today: " + birthday);
		}
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
