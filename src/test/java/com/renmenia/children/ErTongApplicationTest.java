/*
 * End-to-end tests of the app's thermometer flow under Robolectric. Each test signs in on the
 * local server and connects a device.Thermometer through the launcher and the My device screen. It
 * then drives readings and checks the offline database, the history-download broadcasts and what
 * the server received. The @After step waits for pending requests and logs out, so nothing reaches
 * the next test.
 */
package com.renmenia.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.menu.MyDeviceActivity;
import com.renmenia.children.util.HttpUtil;

import device.Thermometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ErTongApplicationTest {

	/**
	 * Unlike AppDriver's base, this base stops before the second Interface segment, so the paths
	 * below name their module.
	 */
	private static final String API = "http://server.example/baby_apple/index.php/Interface/";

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
	public void samplesStartHistoryDownloadWhoseRowsAreUploadedOnTheMonitorsNextRound() {
		String phone = "13970000002";
		UserObj user = AppDriver.signIn(phone, "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		long begin = System.currentTimeMillis();
		Thermometer baby = connectAfterLaunch(app, "C4:BE:84:00:01:01");
		// The link's start found no records: its download finished once.
		assertEquals(1, downloadsFinished(app));

		// The device stores each reading it measures; after 12 samples the app downloads them.
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (int i = 0; i < 12; i++) {
			// Twelve readings 5 s apart, the last one 5 s before now, rising from 36.0 to 37.1.
			long time = now - 60000 + 5000 * i;
			double temp = 36.0 + 0.1 * i;
			// Each reading is both stored on the device and sent live.
			baby.record(time, temp, 55, 24.5);
			baby.sample(time, temp, 55, 24.5);
		}
		File db = app.getDatabasePath("offline_" + phone + ".db");
		// rows returns -1 until the database file exists, so the wait cannot pass early.
		assertTrue(AppDriver.waitUntil(() -> rows(db) == 12, 10000));
		assertEquals(12, rows(db, "deviceName = 'Baby'"));
		assertTrue(AppDriver.waitUntil(baby::quiet, 5000));
		shadowOf(Looper.getMainLooper()).idle();
		// One finish comes from the link's start and one from this download.
		assertEquals(2, downloadsFinished(app));
		// The time of the last download is kept.
		String last = app.getLastDownloadDataTime();
		assertNotNull(last);
		// This format sorts as text in time order, so compareTo checks that the stored time is not
		// before the test began.
		assertTrue(last.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(begin))) >= 0);

		// The monitor's next round (every 30 s) uploads the rows and deletes them once accepted.
		assertTrue(AppDriver.waitUntil(() -> rows(db) == 0, 35000));
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("child_id", user.getSdata().getId());
		JsonObject info = data(HttpUtil.httpPost(API + "HealthApple/getTempInfo", form)).getAsJsonObject();
		// These are the highest and lowest of the twelve uploaded readings.
		assertEquals("37.1", info.get("highTemp").getAsString());
		assertEquals("36.0", info.get("lowTemp").getAsString());
	}

	@Test
	public void feverReadingsReachTheServerAsAnAlarmRemark() {
		UserObj user = AppDriver.signIn("13970000003", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		Thermometer baby = connectAfterLaunch(app, "C4:BE:84:00:01:02");

		// Five minutes of samples, one each 4 s: 40 normal, then 20 between 38 and 39.
		long now = System.currentTimeMillis() / 1000 * 1000;
		long feverFrom = 0;
		for (int i = 0; i < 60; i++) {
			// i = 59 lands exactly on now, and i = 40 lands on now - 76 s.
			long time = now - 236000 + 4000 * i;
			if (i == 40) {
				feverFrom = time;
			}
			// Fever readings alternate between 38.4 and 38.6, so their mean is 38.5.
			baby.sample(time, i < 40 ? 36.6 : (i % 2 == 0 ? 38.4 : 38.6), 50, 25);
		}
		assertTrue(AppDriver.waitUntil(baby::quiet, 10000));
		shadowOf(Looper.getMainLooper()).idle();

		// Opened again from the launcher: the monitor's first round groups the readings.
		AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("sid", user.getSdata().getId());
		form.put("page_id", "0");
		JsonArray[] remarks = new JsonArray[1];
		// remarks is an array so the lambda can keep the last list it fetched; the wait polls
		// remarkList until one remark exists.
		assertTrue(AppDriver.waitUntil(() -> (remarks[0] = data(HttpUtil.httpPost(API + "Interface/remarkList", form))
				.getAsJsonArray()).size() > 0, 10000));
		JsonObject alarm = remarks[0].get(0).getAsJsonObject();
		assertEquals(1, alarm.get("type").getAsInt());
		String hm = new SimpleDateFormat("MM-dd HH:mm").format(new Date(feverFrom));
		String hmEnd = new SimpleDateFormat("MM-dd HH:mm").format(new Date(now));
		// The remark spans from the first fever reading to the last reading.
		assertEquals("体温提醒：" + hm + " 至 " + hmEnd + " 平均体温38.5℃（中热）", alarm.get("content").getAsString());
	}

	@Test
	public void identifyNotificationForAnUpdateLeavesTheLinksStartupSequenceAlone() {
		AppDriver.signIn("13970000004", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		Thermometer baby = connectAfterLaunch(app, "C4:BE:84:00:01:03");
		int finished = downloadsFinished(app);

		// A firmware update switches on the identify notification over the live link.
		app.bleManager.getHandler("Baby").registerOADIdentifyNotify();
		assertTrue(AppDriver.waitUntil(baby::quiet, 5000));
		shadowOf(Looper.getMainLooper()).idle();
		// No second calibration, version reads or history download.
		assertEquals(finished, downloadsFinished(app));
	}

	/** From the launcher to a connected thermometer, through My device as the side menu opens it. */
	private static Thermometer connectAfterLaunch(ErTongApplication app, String address) {
		// A new BLEManager comes first, so the launch below uses this test's Bluetooth adapter.
		AppDriver.freshBleManager();
		Thermometer baby = new Thermometer(address, -60);
		AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The launcher's first start must be HomeActivity.
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// The reconnect loop switches Bluetooth on.
		assertTrue(AppDriver.waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));
		Activity screen = AppDriver.start(new Intent(app, MyDeviceActivity.class));
		// The connection row is clicked before the device starts advertising.
		screen.findViewById(R.id.rl_connection).performClick();
		baby.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// The loop connects it on its next round (every 15 s).
		assertTrue(AppDriver.waitUntil(() -> app.findDevice("Baby") != null && app.findDevice("Baby").getBattery() >= 0, 25000));
		assertTrue(AppDriver.waitUntil(baby::quiet, 5000));
		return baby;
	}

	/** The history downloads the thermometer's link reported finished. */
	private static int downloadsFinished(ErTongApplication app) {
		// Counts every matching broadcast this test's application has sent so far, working over a
		// copy of the list.
		return (int) new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()).stream()
				.filter(i -> "com.renmenia.blecore.Action_HistoryDataDownloadFinish".equals(i.getAction())).count();
	}

	private static int rows(File db) {
		return rows(db, "1");
	}

	private static int rows(File db, String where) {
		if (!db.exists()) {
			// -1 tells a missing file apart from an empty table.
			return -1;
		}
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// where is pasted into the SQL as written; "1" counts every row.
		try (Cursor c = d.rawQuery("SELECT COUNT(*) FROM table_offline WHERE " + where, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			d.close();
		}
	}

	private static com.google.gson.JsonElement data(String json) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		// Returns the answer's data member, or null when it has none.
		return o.get("data");
	}
}
