/*
 * Drives HomeActivity as a signed-in user would: each test signs in its own account, sets up
 * server data through HttpUtil, then opens the screen with openHome. openHome launches the app,
 * lets the 2 s start delay pass and starts the screen the launcher asked for. tab clicks a bottom
 * tab and commits its fragment switch at once, and shown returns the one visible fragment view in
 * fl_content, so tests can look up views of the current tab.
 */
package com.renmenia.children.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.widget.wheel.WheelView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.menu.ErTongActivity;
import com.renmenia.children.ui.menu.MyDeviceActivity;
import com.renmenia.children.ui.menu.SetActivity;
import com.renmenia.children.ui.menu.UsehelpActivity;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}
	/**
	 * Base of the interface calls; each call appends its own path.
	 */
	static final String API = "http://server.example/baby_apple/index.php/Interface/";

	/** Launches the app of a signed-in user and builds the home screen it starts after 2 s. */
	public static HomeActivity openHome() {
		AppDriver.launch();
		// 2100 ms is 100 ms beyond the 2 s start delay, so the next screen has been started by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Fails with a cast error if the stored user did not lead to HomeActivity.
		HomeActivity home = (HomeActivity) AppDriver.start(AppDriver.nextStarted());
		// the start's own requests (unread state, remarks) answer before the test acts
		AppDriver.settle();
		return home;
	}

	/**
	 * Taps a bottom tab. The server here answers at once, so the tab's switch is committed before
	 * the answer to the unread request it sends comes back, as it is on a phone.
	 */
	public static void tab(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		// Without this the switch stays pending on the looper, and the unread answer could arrive
		// first.
		home.getSupportFragmentManager().executePendingTransactions();
	}

	static String json(String text, String member) {
		// Reads data.member as a string: {"data":{"avatar":"a.png"}} with member avatar gives
		// a.png; a missing data object or member throws.
		return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data").get(member).getAsString();
	}

	@Test
	public void homeOpensWithChildNameAvatarAndRemarks() {
		UserObj user = AppDriver.signIn("13950000001", "123456", "小明");
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("sid", user.getSdata().getId());
		form.put("content", "喝了半杯水");
		HttpUtil.httpPost(API + "Interface/addRemark", form);
		form.clear();
		form.put("id", user.getSdata().getId());
		HashMap<String, String> file = new HashMap<String, String>();
		file.put("avatar", new File("src/main/res/drawable/temp_arrow.png").getAbsolutePath());
		// Uploads the picture as the avatar form file; the answer's data.avatar is the stored
		// value used below.
		String avatar = json(HttpUtil.postFile(API + "Interface/editeUser", form, file), "avatar");
		UserModelObj child = user.getSdata();
		child.setAvatar(avatar);
		child.setThumb(avatar);
		// The edited user is stored under "user" so the home screen reads the new avatar and
		// thumb.
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", user);

		HomeActivity home = openHome();
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.listview)).getRefreshableView();
		ImageView head = (ImageView) home.findViewById(R.id.iv_headimg);
		// Both must hold: remarks have filled the list beyond one row, and the avatar has been
		// drawn through RoundedBitmapDisplayer.
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter().getCount() > 1
				&& head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000));
		List<String> texts = new ArrayList<String>();
		AppDriver.texts(home.findViewById(R.id.fl_content), texts);
		// The child's name is the first text in fl_content, and the remark added above must appear
		// among the rest.
		assertEquals("小明", texts.get(0));
		assertTrue(texts.contains("喝了半杯水"));
	}

	@Test
	public void tabsSwitchFragmentsWithTitles() {
		AppDriver.signIn("13950000002", "123456", "小红");
		HomeActivity home = openHome();
		View title = home.findViewById(R.id.ll_title);
		TextView doctor = (TextView) home.findViewById(R.id.tv_doctor);
		// The start tab is the temperature one: the title bar is hidden and its tab is selected.
		assertEquals(View.GONE, title.getVisibility());
		assertTrue(home.findViewById(R.id.tv_temperature).isSelected());

		tab(home, R.id.tv_doctor);
		// Runs the work the tab switch posted before the title and selection are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("我的医生", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(doctor.isSelected());
		assertNotNull(shown(home).findViewById(R.id.tv_ask));

		tab(home, R.id.tv_info);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("资讯", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(doctor.isSelected());
		// The info tab's fragment has a listview but no PullDownView, which only the temperature
		// fragment has; that tells the two apart.
		assertNull(shown(home).findViewById(R.id.PullDownView));
		assertNotNull(shown(home).findViewById(R.id.listview));

		tab(home, R.id.tv_temperature);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, title.getVisibility());
		assertNotNull(shown(home).findViewById(R.id.PullDownView));
	}

	@Test
	public void sideMenuSlidesInAndOutAndOpensItsEntries() {
		AppDriver.signIn("13950000003", "123456", "小刚");
		HomeActivity home = openHome();
		View menu = home.findViewById(R.id.fl_left);
		assertEquals(View.GONE, menu.getVisibility());
		// The menu opens from the visible fragment's button and closes from its own ll_left.
		shown(home).findViewById(R.id.ll_left).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(menu.getAnimation());
		menu.findViewById(R.id.ll_left).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		tab(home, R.id.tv_doctor);
		home.findViewById(R.id.ll_left).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// entries and screens are paired by index, so they must keep the same length and order.
		int[] entries = { R.id.ll_add_ertong, R.id.tv_mydevice, R.id.tv_userhelp, R.id.tv_myset };
		Class<?>[] screens = { ErTongActivity.class, MyDeviceActivity.class, UsehelpActivity.class, SetActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Each entry closes the menu, so it is reopened before every click.
			home.showLeft();
			menu.findViewById(entries[i]).performClick();
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(screens[i].getName(), AppDriver.nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void unreadDotFollowsTheDoctorsAnswers() {
		UserObj user = AppDriver.signIn("13950000004", "123456", "小丽");
		HomeActivity home = openHome();
		View dot = home.findViewById(R.id.iv_bot_red);
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("child_id", user.getSdata().getId());
		form.put("content", "发烧两天了");
		form.put("ask_type", "0");
		form.put("record_id", "");
		// An empty record_id asks a new question; the answer's data.record_id names the record it
		// made.
		String record = json(HttpUtil.postFile(API + "HealthApple/askDoctorPartner", form, null), "record_id");
		// Asking alone leaves the dot hidden.
		assertEquals(View.INVISIBLE, dot.getVisibility());

		form.clear();
		form.put("record_id", record);
		form.put("content", "多喝水，注意观察");
		HttpUtil.httpPost("http://server.example/baby_apple/admin/doctorAnswer", form);
		// The tab switch sends the unread request, whose answer now reports the doctor's reply.
		tab(home, R.id.tv_doctor);
		assertTrue(AppDriver.waitUntil(() -> dot.getVisibility() == View.VISIBLE, 10000));

		form.clear();
		form.put("record_id", record);
		HttpUtil.httpPost(API + "HealthApple/getAnswerDetails", form);
		// After the answer details were fetched, the next switch's unread request hides the dot
		// again.
		tab(home, R.id.tv_info);
		assertTrue(AppDriver.waitUntil(() -> dot.getVisibility() == View.INVISIBLE, 10000));
	}

	@Test
	public void backTwiceLogsOutAndCloses() {
		AppDriver.signIn("13950000005", "123456", "小军");
		HomeActivity home = openHome();
		// Waits for the start's own toast first, so that toast cannot replace the back prompt
		// checked below.
		assertTrue(AppDriver.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed: it only shows the prompt and leaves the screen open.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second back shows a progress dialog; the screen then finishes and dismisses it.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppDriver.waitUntil(() -> home.isFinishing() && !dialog.isShowing(), 10000));
		// No other toast followed the second press.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doctorTabGetsTheTwoWheelPickersValueThroughHome() {
		AppDriver.signIn("13950000006", "123456", "小芳");
		HomeActivity home = openHome();
		tab(home, R.id.tv_doctor);
		shadowOf(Looper.getMainLooper()).idle();
		TextView high = (TextView) shown(home).findViewById(R.id.tv_high_temp);
		// Waits until the field has its first text from the loaded data before opening the picker.
		assertTrue(AppDriver.waitUntil(() -> high.length() > 0, 10000));
		high.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("最高体温(℃)", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		((WheelView) dialog.findViewById(R.id.wv_one)).setCurrentItem(3);
		((WheelView) dialog.findViewById(R.id.wv_two)).setCurrentItem(5);
		// Confirming with item 3 of wv_one and item 5 of wv_two must put 38.5 into the field.
		dialog.findViewById(R.id.iv_check).performClick();
		assertEquals("最高体温:38.5℃", high.getText().toString());
	}

	/** The view of the one fragment in fl_content that is not hidden. */
	public static View shown(HomeActivity home) {
		ViewGroup content = (ViewGroup) home.findViewById(R.id.fl_content);
		View found = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Fails when a second child is visible; with none visible, the result is null.
				assertNull(found);
				found = content.getChildAt(i);
			}
		}
		return found;
	}
}
