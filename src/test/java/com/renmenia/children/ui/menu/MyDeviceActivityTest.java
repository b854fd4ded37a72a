/*
 * Runs the my-device screen against simulated thermometers and the app's BLE manager. It checks
 * which device a scan picks, what the screen shows once connected, and how disconnecting clears
 * it. The BLE service is started after freshBleManager and must hand back the application's
 * manager. scan taps the connection row, has each thermometer advertise, then advances the main
 * looper eleven seconds so timed scan steps run. The last scan shows a bonded device is taken even
 * when a stronger one is heard.
 */
package com.renmenia.children.ui.menu;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renmenia.blecore.utils.BLEService;
import com.renmenia.children.AppDriver;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;

import device.Thermometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {


	/**
	 * Signed out once the app's requests answered: its monitor and reconnect loop stop, the
	 * thermometer's link closes.
	 */
	@After
	public void signOut() {
		AppDriver.settle();
		((ErTongApplication) RuntimeEnvironment.getApplication()).logout();
	}

	@Test
	public void connectsBondedOrStrongestBabyShowsItsReportAndDisconnectClearsIt() {
		AppDriver.signIn("13970000001", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		AppDriver.freshBleManager();
		// The service must be declared so the app can resolve and start it.
		assertNotNull(app.getPackageManager().resolveService(new Intent(app, BLEService.class), 0));
		BLEService service = Robolectric.buildService(BLEService.class).create().startCommand(0, 1).get();
		// The service and the application must share one manager, so device state seen by the
		// screen and by the service is the same.
		assertSame(app.bleManager, service.getBLEManager());

		// near is the strongest Baby, far a weaker Baby, weak is below -80, and other has another
		// name with the strongest signal of all.
		Thermometer near = new Thermometer("C4:BE:84:00:00:01", -62);
		Thermometer far = new Thermometer("C4:BE:84:00:00:02", -74);
		Thermometer weak = new Thermometer("C4:BE:84:00:00:03", -85);
		Thermometer other = new Thermometer("Other", "C4:BE:84:00:00:04", -40);
		Activity screen = AppDriver.start(new Intent(app, MyDeviceActivity.class));
		assertEquals("未绑定设备", text(screen, R.id.tv_device_status));

		// Bluetooth off: the screen asks the system to switch it on.
		screen.findViewById(R.id.rl_connection).performClick();
		// With Bluetooth off the tap only asks the system to enable it; enabling the shadow
		// adapter lets later taps scan.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

		// Heard: a "Baby" weaker than -80 and a stronger device of another name. Neither is taken.
		scan(screen, weak, other);
		assertEquals("未绑定设备", text(screen, R.id.tv_device_status));
		assertEquals("连接设备", text(screen, R.id.tv_connectInfo));

		// The strongest "Baby" is connected and bonded; the screen shows what the device reports.
		scan(screen, far, weak, near, other);
		// near wins because -62 beats far's -74; weak at -85 and other are passed over whatever
		// their advertising order.
		assertEquals(near.address, app.getBondDeviceMac());
		assertTrue(AppDriver.waitUntil(() -> "电量充足".equals(text(screen, R.id.tv_device_battery)), 10000));
		assertEquals("通讯正常", text(screen, R.id.tv_device_status));
		assertEquals("Baby", text(screen, R.id.tv_device_name));
		assertEquals(near.hardware, text(screen, R.id.tv_device_hardware));
		assertEquals(near.firmware, text(screen, R.id.tv_device_firmware));
		assertEquals("断开连接", text(screen, R.id.tv_connectInfo));
		assertTrue(near.connected());
		assertFalse(far.connected());

		// Disconnect, confirmed in the dialog: the link closes and the fields clear.
		screen.findViewById(R.id.rl_connection).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button's effects are posted, so the main looper is idled before the link and
		// the cleared fields are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(near.connected());
		assertEquals("未连接", text(screen, R.id.tv_device_status));
		assertEquals("", text(screen, R.id.tv_device_name));
		assertEquals("", text(screen, R.id.tv_device_battery));
		assertEquals("", text(screen, R.id.tv_device_firmware));
		assertEquals("连接设备", text(screen, R.id.tv_connectInfo));

		// Next scan: the bonded device is taken as soon as it is heard, though another is stronger.
		near.rssi = -78;
		far.rssi = -60;
		scan(screen, far, near);
		assertEquals(near.address, app.findDevice("Baby").getAddress());
		assertEquals(near.address, app.getBondDeviceMac());
	}

	/**
	 * Each call is one full scan round; the thermometers advertise only after the tap has started
	 * scanning.
	 */
	private static void scan(Activity screen, Thermometer... heard) {
		screen.findViewById(R.id.rl_connection).performClick();
		for (Thermometer t : heard) {
			t.advertise();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

}
