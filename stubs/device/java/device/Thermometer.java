/*
 * Stand-in for the "Baby" Bluetooth LE thermometer: a device, not software this project can build
 * or fetch. Compiled with the tests only. It plays the device against Robolectric's Bluetooth
 * shadows: it answers the LE scans the phone runs (ShadowBluetoothAdapter's scan callbacks), takes
 * the GATT connection the app opens (ShadowBluetoothDevice's connection interceptor) and offers
 * the serial port service (commands written to fec7, answers and samples notified on fec8 once
 * the app has enabled them) and the OAD service (ShadowBluetoothGatt addDiscoverableService,
 * getGattCallback, notifyConnection, getLatestWrittenBytes). Each well-formed command frame
 * (0xFE, version 1, total length, command id 0x75 0x31, sequence, command code, parameters) gets
 * its answer frame in the same format, split into 20-byte notifications as the radio would. The
 * readings a test gives it become sampling notifications (sample) or stored history records
 * (record) of 10 bytes: seconds since 2000-01-01 local time, the sensor's raw temperature count,
 * raw humidity and room temperature in thousandths of a degree, each low byte first.
 * Callbacks and notifications reach the app from the device's own thread, one after another, as a
 * phone's Bluetooth stack delivers them.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Thermometer {
	static final UUID SERIAL = uuid16("fee7"), COMMANDS = uuid16("fec7"), ANSWERS = uuid16("fec8"),
			CONFIG = uuid16("2902");
	static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
			IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
			BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	static final int RECORD = 10, RECORDS_PER_ANSWER = 4, MTU = 20;

	public final String name, address;
	public volatile int rssi;
	public volatile String firmware = "V2.1.0", hardware = "HW-1.2";
	public volatile int battery = 76;

	private final BluetoothDevice device;
	private final List<byte[]> history = new ArrayList<byte[]>();
	private final ThreadPoolExecutor radio = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "thermometer-radio");
				t.setDaemon(true);
				return t;
			});
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback app;
	private BluetoothGattCharacteristic answers, identify;

	/** A thermometer named "Baby" at this address, heard by the phone at this signal (dBm). */
	public Thermometer(String address, int rssi) {
		this("Baby", address, rssi);
	}

	public Thermometer(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** One advertisement, heard by every LE scan the phone is running; none while connected. */
	public void advertise() {
		if (connected()) {
			return;
		}
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream adv = new ByteArrayOutputStream();
		adv.write(new byte[] { 2, 1, 6, (byte) (n.length + 1), 9 }, 0, 5);
		adv.write(n, 0, n.length);
		adv.write(new byte[] { 3, 3, (byte) 0xe7, (byte) 0xfe }, 0, 4);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, rssi, adv.toByteArray());
		}
	}

	/** Stores a reading in the device's history (time in ms, °C, % relative humidity, room °C). */
	public void record(long time, double temp, double humidity, double room) {
		synchronized (history) {
			history.add(reading(time, temp, humidity, room));
		}
	}

	/** Sends a reading as a sampling notification (answer code 1). */
	public void sample(long time, double temp, double humidity, double room) {
		byte[] frame = frame(0x01, reading(time, temp, humidity, room));
		radio.execute(() -> notify(answers, frame));
	}

	public boolean connected() {
		BluetoothGatt g = gatt;
		return g != null && shadowOf(g).isConnected() && !shadowOf(g).isClosed();
	}

	/** True when the device has nothing left to send or answer. */
	public boolean quiet() {
		return radio.getQueue().isEmpty() && radio.getActiveCount() == 0;
	}

	// ======================================================================== connection

	private void accept(BluetoothGatt g) {
		BluetoothGattService serial = new BluetoothGattService(SERIAL, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		serial.addCharacteristic(new BluetoothGattCharacteristic(COMMANDS,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic a = notifying(ANSWERS, BluetoothGattCharacteristic.PROPERTY_NOTIFY
				| BluetoothGattCharacteristic.PROPERTY_INDICATE);
		serial.addCharacteristic(a);
		BluetoothGattService oad = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic i = notifying(IDENTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
				| BluetoothGattCharacteristic.PROPERTY_WRITE);
		oad.addCharacteristic(i);
		oad.addCharacteristic(new BluetoothGattCharacteristic(BLOCK,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));

		ShadowBluetoothGatt s = shadowOf(g);
		s.addDiscoverableService(serial);
		s.addDiscoverableService(oad);
		s.allowCharacteristicNotification(a);
		s.allowCharacteristicNotification(i);
		BluetoothGattCallback callback = s.getGattCallback();
		s.setGattCallback(new Link(callback));
		radio.execute(() -> {
			answers = a;
			identify = i;
			app = callback;
			gatt = g;
			pause(100); // the link comes up a moment after the phone asks for it
			s.notifyConnection(address);
		});
	}

	private static BluetoothGattCharacteristic notifying(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	/**
	 * Sits between the phone's GATT and the app's callback: passes every event on from the radio
	 * thread, and hands each written command to the device.
	 */
	private final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			radio.execute(() -> app.onConnectionStateChange(g, status, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			radio.execute(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			radio.execute(() -> app.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] command = shadowOf(g).getLatestWrittenBytes();
			radio.execute(() -> app.onCharacteristicWrite(g, c, status));
			radio.execute(() -> receive(c.getUuid(), command));
		}
	}

	// ======================================================================== protocol

	private void receive(UUID uuid, byte[] b) {
		if (uuid.equals(IDENTIFY)) {
			if (b.length == 1 && b[0] == (byte) 0xfd) { // image header: version 3 (image B), length, id
				notify(identify, new byte[] { 3, 0, 0, 0x7c, 'B', 'B', 'B', 'B' });
			}
			return;
		}
		if (!uuid.equals(COMMANDS) || b == null || b.length < 9 || b[0] != (byte) 0xfe || b[1] != 1
				|| ((b[2] & 0xff) << 8 | (b[3] & 0xff)) != b.length || b[4] != 0x75 || b[5] != 0x31) {
			return; // not a command frame: no answer
		}
		switch (b[8]) {
		case 0x04: // calibration
			notify(answers, frame(0x03, new byte[] { 0, 0 }));
			break;
		case 0x05: // history count and record size
			notify(answers, frame(0x04, new byte[] { (byte) historySize(), (byte) (historySize() >> 8), RECORD, 0 }));
			break;
		case 0x06: // history from an index
			if (b.length == 13) {
				notify(answers, frame(0x05, historyFrom((b[9] & 0xff) | (b[10] & 0xff) << 8)));
			}
			break;
		case 0x07:
			notify(answers, frame(0x02, new byte[] { (byte) battery }));
			break;
		case (byte) 0x80: // system id, low byte first
			byte[] id = new byte[6];
			String[] parts = address.split(":");
			for (int k = 0; k < 6; k++) {
				id[5 - k] = (byte) Integer.parseInt(parts[k], 16);
			}
			notify(answers, frame(0x80, id));
			break;
		case (byte) 0x81:
			notify(answers, frame(0x81, firmware.getBytes(StandardCharsets.US_ASCII)));
			break;
		case (byte) 0x82:
			notify(answers, frame(0x82, hardware.getBytes(StandardCharsets.US_ASCII)));
			break;
		default: // 0x02 sets the clock: no answer
			break;
		}
	}

	private int historySize() {
		synchronized (history) {
			return history.size();
		}
	}

	private byte[] historyFrom(int index) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		synchronized (history) {
			for (int k = index; k < Math.min(history.size(), index + RECORDS_PER_ANSWER); k++) {
				out.write(history.get(k), 0, RECORD);
			}
		}
		return out.toByteArray();
	}

	static byte[] frame(int code, byte[] payload) {
		byte[] f = new byte[9 + payload.length];
		f[0] = (byte) 0xfe;
		f[1] = 1;
		f[2] = (byte) (f.length >> 8);
		f[3] = (byte) f.length;
		f[4] = 0x75;
		f[5] = 0x31;
		f[6] = 0;
		f[7] = 1;
		f[8] = (byte) code;
		System.arraycopy(payload, 0, f, 9, payload.length);
		return f;
	}

	/** Sent only over a live link whose notifications the app has switched on. */
	private void notify(BluetoothGattCharacteristic c, byte[] data) {
		BluetoothGatt g = gatt;
		if (c == null || !connected() || c.getDescriptor(CONFIG).getValue() == null
				|| c.getDescriptor(CONFIG).getValue()[0] == 0) {
			return;
		}
		for (int i = 0; i < data.length; i += MTU) {
			byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + MTU));
			c.setValue(chunk);
			app.onCharacteristicChanged(g, c, chunk);
		}
	}

	// ======================================================================== sensor

	static byte[] reading(long time, double temp, double humidity, double room) {
		long seconds = (time - epoch()) / 1000;
		int raw = rawTemperature(temp);
		int hum = (int) Math.round((humidity + 6) * 65536 / 125.0) & 0xfffc;
		int milli = (int) Math.round(room * 1000);
		return new byte[] { (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24),
				(byte) raw, (byte) (raw >> 8), (byte) hum, (byte) (hum >> 8), (byte) milli, (byte) (milli >> 8) };
	}

	/** The device clock's zero: 2000-01-01 00:00 local time (the phone sets it in those seconds). */
	static long epoch() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
		return c.getTimeInMillis();
	}

	/** The probe's count for a temperature: its curve falls as the count rises. */
	static int rawTemperature(double temp) {
		int lo = 0, hi = 65535;
		while (hi - lo > 1) {
			int mid = (lo + hi) / 2;
			if (curve(mid) > temp) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return Math.abs(curve(lo) - temp) <= Math.abs(curve(hi) - temp) ? lo : hi;
	}

	private static double curve(int raw) {
		return -2.0013E-10 * Math.pow(raw, 3) + 1.6283E-6 * Math.pow(raw, 2) - 0.012402 * raw + 45.537;
	}

	private static UUID uuid16(String hex) {
		return UUID.fromString("0000" + hex + "-0000-1000-8000-00805f9b34fb");
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
