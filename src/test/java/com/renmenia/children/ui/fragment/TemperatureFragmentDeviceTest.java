/*
 * Drives the temperature tab against simulated thermometers. Pulling the list down starts a
 * Bluetooth scan, and the outcome depends on which devices are heard and which address is bonded.
 * Each test signs in, resets the BLE manager and creates Thermometer devices with an address and a
 * signal strength. It then opens home and pulls, and idles eleven seconds to let the scan end.
 * measure feeds readings through the connected device, while header, degrees and drawable read
 * what the tab's header shows.
 */
package com.renmenia.children.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.util.TimeUtil;
import com.renmenia.children.widget.CurveGraphWidget;

import device.Thermometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TemperatureFragmentDeviceTest {


	/**
	 * Signed out once the app's requests answered: its monitor and reconnect loop stop, the
	 * thermometer's link closes.
	 */
	@After
	public void signOut() {
		// Settling first lets pending requests answer before the sign-out.
		AppDriver.settle();
		((ErTongApplication) RuntimeEnvironment.getApplication()).logout();
	}

	@Test
	public void pullDownScansThenShowsFailureWithHintOrConnectsTheStrongestBaby() {
		AppDriver.signIn("13970000101", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		AppDriver.freshBleManager();
		// At -62 this device is the stronger of the two.
		Thermometer near = new Thermometer("C4:BE:84:00:02:01", -62);
		Thermometer far = new Thermometer("C4:BE:84:00:02:02", -74);
		View tab = openTab();
		View hint = tab.findViewById(R.id.connectHintFl);

		// Nothing heard: the scan ends in failure and the hint to pull again, which can be closed.
		pull(tab);
		// The pull immediately shows 正在连接 and a searching toast.
		assertEquals("正在连接", state(tab));
		assertEquals("正在搜索蓝牙设备，请稍后", ShadowToast.getTextOfLatestToast());
		// Eleven seconds of idle carry the scan to its end with nothing heard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("连接失败", state(tab));
		assertEquals(View.VISIBLE, hint.getVisibility());
		tab.findViewById(R.id.delImg).performClick();
		assertEquals(View.GONE, hint.getVisibility());

		// Two heard, none bonded yet: the strongest is connected and bonded.
		pull(tab);
		// The advertising order does not matter: the stronger device is chosen and its address
		// saved as the bond.
		far.advertise();
		near.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("连接中", state(tab));
		assertEquals(near.address, app.getBondDeviceMac());
		// Connecting takes real time, hence the longer wait.
		assertTrue(AppDriver.waitUntil(() -> "连接成功".equals(state(tab)), 25000));
		assertTrue(near.connected());
		assertFalse(far.connected());
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void keepingTheBondedOneWhileOnlyANewBabyIsHeardFailsAndAsksAgainNextTimeAndClosedHomeStopsListening() {
		AppDriver.signIn("13970000105", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		AppDriver.freshBleManager();
		Thermometer other = new Thermometer("C4:BE:84:00:02:06", -55);
		// This address has no Thermometer, so it is never heard.
		app.saveBondDeviceMac("C4:BE:84:00:02:05"); // bonded earlier, now out of reach
		// Home is started through the launch path and kept in a controller, so that it can be
		// destroyed at the end.
		AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.nextStarted()).setup();
		AppDriver.settle();
		assertTrue(AppDriver.waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));
		View tab = home.get().findViewById(R.id.fl_content);

		// Only the new one heard: the tab asks; keeping the bonded one scans again for it alone.
		pull(tab);
		other.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// The negative button keeps the bonded address, and the next scan looks only for it. The
		// other device advertising again is ignored, so the scan fails.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		other.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("连接失败", state(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.connectHintFl).getVisibility());
		assertFalse(other.connected());

		// The next pull that hears only the new one asks again.
		pull(tab);
		other.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// A new dialog appears, so keeping the bond earlier did not silence the question.
		assertNotSame(ask, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Home closed: nothing of its tab still listens to the thermometer's state.
		home.pause().stop().destroy();
		// After destroy, no receiver for the BLE status action remains.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.renmenia.blecore.Action_StatusChanged")));
	}

	@Test
	public void eachSampleUpdatesTheTabsChartGaugesEmojiAndHintsAndTheSyncTimeReachesTheSideMenu() {
		AppDriver.signIn("13970000102", "123456", "小宝");
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		AppDriver.freshBleManager();
		Thermometer bonded = new Thermometer("C4:BE:84:00:02:03", -75);
		Thermometer other = new Thermometer("C4:BE:84:00:02:04", -55);
		app.saveBondDeviceMac(bonded.address); // bonded in an earlier run of the app
		View tab = openTab();

		// Pulled after the app's start: the bonded one is connected as soon as it is heard.
		pull(tab);
		// The other device is stronger, but the bonded one is heard, so the bonded one is
		// connected and no hint appears.
		other.advertise();
		bonded.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("连接中", state(tab));
		assertEquals(View.GONE, tab.findViewById(R.id.connectHintFl).getVisibility());
		assertTrue(AppDriver.waitUntil(() -> "连接成功".equals(state(tab)), 25000));
		assertTrue(bonded.connected());
		// The current time is rounded down to whole seconds for the sample times.
		long now = System.currentTimeMillis() / 1000 * 1000;

		// 体温: the chart heads the list and shows the sample.
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(tab.findViewById(R.id.tv_tiwen).isSelected());
		CurveGraphWidget chart = (CurveGraphWidget) header(list);
		// A temperature of 36.5 and humidity of 55 show on the chart as 36.5 and 55.0.
		measure(bonded, now - 55000, 36.5, 55, 24.5);
		assertEquals("36.5", chart.getTempTv().getText().toString());
		assertEquals("55.0", chart.getHumidityTv().getText().toString());

		// 气候: its dial heads the list; 32 ℃ at 50 % turns the needles and lights the comfort face.
		tab.findViewById(R.id.tv_qihuo).performClick();
		View climate = header(list);
		assertTrue(tab.findViewById(R.id.tv_qihuo).isSelected());
		assertFalse(tab.findViewById(R.id.tv_tiwen).isSelected());
		measure(bonded, now - 50000, 32, 50, 24.5);
		// The temperature needle for 32 ℃ sits at 45 + (30 − 32) × 9.1 = 26.8 degrees. The
		// humidity needle for 50 % sits at 45 − 50 × 0.93 = −1.5 degrees.
		assertEquals(45 + (30 - 32) * 9.1f, degrees(climate.findViewById(R.id.ivTemperature)), 0.01);
		assertEquals(45 - 50 * 0.93f, degrees(climate.findViewById(R.id.ivHumidity)), 0.01);
		assertEquals(R.drawable.emoji_comfort_selected, drawable(climate, R.id.ivComfort));
		assertEquals(R.drawable.emoji_hot_unselected, drawable(climate, R.id.ivHot));
		// Hot and humid: the faces follow.
		measure(bonded, now - 45000, 34, 65, 24.5);
		assertEquals(R.drawable.emoji_comfort_unselected, drawable(climate, R.id.ivComfort));
		assertEquals(R.drawable.emoji_hot_selected, drawable(climate, R.id.ivHot));
		assertEquals(R.drawable.emoji_wet_selected, drawable(climate, R.id.ivWet));

		// 环境: its gauges head the list and show the room's temperature and humidity with hints.
		tab.findViewById(R.id.tv_huanjing).performClick();
		View environment = header(list);
		// A room temperature of 16 ℃ gives the low-temperature hint, and 76 % gives the
		// high-humidity hint.
		measure(bonded, now - 40000, 36.5, 76, 16);
		assertEquals("16.0", ((TextView) environment.findViewById(R.id.tvEnvTemp)).getText().toString());
		assertEquals("76.0", ((TextView) environment.findViewById(R.id.tvHumidity)).getText().toString());
		assertEquals("当前温度偏低", ((TextView) environment.findViewById(R.id.tempHint)).getText().toString());
		assertEquals("当前湿度偏高", ((TextView) environment.findViewById(R.id.humidityHint)).getText().toString());

		tab.findViewById(R.id.tv_tiwen).performClick();
		// Back on 体温, the same chart instance heads the list again.
		assertSame(chart, header(list));

		// The 12th sample starts the history download; once done, the side menu shows its time.
		for (int i = 4; i < 12; i++) {
			measure(bonded, now - 55000 + 5000 * i, 36.6, 55, 24.5);
		}
		// The side menu lies outside the tab, so it is found from the root view.
		TextView sync = (TextView) ((View) tab.getParent()).getRootView().findViewById(R.id.tv_synchronize);
		assertTrue(AppDriver.waitUntil(() -> sync.length() > 0, 10000));
		// The line shows the stored download time in hour-minute form.
		assertEquals("上次同步时间: " + TimeUtil.getDateStringByHM(TimeUtil.getDateByENAll(app.getLastDownloadDataTime())),
				sync.getText().toString());
	}

	/** The app launched for a signed-in user, home on its temperature tab, Bluetooth switched on. */
	private static View openTab() {
		HomeActivity home = HomeActivityTest.openHome();
		// The reconnect loop switches Bluetooth on.
		assertTrue(AppDriver.waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));
		return home.findViewById(R.id.fl_content);
	}

	/** A finger drawn down the list from its top far enough to show the head, then let go. */
	private static void pull(View tab) {
		View view = tab.findViewById(R.id.PullDownView);
		long t = SystemClock.uptimeMillis();
		float y = 100;
		// The finger goes down at y 100 and moves 30 px eight times to y 340 over 160 ms. It lifts
		// at 200 ms, and idling then runs what the release posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 8; i++) {
			y += 30;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device measures a reading: stores it and notifies it; the tab has taken it. */
	private static void measure(Thermometer device, long time, double temp, double humidity, double room) {
		device.record(time, temp, humidity, room);
		device.sample(time, temp, humidity, room);
		// Waiting until the device is quiet and then idling makes sure the tab has handled the
		// notification before anything is asserted.
		assertTrue(AppDriver.waitUntil(device::quiet, 5000));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String state(View tab) {
		return ((TextView) tab.findViewById(R.id.connect_state_tv)).getText().toString();
	}

	/** The list's first row under the pull slot: the view the selected switch puts there. */
	private static View header(ListView list) {
		// Exactly one header must be present, so position 0 is that header.
		assertEquals(1, list.getHeaderViewsCount());
		return list.getAdapter().getView(0, null, list);
	}

	/** The angle a needle's latest turn leaves it at. */
	private static float degrees(View needle) {
		Animation turn = needle.getAnimation();
		// The animation is initialized with fixed sizes and read at its full duration. This yields
		// the transformation at the end of the turn, where the needle comes to rest.
		turn.initialize(4, 90, 100, 150);
		turn.setStartTime(0);
		Transformation t = new Transformation();
		turn.getTransformation(turn.getDuration(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// For a rotation matrix, atan2 of the y skew and the x scale is the rotation angle,
		// converted here to degrees.
		return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	private static int drawable(View parent, int id) {
		// This is the resource id the image's drawable was created from, so it can be compared
		// with R.drawable constants.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
