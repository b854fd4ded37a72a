/*
 * Finds the highest temperature band that holds enough readings. parseTempSet files each
 * timestamped reading from 35 to 42 into one of five TempSets and returns the first one, from
 * Ultra down to Normal, whose size reaches validPointCnt, or null if none does.
 */
package com.renmenia.children.util;

import com.renmenia.blecore.utils.BKit;

import java.util.TreeMap;

public class TempAnalyzer {

	public static enum TempType {
		Normal, Low, Middle, High, Ultra
	}

	public static TempSet parseTempSet(TreeMap<Long, Double> map, int validPointCnt) {
		TempSet tsNormal = new TempSet(TempType.Normal, validPointCnt);// >= 35
		TempSet tsLow = new TempSet(TempType.Low, validPointCnt); // >=37.6
		TempSet tsMiddle = new TempSet(TempType.Middle, validPointCnt); // >=38
		TempSet tsHigh = new TempSet(TempType.High, validPointCnt); // >=39
		TempSet tsUltra = new TempSet(TempType.Ultra, validPointCnt); // >=40

		for (Long key : map.keySet()) {
			double temp = map.get(key);
			if (temp > 42)
				continue; // error data
			else if (temp >= 40) {
				tsUltra.add(key, temp);
			} else if (temp >= 39) {
				tsHigh.add(key, temp);
			} else if (temp >= 38) {
				tsMiddle.add(key, temp);
			} else if (temp >= 37.6) {
				tsLow.add(key, temp);
			} else if (temp >= 35) {
				tsNormal.add(key, temp);
			}
		}

		TempSet result = null;

		// 取 最大的并满足有效数据的
		if (tsUltra.isValid()) {
			result = tsUltra;
		} else if (tsHigh.isValid()) {
			result = tsHigh;
		} else if (tsMiddle.isValid()) {
			result = tsMiddle;
		} else if (tsLow.isValid()) {
			result = tsLow;
		} else if (tsNormal.isValid()) {
			result = tsNormal;
		}

		return result;
	}

	public static class TempSet {
		public TreeMap<Long, Double> dataMap;
		public TempType type;

		private int validPoints = 5;

		public TempSet(TempType type, int validPointCnt) {
			dataMap = new TreeMap<Long, Double>();
			this.type = type;

			validPoints = validPointCnt;
		}

		public void add(Long key, double temp) {
			dataMap.put(key, temp);
		}

		public boolean isValid() {
			return dataMap.size() >= validPoints;
		}

		/**
		 * Keys are formatted as epoch milliseconds; firstKey and lastKey throw on an empty map, so
		 * call these only on a non-empty set.
		 */
		public String getBeginTime() {
			return TimeUtil.getFormatTime(dataMap.firstKey());
		}

		public String getEndTime() {
			return TimeUtil.getFormatTime(dataMap.lastKey());
		}

		public Double getTempValue() {
			Double result = 0.0;
			for (Long key : dataMap.keySet()) {
				double temp = dataMap.get(key);
				result += temp;
			}

			// An empty set sums to 0 and skips the division, giving 0.
			if (result > 0) {
				result = result / dataMap.size();
			}

			return BKit.formatDouble(result, "#.00");
		}
	}
}
