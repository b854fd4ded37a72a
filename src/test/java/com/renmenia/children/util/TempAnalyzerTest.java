/*
 * Tests TempAnalyzer.parseTempSet on readings taken 5000 apart. A band forms a group only with at
 * least 12 readings, the second argument. Readings above 42 or below 35 count toward no band.
 * Among the bands that qualify, the hotter one becomes the group, with its first and last times
 * and a temperature value.
 */
package com.renmenia.children.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TempAnalyzerTest {
	private static final long T0 = 1767225600000L;

	@Test
	public void hottestBandWithEnoughReadingsIsTheGroup() {
		TreeMap<Long, Double> readings = new TreeMap<Long, Double>();
		long t = T0;
		// 11 readings per band are too few: 37.6 is low fever, 38 middle, 39.99 high, 40 ultra.
		for (double temp : new double[] { 37.6, 38.0, 39.99, 40.0 }) {
			for (int i = 0; i < 11; i++) {
				readings.put(t += 5000, temp);
			}
		}
		// Beyond 42 or under 35 counts nowhere.
		for (int i = 0; i < 12; i++) {
			readings.put(t += 5000, i % 2 == 0 ? 42.1 : 34.9);
		}
		// Every band holds 11 readings here, so no group forms and the result is null.
		assertNull(TempAnalyzer.parseTempSet(readings, 12));

		// t is raised before each put, so the 11 low-fever readings take T0 + 5000 to T0 + 55000.
		// The first middle reading is therefore the 12th, at T0 + 5000 × 12.
		long firstMiddle = T0 + 5000 * 12;
		readings.put(t += 5000, 38.95);
		TempAnalyzer.TempSet set = TempAnalyzer.parseTempSet(readings, 12);
		assertEquals(TempAnalyzer.TempType.Middle, set.type);
		assertEquals(12, set.dataMap.size());
		assertEquals(TimeUtil.getFormatTime(firstMiddle), set.getBeginTime());
		assertEquals(TimeUtil.getFormatTime(t), set.getEndTime());
		// 38.08 matches the mean of the 12 middle readings, (11 × 38.0 + 38.95) / 12 = 456.95 / 12
		// ≈ 38.079, taken to two decimals.
		assertTemp(38.08, set.getTempValue());

		// One reading at 40.6 gives the ultra band its 12th. The hotter band then replaces middle,
		// and (11 × 40.0 + 40.6) / 12 = 40.05.
		readings.put(t += 5000, 40.6);
		set = TempAnalyzer.parseTempSet(readings, 12);
		assertEquals(TempAnalyzer.TempType.Ultra, set.type);
		assertTemp(40.05, set.getTempValue());
	}

	private static void assertTemp(double expected, Double actual) {
		assertEquals(expected, actual, 1e-9);
	}
}
