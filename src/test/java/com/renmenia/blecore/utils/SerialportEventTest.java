/*
 * Checks the frame format shared by the commands SerialportOperation builds and the answers
 * SerialportEvent parses. Answers are made by frame(), which fills the length byte from the
 * frame's size and puts the answer code at byte 8.
 */
package com.renmenia.blecore.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SerialportEventTest {

	@Test
	public void commandsAndAnswersKeepTheFrameLayoutAndLowByteFirstNumbers() {
		// Commands: the length byte is the frame's size; a history index goes low byte first.
		for (byte[] command : new byte[][] { SerialportOperation.getHistoryDataCount(), SerialportOperation.getBattery(),
				SerialportOperation.getSystemId(), SerialportOperation.getCalibrateTime(0) }) {
			assertEquals(command.length, command[3]);
		}
		byte[] history = SerialportOperation.getHistoryData((short) 258);
		assertEquals(history.length, history[3]);
		// 258 is 0x0102, so byte 9 is 2 and byte 10 is 1.
		assertArrayEquals(new byte[] { 6, 2, 1, 0, 0 }, Arrays.copyOfRange(history, 8, 13));

		// An answer split over two notifications is read once it is whole: 259 records of 10 bytes.
		byte[] count = frame(0x04, 0x03, 0x01, 0x0a, 0x00);
		// Only the first 10 of the frame's 14 bytes arrive, fewer than its length byte announces,
		// so the event is not finished.
		SerialportEvent e = new SerialportEvent(Arrays.copyOf(count, 10));
		assertFalse(e.isFinish);
		e.addResponse(Arrays.copyOfRange(count, 10, count.length));
		assertTrue(e.isFinish && e.isLegally);
		assertEquals(259, e.getHistoryDataCount());
		assertEquals(10, e.getHistoryDataSize());
		// A count answer yields 0 for the battery.
		assertEquals(0, e.getBattery());

		assertEquals(200, new SerialportEvent(frame(0x02, 0xc8)).getBattery());
		// 0x10 followed by 0x01 makes 0x0110, which is 272.
		assertEquals(272, new SerialportEvent(frame(0x03, 0x10, 0x01)).getCalibrateTemp());
		// The six ID bytes are printed from last to first.
		assertEquals("c4:be:84:00:00:01", new SerialportEvent(frame(0x80, 0x01, 0, 0, 0x84, 0xbe, 0xc4)).getSystemId());
		// The trailing space and the zero byte are not part of the version text.
		assertEquals("V2.1", new SerialportEvent(frame(0x81, 'V', '2', '.', '1', ' ', 0)).getFirmwareVersion());
		assertEquals("", new SerialportEvent(frame(0x81, 'V')).getHardwareVersion());
	}

	private static byte[] frame(int code, int... payload) {
		byte[] f = new byte[9 + payload.length];
		byte[] head = { (byte) 0xfe, 1, 0, (byte) f.length, 0x75, 0x31, 0, 1, (byte) code };
		System.arraycopy(head, 0, f, 0, 9);
		for (int i = 0; i < payload.length; i++) {
			f[9 + i] = (byte) payload[i];
		}
		return f;
	}
}
