/*
 * Checks how SamplingData decodes device records: a full ten-byte record, an eight-byte record
 * without room temperature, and two records that must be refused.
 */
package com.renmenia.blecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SamplingDataTest {

	@Test
	public void recordsDecodeLowByteFirstAndMarkedOrShortOnesAreRefused() {
		Calendar base = Calendar.getInstance();
		// clear() zeroes the hour, minute, second and millisecond fields, so the base is exactly
		// midnight instead of carrying the current time.
		base.clear();
		base.set(2000, Calendar.JANUARY, 1);
		// 832746436 s after 2000, probe count 700, humidity 0x5a8f (low two bits ignored), 24.5 °C room.
		SamplingData d = new SamplingData(bytes(0xc4, 0xb3, 0xa2, 0x31, 0xbc, 0x02, 0x8f, 0x5a, 0xb4, 0x5f));
		assertTrue(d.IsInitSuccess());
		// The record counts seconds, hence the multiplication by 1000 before adding to the base.
		assertEquals(base.getTimeInMillis() + 832746436000L, d.getSamplingTime().longValue());
		assertEquals(37.58, d.getTemperature(), 1e-9);
		assertEquals(38.21, d.getHumidity(), 1e-9);
		assertEquals(24.5, d.getEnvTemp(), 1e-9);

		// Eight bytes carry no room temperature; a probe count of 0 reads above 43 and is capped.
		SamplingData hot = new SamplingData(bytes(0x10, 0, 0, 0, 0, 0, 0x8c, 0x5a));
		assertTrue(hot.IsInitSuccess());
		assertEquals(43.0, hot.getTemperature(), 1e-9);
		assertEquals(0.0, hot.getEnvTemp(), 1e-9);

		// The same record with its four time bytes all set to 0xff is refused.
		assertFalse(new SamplingData(bytes(0xff, 0xff, 0xff, 0xff, 0xbc, 0x02, 0x8f, 0x5a, 0xb4, 0x5f)).IsInitSuccess());
		assertFalse(new SamplingData(bytes(0xc4, 0xb3, 0xa2, 0x31, 0xbc, 0x02, 0x8f)).IsInitSuccess());
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			// Values above 0x7f wrap into negative bytes, which lets records be written as
			// unsigned hex.
			b[i] = (byte) v[i];
		}
		return b;
	}
}
