/*
 * Feeds ten samples to a CurveGraphWidget that is never laid out or drawn. The test checks that
 * its curve keeps only the last eight, oldest first, in both the temperature and the humidity
 * list.
 */
package com.renmenia.children.widget;

import static org.junit.Assert.assertEquals;

import com.renmenia.blecore.SamplingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurveGraphViewTest {

	/**
	 * While the chart is not drawn (another switch of the tab heads the list), its trimming alone
	 * bounds the curve: it keeps the newest samples, in the order they came.
	 */
	@Test
	public void undrawnCurveKeepsTheNewestSamplesInOrder() {
		CurveGraphWidget chart = new CurveGraphWidget(RuntimeEnvironment.getApplication());
		List<SamplingData> sent = new ArrayList<SamplingData>();
		for (int i = 0; i < 10; i++) {
			int raw = 2000 + 10 * i; // a probe count: each sample another temperature
			// Laid out like the thermometer's 10-byte readings: four time bytes, then the raw
			// count low byte first, then humidity and room bytes that are the same in every
			// sample.
			SamplingData sample = new SamplingData(new byte[] { (byte) i, 1, 0, 0, (byte) raw, (byte) (raw >> 8),
					(byte) 0x80, (byte) 0x80, (byte) 0xb8, 0x5f });
			sent.add(sample);
			chart.setSamplingData(sample);
		}
		CurveGraphView curve = chart.getCurveGraphView();
		// subList(2, 10) holds the last eight samples sent, so the first two were trimmed away
		// while the order of the rest stayed as sent.
		assertEquals(sent.subList(2, 10), curve.tempList);
		assertEquals(sent.subList(2, 10), curve.humidityList);
	}
}
