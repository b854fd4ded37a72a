/*
 * Converts between Date objects, epoch values and strings in fixed patterns, and does day and
 * month arithmetic with Calendar in the default time zone. Each pattern is held by one shared
 * static SimpleDateFormat; the format helpers need a non-null Date, while most parse helpers catch
 * failures and fall back to null, the input string or 0. SimpleDateFormat keeps mutable state
 * while it works, so the shared instances are meant for one thread at a time.
 */
package com.renmenia.children.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Suppresses the lint warning for formatters built without an explicit Locale; every formatter
 * here uses the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	public final static SimpleDateFormat DATE_FORMAT_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public final static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public final static SimpleDateFormat DATE_FORMAT_ENYMD = new SimpleDateFormat("yyyy-MM-dd");

	public final static SimpleDateFormat DATE_FORMAT_ENYM = new SimpleDateFormat("yyyy-MM");

	public final static SimpleDateFormat DATE_FORMAT_DATE_H = new SimpleDateFormat("yyyy-MM-dd-HH");
	public final static SimpleDateFormat sdfCNAll = new SimpleDateFormat("yyyy年MM月dd日  HH时mm分");
	public final static SimpleDateFormat sdfCNMid = new SimpleDateFormat("M月d日  HH时");

	public final static SimpleDateFormat DATE_FORMAT_ENHMS = new SimpleDateFormat("HH:mm:ss");
	public final static SimpleDateFormat DATE_FORMAT_CNM = new SimpleDateFormat("M月");
	public final static SimpleDateFormat DATE_FORMAT_CNYM = new SimpleDateFormat("yyyy年M月");
	public final static SimpleDateFormat DATE_FORMAT_CNYMD = new SimpleDateFormat("yyyy年MM月dd日");

	public final static SimpleDateFormat DATE_FORMAT_CNMD = new SimpleDateFormat("M月d日");
	public final static SimpleDateFormat DATE_FORMAT_SHORTMD = new SimpleDateFormat("M-d");

	public final static SimpleDateFormat DATE_FORMAT_H = new SimpleDateFormat("H");
	public final static SimpleDateFormat DATE_FORMAT_D = new SimpleDateFormat("d");

	public static final SimpleDateFormat sdfEN_YYYYMd = new SimpleDateFormat("yyyy-M-d");
	public static final SimpleDateFormat sdfCN_YYYYMd = new SimpleDateFormat("yyyy年M月d");
	/*
	 * ========================================================= 通用函数区开始
	 * =========================================================
	 */

	public static String getDateByCNMid(String timeString) {
		// Parses the full "yyyy-MM-dd HH:mm:ss" form first, e.g. "2015-03-07 14:05:09" gives "3月7日
		// 14时"; empty or unparseable text gives a null Date and so "".
		return getDateByCNMid(getDateByENAll(timeString));
	}

	public static String getDateByCNMid(Date date) {
		return date != null ? sdfCNMid.format(date) : "";
	}

	public static String getDateByCNAll(Date date) {
		// Unlike getDateByCNMid, there is no null check, so date must be non-null.
		return sdfCNAll.format(date);
	}

	// 根据long时间转换成按照格式格式化的时间
	public static String getTime(long timeInSeconds, SimpleDateFormat sdf) {
		// The input is in seconds and is scaled to milliseconds, e.g. 1000 becomes 1000000 ms;
		// getFormatTime below takes milliseconds instead.
		return sdf.format(new Date(timeInSeconds * 1000));
	}

	// 根据long时间转换成按照默认格式化的时间
	public static String getTime(long timeInSeconds) {
		return getTime(timeInSeconds, DEFAULT_DATE_FORMAT);
	}

	// 根据long时间转换成按照完整格式格式化的时间
	public static String getFormatTime(long timeInMillis) {
		return DATE_FORMAT_ALL.format(new Date(timeInMillis));
	}

	// 获取当前时间的long形式
	public static long getCurrentTimeInLong() {
		// getTimeInMillis is the epoch instant and does not depend on the calendar's zone, so the
		// GMT+8 zone only affects field lookups, which this method makes none of.
		Calendar cc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

		return cc.getTimeInMillis();
	}

	// 获取当前的时间 如2012
	public static Integer getCurrentYear() {
		return getYear(System.currentTimeMillis());
	}

	// 获取当前的时间 如1 表示一月
	public static Integer getCurrentMonth() {
		return getMonth(System.currentTimeMillis());
	}

	// 获取long时间的年份
	public static Integer getYear(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return cal.get(Calendar.YEAR);
	}

	public static Integer getMonth(long timeInMillis) {
		// 明确月份要加1
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		// Calendar.MONTH runs 0–11, so the added 1 gives 1 for January through 12 for December.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static Integer getDay(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public static Integer getHour(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static String getDayByDateString(String timeString) {
		String result = timeString;

		// On empty or unparseable input the input string is returned as is; "2015-03-07" gives
		// "7".
		if (!TextUtils.isEmpty(timeString)) {
			try {
				Date date = DATE_FORMAT_ENYMD.parse(timeString);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int dt = calendar.get(Calendar.DATE); // 明确一天内的日期
				result = String.valueOf(dt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Date getDateByYMD(String timeString) {
		Date date = null;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				// Returns null on empty or unparseable text, as do the other parse helpers that
				// start with a null date.
				date = DATE_FORMAT_ENYMD.parse(timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static Date getDateByYMDH(String timeString) {
		Date date = null;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				date = DATE_FORMAT_DATE_H.parse(timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static String getDateStringByENYMD(Date date) {
		return DATE_FORMAT_ENYMD.format(date);
	}

	public static String getDateStringByENYM(Date date) {
		return DATE_FORMAT_ENYM.format(date);
	}

	public static String getMonthByDateString(String timeString) {
		String result = timeString;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				Date date = DATE_FORMAT_ENYM.parse(timeString);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int dt = calendar.get(Calendar.MONTH);
				// "2015-03" gives "3"; the +1 turns Calendar's zero-based month into 1–12.
				result = String.valueOf(dt + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static Date getDateByENAll(String timeString) {
		Date date = null;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				date = DATE_FORMAT_ALL.parse(timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static String getDateStringByENAll(Date date) {
		return DATE_FORMAT_ALL.format(date);
	}

	public static String getDateStringByHMS(Date date) {
		return DATE_FORMAT_ENHMS.format(date);
	}

	public static Date countDate(Date date, int span) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		// span may be negative and crosses month and year ends, e.g. 2016-03-01 with -1 gives
		// 2016-02-29.
		calendar.add(Calendar.DATE, span);

		return calendar.getTime();
	}

	public static Date countMonth(Date date, int span) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		calendar.add(Calendar.MONTH, span);

		return calendar.getTime();
	}

	public static String getDateStringByCNM(Date date) {
		return DATE_FORMAT_CNM.format(date);
	}

	public static String getDateStringByCNYM(Date date) {
		return DATE_FORMAT_CNYM.format(date);
	}

	public static String getDateStringByCNYMD(Date date) {
		return DATE_FORMAT_CNYMD.format(date);
	}

	public static Date getDateByCNYMD(String timeString) {
		Date date = null;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				date = DATE_FORMAT_CNYMD.parse(timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static String getDateStringByCNMD(Date date) {
		return DATE_FORMAT_CNMD.format(date);
	}

	public static String getDateStringByShortMD(Date date) {
		return DATE_FORMAT_SHORTMD.format(date);
	}

	public static int daysBetween(Date beginDate, Date endDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(endDate);
		long time2 = cal.getTimeInMillis();

		// The raw millisecond gap is rounded up, so any part of a day counts as a whole one: 10:00
		// to 09:00 the next day is 23/24 and gives 1, and a negative gap of -1.5 days gives -1.
		double between_days = ((double) time2 - time1) / (1000 * 3600 * 24d);
		return (int) Math.ceil(between_days);
	}

	public static Date getMonthActualMax(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);

		// Only the day changes and the time of day is kept; a February 2016 input gives the 29th.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

		return cal.getTime();
	}

	public static Date getMonthActualMin(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);

		cal.set(Calendar.DATE, 1);

		return cal.getTime();
	}

	public static String getDateStringByH(Date date) {
		return DATE_FORMAT_H.format(date);
	}

	public static String getDateStringByD(Date date) {
		return DATE_FORMAT_D.format(date);
	}

	public static String getMonthDesc(Date beginMonth, Date endMonth) {
		String beginDesc = getDateStringByCNYM(beginMonth);
		String endDesc = getDateStringByCNYM(endMonth);
		if (!beginDesc.equals(endDesc)) {
			// A single month gives one label such as "2015年3月"; different months give "2015年3月 —
			// 2015年5月".
			beginDesc += " — " + endDesc;
		}
		return beginDesc;
	}

	public static Date getPreviousDate(Date startDate) {
		return countDate(startDate, -1);
	}

	public static Date getDateByENYYYYMD(String timeString) {
		Date date = null;

		if (!TextUtils.isEmpty(timeString)) {
			try {
				date = sdfEN_YYYYMd.parse(timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static String getDateStringByENYYYYMD(Date date) {
		return sdfEN_YYYYMd.format(date);
	}

	public static String getNextDayCN(String str) {
		try {
			// The pattern has no trailing 日, so "2015年2月28" gives "2015年3月1"; unparseable text is
			// returned unchanged.
			Date date = sdfCN_YYYYMd.parse(str);
			// 利用Calendar 实现 Date日期+1天
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR, 1);// 把日期往后增加一天.整数往后推,负数往前移动
			date = calendar.getTime();
			str = sdfCN_YYYYMd.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取当前日期（本月第几天）
	 * 
	 * @return
	 */
	public static int getCurrentDay() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		return t.monthDay;
	}

	/**
	 * 通过位置获取时间（positon,初始值）
	 * 
	 * @param position
	 * @param year
	 * @param month
	 * @param str
	 * @return
	 */
	public static int getTimeByPosition(int position, int year, int month, String str) {
		// 根据position 获取年（"year"） 或者月
		int cYear = year;
		int cMonth = month;
		// Position 500 stands for the given year and month, and each step above or below moves one
		// month with year wrap, e.g. position 503 from 2015 and 11 gives 2016 and 2.
		if (position > 500) {
			for (int i = 500; i < position; i++) {
				cMonth++;
				if (cMonth == 13) {
					cMonth = 1;
					cYear++;
				}
			}
		} else if (position < 500) {
			for (int i = 500; i > position; i--) {
				cMonth--;
				if (cMonth == 0) {
					cMonth = 12;
					cYear--;
				}
			}
		}
		// str must be non-null; "year" returns the year and any other value the month.
		if (str.equals("year")) {
			return cYear;
		} else {
			return cMonth;
		}
	}
	
	/**
	 * 根据日期获取星期
	 * @param date
	 * @return
	 */
	public static int  getWeekDay(String date){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		try {
			// If parsing fails the calendar keeps the current time, so today's weekday is
			// returned.
			calendar.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int dayForWeek = 0 ;
		// Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, mapped here to 0 for Sunday
		// through 6 for Saturday.
		if(calendar.get(Calendar.DAY_OF_WEEK) == 1){
			dayForWeek = 0;
		}else{
			dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}
	
	/**
	 * month is 1-based here and the day is fixed, so (2015, 3) gives "2015-03-01".
	 */
	public static String getFormatDate(int year,int month ){
		String strYear = year+"";
		String strMonth;
		if(month < 10) {strMonth="0"+month;}else{ strMonth = month+"";};
		String strDay = "01";
		return strYear+"-"+strMonth+"-"+strDay;
	}
	
	
	/**
	 * Month and day are zero-padded, e.g. (2015, 3, 7) gives "2015-03-07".
	 */
	public static String getFormatDate(int year,int month,int day ){
		String strYear = year+"";
		String strMonth;
		if(month < 10) {strMonth="0"+month;}else{ strMonth = month+"";};
		String strDay;
		if(day<10){
			strDay="0"+day;
		}else{
			strDay=day+"";
		}
		return strYear+"-"+strMonth+"-"+strDay;
	}
	
	
	/**
	 * str has the form yyyy-M, and months is added to it. ("2015-11", 3) gives 2016 here
	 * and 2 from getNextMonth. Parse failure gives 0.
	 */
	public static int getNextYear(String str,int months){
		int nextYear = 0;
		try {
			SimpleDateFormat sf= new SimpleDateFormat("yyyy-M"); 
			Date d1 = sf.parse(str);
			Calendar calendar = Calendar.getInstance();  
			calendar.setTime(d1);  
			calendar.add(Calendar.MONTH, months);
			Date d2=calendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M");  
	        String d2s = null;  
	        d2s=formatter.format(d2);
	        // The year is the part before the '-' in the reformatted "yyyy-M" text.
	        nextYear = Integer.valueOf(d2s.split("-")[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextYear;
	}
	
	public static int getNextMonth(String str,int months){
		int nextMonth = 0;
		try {
			SimpleDateFormat sf= new SimpleDateFormat("yyyy-M"); 
			Date d1 = sf.parse(str);
			Calendar calendar = Calendar.getInstance();  
			calendar.setTime(d1);  
			calendar.add(Calendar.MONTH, months);
			Date d2=calendar.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M");  
	        String d2s = null;  
	        d2s=formatter.format(d2);
	        // The part after the '-' is the unpadded month, 1 to 12.
	        nextMonth = Integer.valueOf(d2s.split("-")[1]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextMonth;
	}
	
	
	
	
	// 时间加一天
		public static String getNextDay(SimpleDateFormat sf,String str) {
			// The same formatter parses and formats, so the result keeps the input's pattern;
			// unparseable text is returned unchanged.
			try {
				Date date = sf.parse(str);
				// 利用Calendar 实现 Date日期+1天
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
				date = calendar.getTime();
				str = sf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return str;
		}
		
		// 加/减 指定天
		public static String getSpecifyDay(SimpleDateFormat sf,String str,int day) {
			try {
				Date date = sf.parse(str);
				// 利用Calendar 实现 Date日期+指定天
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// day may be negative to move back.
				calendar.add(Calendar.DATE, day);// 把日期往后增加指定天数.整数往后推,负数往前移动
				date = calendar.getTime();
				str = sf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return str;
		}

		
		/**
		 * 以当前时间生成文件名
		 * @return
		 */
		public static String getFileNameByNow(){
			// E.g. "20150307_140509" for 14:05:09 on that date.
			return sdfEN_yMdhms.format(new Date());
		}


		/**
		 * 获取当前日期 yyyyMMdd
		 * @return
		 */
		public static String getDateStringByTautYMD(){
			return sdfEN_yMd.format(new Date());
		}
		
		public static String getDateStringByTautYMD(Date date){
			return sdfEN_yMd.format(date);
		}
		/**
		 * Static fields are all initialized when the class loads, before any static method here
		 * runs, so their place below the methods that use them has no effect.
		 */
		public static final SimpleDateFormat sdfEN_yMdhms = new SimpleDateFormat("yyyyMMdd_HHmmss"); // yyyyMMdd_HHmmss

		public static final SimpleDateFormat sdfEN_yMd = new SimpleDateFormat("yyyyMMdd");
		public final static SimpleDateFormat DATE_FORMAT_CNYMM = new SimpleDateFormat("yyyy年MM月");			
		
		public static String getDateStringByCNYMM(Date date) {
			return DATE_FORMAT_CNYMM.format(date);
		}
		
		public static Date getDateStringByLastCNYMM() {
			Calendar cal = Calendar.getInstance();
			// Gives the current moment moved back two months with the time kept, e.g. a May 20
			// moment gives March 20.
			cal.add(Calendar.MONTH, -2);
			return cal.getTime();
		}
		
		public static Date getDateByTautYMD(String timeString) {
			Date date = null;

			if (!TextUtils.isEmpty(timeString)) {
				try {
					date = sdfEN_yMd.parse(timeString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return date;
		}

		public static Date getTodayStartTime() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Clearing hour, minute, second and millisecond gives midnight at the start of today
			// in the default zone.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}

		public static Date getStartTime(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}

		
		public final static SimpleDateFormat sdfDesc_ymd = new SimpleDateFormat("yyyy.M.d");
		
		/**
		 * Fields are unpadded, so 09:05 on 2015-03-07 gives "2015-3-7 9:5".
		 */
		public final static SimpleDateFormat sdfEN_YYYYMdhm = new SimpleDateFormat("yyyy-M-d H:m");

		public final static SimpleDateFormat DATE_FORMAT_ENHM = new SimpleDateFormat("HH:mm");

		
		public static String getYMDDesc(Date date) {
			return sdfDesc_ymd.format(date);
		}
		
		public static String getPatientQuestionTime(Date date) {
			return sdfEN_YYYYMdhm.format(date);
		}

		public static int getDayOfMonth() {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// Gives the length of the current month, e.g. 30 in April or 29 in February 2016.
			return c.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		public static Date createDateByYM(int year,int month) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			// month is Calendar's zero-based value, so 2 means March, unlike getFormatDate; a
			// lenient Calendar rolls 12 over to January of the next year.
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			return cal.getTime();
		}
		
		public static Date createDateByYMDH(int year,int month,int day,int hour) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			// Out-of-range day or hour values roll over into the next month or day on the lenient
			// Calendar.
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			return cal.getTime();
		}

		
		public static boolean isSameDay(Date day1, Date day2) {

			// Two instants count as the same day when their yyyy-MM-dd text matches in the default
			// zone.
			String ds1 = DATE_FORMAT_ENYMD.format(day1);
			String ds2 = DATE_FORMAT_ENYMD.format(day2);
			
			return ds1.equals(ds2);
		}
		
		public static String getDateStringByHM(Date date) {
			return DATE_FORMAT_ENHM.format(date);
		}

		public static boolean isToday(Date date) {
			Date now = new Date(System.currentTimeMillis());
			return isSameDay(date, now);
		}

		public static boolean isAftertime(Date date, Date now) {
			// Strictly later only; equal times give false.
			if(date.getTime() > now.getTime()){
				return true;
			}
			return false;
		}

		public static int getDaySpan(Date beginDate, Date endDate) {
			Calendar cal = Calendar.getInstance();
			// Both ends are cut to midnight first, so 01:00 and 23:00 on one day give 0 here,
			// while daysBetween gives 1.
			cal.setTime(getStartTime(beginDate));
			long time1 = cal.getTimeInMillis();
			cal.setTime(getStartTime(endDate));
			long time2 = cal.getTimeInMillis();

			double between_days = ((double) time2 - time1) / (1000 * 3600 * 24d);
			return (int) Math.ceil(between_days);
		}
	

	}
