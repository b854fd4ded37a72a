/*
 * Exercises the doctor tab of home. It covers the temperature summary derived from stored
 * readings, the four answer groups and the wheel pickers, and the path through the note screen and
 * the form to a submitted consultation. It also covers the paged consultation list with unread
 * dots, and the tab's broadcast receiver. doctorTab is the shared entry, also used by the thread
 * tests: it switches home to the tab and waits for the summary, which arrives after a request.
 * pickOne wraps the one-wheel picker. Server state is seeded through ServerData before home opens,
 * with readings placed whole hours back using HOUR.
 */
package com.renmenia.children.ui.fragment;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.widget.wheel.WheelView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.MediaScanner;
import com.renmenia.children.R;
import com.renmenia.children.obj.FormDataObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.ui.doctor.ProblemFormActivity;
import com.renmenia.children.ui.doctor.ProblemMoreActivity;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.ui.temperature.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DoctorFragmentTest {

	@After
	public void settle() {
		AppDriver.settle();
	}
	private static final long HOUR = 3600 * 1000L;

	/** Opens the one-wheel picker of a field, turns it to item, confirms. */
	static void pickOne(View tab, int field, int item) {
		// The picker dialog exists only after the click's work runs, so the looper is idled before
		// it is read. setCurrentItem takes a zero-based index, and iv_check confirms the choice.
		tab.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.wv_one)).setCurrentItem(item);
		dialog.findViewById(R.id.iv_check).performClick();
	}

	/** Home of a signed-in user on its doctor tab, once the temperature summary came; the tab's view. */
	public static View doctorTab(HomeActivity home) {
		HomeActivityTest.tab(home, R.id.tv_doctor);
		shadowOf(Looper.getMainLooper()).idle();
		View tab = HomeActivityTest.shown(home);
		// An empty high-temperature text means the summary has not arrived yet. Even with no
		// readings it later shows -℃, so the wait ends in both cases.
		assertTrue(AppDriver.waitUntil(() -> text(tab, R.id.tv_high_temp).length() > 0, 10000));
		return tab;
	}

	@Test
	public void askADoctorFromTheAnswersWithAPicture() {
		UserObj user = AppDriver.signIn("13960006011", "123456", "小医");
		long now = System.currentTimeMillis();
		// The readings are 39.2 two hours ago and 37.0 one hour ago. The summary's highest is
		// therefore 39.2, the lowest it fell to is 37.0 and the fever spans one day. With a single
		// peak there is no interval, which shows as -.
		ServerData.reading(user.getSdata().getId(), now - 2 * HOUR, 39.2, 50);
		ServerData.reading(user.getSdata().getId(), now - HOUR, 37.0, 50);
		HomeActivity home = HomeActivityTest.openHome();
		View tab = doctorTab(home);
		assertEquals("最高体温:39.2℃", text(tab, R.id.tv_high_temp));
		assertEquals("发热天数:1天", text(tab, R.id.tv_fever_days));
		assertEquals("体温最低降至:37.0℃", text(tab, R.id.tv_low_temp));
		assertEquals("体温高峰时间间隔:-小时", text(tab, R.id.tv_high_temp_hours));

		// One tap lands in each of the four answer groups.
		for (int id : new int[] { R.id.tv_item1_no, R.id.tv_item2_yes, R.id.tv_item3_no, R.id.tv_item4_yes }) {
			tab.findViewById(id).performClick();
		}
		// Wheel index 2 gives 3天, replacing the one day derived from the readings.
		pickOne(tab, R.id.tv_fever_days, 2);
		assertEquals("发热天数:3天", text(tab, R.id.tv_fever_days));
		// The trend field is reachable only after tv_showdetail is tapped, and index 0 there is 高.
		tab.findViewById(R.id.tv_showdetail).performClick();
		pickOne(tab, R.id.tv_temp_to, 0);
		assertEquals("体温越来越:高", text(tab, R.id.tv_temp_to));
		tab.findViewById(R.id.tv_next).performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals(ProblemMoreActivity.class.getName(), next.getComponent().getClassName());

		Activity more = AppDriver.start(next);
		((EditText) more.findViewById(R.id.et_content)).setText("咳嗽两天");
		GridView grid = (GridView) more.findViewById(R.id.gv_pic);
		// While the grid has no pictures, the add cell is at position 0. After the album pick the
		// grid holds the picture plus the add cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_select).performClick();
		MediaScanner.pick(more);
		assertTrue(AppDriver.waitUntil(() -> grid.getCount() == 2, 10000));
		more.findViewById(R.id.tv_create_form).performClick();
		Intent formIntent = AppDriver.nextStarted();
		assertEquals(ProblemFormActivity.class.getName(), formIntent.getComponent().getClassName());
		// The local path is kept so that its deletion after submission can be checked.
		String picture = ((FormDataObj) formIntent.getSerializableExtra("data")).getPicList_path().get(0);

		Activity form = AppDriver.start(formIntent);
		assertEquals("姓名：小医", text(form.getWindow().getDecorView(), R.id.tv_name));
		// The form lists all eight answers under its own labels: the summary values, the picked
		// values and the group answers.
		assertEquals("最高温度为多少：39.2℃\n已发热天数为多少：3天\n口服退烧药后有什么症状：不正常\n体温高峰越高或越低：高"
				+ "\n体温高峰最低降到多少度：37.0℃\n发热有没有寒颤：否\n有没有热性惊厥病史：是\n有没有皮疹：是",
				text(form.getWindow().getDecorView(), R.id.tv_symptom));
		assertEquals(1, ((GridView) form.findViewById(R.id.gv_pic)).getCount());
		// tv_right submits. After the success toast, half a second of idle lets both the note
		// screen and the form close.
		form.findViewById(R.id.tv_right).performClick();
		assertTrue(AppDriver.waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(more.isFinishing() && form.isFinishing());
		// The picture copy made for the form no longer exists.
		assertTrue(!new java.io.File(picture).exists());

		// After the submission the tab shows its consultation view and its answers are reset: the
		// trend text is blank and group one has no selection.
		assertTrue(tab.findViewById(R.id.tv_talk).isSelected());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_talk).getVisibility());
		assertEquals("体温越来越:", text(tab, R.id.tv_temp_to));
		assertTrue(!tab.findViewById(R.id.tv_item1_no).isSelected());
		ListView talks = ((PullToRefreshListView) tab.findViewById(R.id.lv_doctor)).getRefreshableView();
		assertTrue(AppDriver.waitUntil(() -> talks.getAdapter().getCount() == 1 + 1, 10000));
		// The newest consultation's q_id is the record whose messages are read back.
		String record = ServerData.post("HealthApple/getAllAnswer", "uid", user.getUid(), "start", "0")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("q_id").getAsString();
		JsonArray messages = ServerData.post("HealthApple/getAnswerDetails", "record_id", record).getAsJsonArray("data");
		assertEquals(2, messages.size());
		// The server keeps two messages. The first is the text, where the chill answer reads 无
		// instead of the form's 否. The second has ask_type 1 and an uploaded picture address as
		// its content.
		assertEquals("发热问题：\n最高体温：39.2℃\n发热天数：3天\n口服退烧药后：不正常\n体温高峰越来越：高\n体温高峰最低降至：37.0℃"
				+ "\n发热有没有寒颤：无\n有没有热性惊厥病史：是\n有没有皮疹：是\n\n问题补充：\n咳嗽两天",
				messages.get(0).getAsJsonObject().get("content").getAsString());
		assertEquals("1", messages.get(1).getAsJsonObject().get("ask_type").getAsString());
		assertTrue(messages.get(1).getAsJsonObject().get("content").getAsString().contains("/uploads/ask_"));
	}

	@Test
	public void summaryShowsDashesWithoutReadingsAndRefreshSpinsAndReloadsIt() {
		UserObj user = AppDriver.signIn("13960006013", "123456", "小温");
		View tab = doctorTab(HomeActivityTest.openHome());
		// With no readings, every summary value is a dash.
		assertEquals("最高体温:-℃", text(tab, R.id.tv_high_temp));
		assertEquals("发热天数:-天", text(tab, R.id.tv_fever_days));
		assertEquals("体温最低降至:-℃", text(tab, R.id.tv_low_temp));
		assertEquals("体温高峰时间间隔:-小时", text(tab, R.id.tv_high_temp_hours));
		tab.findViewById(R.id.tv_showdetail).performClick();
		pickOne(tab, R.id.tv_temp_to, 1);
		assertEquals("体温越来越:低", text(tab, R.id.tv_temp_to));

		long now = System.currentTimeMillis();
		// Four readings an hour apart, starting four hours ago: 38.5, 37.0, 39.0, 37.2. The
		// highest is 39.0 and the lowest 37.0. The peaks 38.5 and 39.0 lie two hours apart, giving
		// 2.0小时.
		double[] temps = { 38.5, 37.0, 39.0, 37.2 };
		for (int i = 0; i < temps.length; i++) {
			ServerData.reading(user.getSdata().getId(), now - (4 - i) * HOUR, temps[i], 50);
		}
		View refresh = tab.findViewById(R.id.iv_refresh);
		// Clearing the animation first means a non-null animation after the click shows that the
		// refresh started the spin.
		refresh.clearAnimation();
		refresh.performClick();
		assertTrue(refresh.getAnimation() != null);
		assertTrue(AppDriver.waitUntil(() -> text(tab, R.id.tv_high_temp).equals("最高体温:39.0℃"), 10000));
		assertEquals("体温最低降至:37.0℃", text(tab, R.id.tv_low_temp));
		assertEquals("体温高峰时间间隔:2.0小时", text(tab, R.id.tv_high_temp_hours));
		// The reload also clears the trend picked earlier.
		assertEquals("体温越来越:", text(tab, R.id.tv_temp_to));
	}

	@Test
	public void eachAnswerGroupHoldsOneChoiceAndPickersFillTheFieldTheyOpenedFor() {
		AppDriver.signIn("13960006014", "123456", "小选");
		HomeActivity home = HomeActivityTest.openHome();
		View tab = doctorTab(home);
		View yes = tab.findViewById(R.id.tv_item1_yes), no = tab.findViewById(R.id.tv_item1_no),
				none = tab.findViewById(R.id.tv_item1_none);
		// Each group holds at most one choice, and tapping the selected one again clears it. Group
		// one therefore ends with nothing selected.
		yes.performClick();
		no.performClick();
		assertTrue(!yes.isSelected() && no.isSelected() && !none.isSelected());
		none.performClick();
		none.performClick();
		assertTrue(!yes.isSelected() && !no.isSelected() && !none.isSelected());
		// Two taps leave group two empty, and group three ends on its no answer.
		tab.findViewById(R.id.tv_item2_yes).performClick();
		tab.findViewById(R.id.tv_item2_yes).performClick();
		tab.findViewById(R.id.tv_item3_yes).performClick();
		tab.findViewById(R.id.tv_item3_no).performClick();

		// The low-temperature picker has two wheels, and indices 1 and 5 yield 36.5℃ here. Only
		// the field that opened the picker changes.
		tab.findViewById(R.id.tv_low_temp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.wv_one)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.wv_two)).setCurrentItem(5);
		dialog.findViewById(R.id.iv_check).performClick();
		assertEquals("体温最低降至:36.5℃", text(tab, R.id.tv_low_temp));
		assertEquals("最高体温:-℃", text(tab, R.id.tv_high_temp));
		// Index 5 of the interval wheel gives 6 hours.
		pickOne(tab, R.id.tv_high_temp_hours, 5);
		assertEquals("体温高峰时间间隔:6小时", text(tab, R.id.tv_high_temp_hours));
		assertEquals("发热天数:-天", text(tab, R.id.tv_fever_days));

		tab.findViewById(R.id.tv_next).performClick();
		FormDataObj form = (FormDataObj) AppDriver.nextStarted().getSerializableExtra("data");
		// Only group three keeps a choice, so getSelect_3, joined last, is the only non-empty
		// part.
		assertEquals("|||否", form.getSelect_1() + "|" + form.getSelect_2() + "|" + form.getSelect_4() + "|" + form.getSelect_3());
		// The high temperature was never set, so it stays empty.
		assertEquals("36.5|6|", form.getLowTemp() + "|" + form.getHighTempHours() + "|" + form.getHighTemp());
	}

	@Test
	public void consultationsLoadByPagesWithUnreadDotsAndOpenTheirThread() throws Exception {
		UserObj user = AppDriver.signIn("13960006015", "123456", "小诊");
		String unread = null;
		// Eleven answers are created. Fetching the details of the first ten marks them read, which
		// leaves only the last one unread.
		for (int i = 0; i < 11; i++) {
			unread = ServerData.doctorAnswer(user.getSdata().getId(), "多喝水", "0", "李医生");
			if (i < 10) {
				ServerData.post("HealthApple/getAnswerDetails", "record_id", unread);
			}
		}
		View tab = doctorTab(HomeActivityTest.openHome());
		tab.findViewById(R.id.tv_talk).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_talk).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) tab.findViewById(R.id.lv_doctor);
		ListView list = pull.getRefreshableView();
		// The first page holds ten consultations after the row at position 0.
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1 + 10, 10000));
		AppDriver.settle();
		// A pull while the server is unreachable must end its refreshing state without adding
		// rows.
		InfoFragmentTest.offline(() -> {
			pull.pullToRefresh(false);
			assertTrue(AppDriver.waitUntil(() -> !pull.isRefreshing(), 10000));
		});
		// the failed page is asked again
		pull.pullToRefresh(false);
		// The page that failed is loaded now and adds the eleventh consultation.
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1 + 11 && !pull.isRefreshing(), 10000));
		int toasts = ShadowToast.shownToastCount();
		// A further pull finds nothing more: it shows the 暂无数据 toast and adds no row.
		pull.pullToRefresh(false);
		assertTrue(AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 11, list.getAdapter().getCount());
		// The pull with true reloads from the start, back to a single page of ten.
		pull.pullToRefresh(true);
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1 + 10 && !pull.isRefreshing(), 10000));

		String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
		int dotted = -1;
		// Every row shows the user's name, an HH:mm time, and today's date followed by 问诊. Exactly
		// one row may carry a dot, and its position is remembered.
		for (int i = 1; i <= 10; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("小诊", text(row, R.id.tv_name));
			assertTrue(text(row, R.id.tv_time).matches("\\d\\d:\\d\\d"));
			assertEquals(today + " 问诊", text(row, R.id.tv_date));
			if (row.findViewById(R.id.iv_bot_red).getVisibility() == View.VISIBLE) {
				assertEquals(-1, dotted);
				dotted = i;
			}
		}
		list.performItemClick(null, dotted, dotted);
		Intent open = AppDriver.nextStarted();
		assertEquals(TalkDetailActivity.class.getName(), open.getComponent().getClassName());
		// The dotted row belongs to the single unread consultation.
		assertEquals(unread, ((TalkListObj) open.getSerializableExtra("data")).getQ_id());
	}

	@Test
	public void leavingHomeUnregistersTheTabsReceiver() {
		AppDriver.signIn("13960017016", "123456", "小关");
		// After launch, 2.1 s of idle lets the start screen start home. Home is then built from
		// that intent inside a controller, so that it can be destroyed later.
		AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppDriver.nextStarted()).setup();
		AppDriver.settle();
		doctorTab(home.get());
		Intent reload = new Intent("com.renmenia.children.doctorfragment");
		// The tab's receiver for its reload action exists while home lives and is gone once home
		// is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reload));
		home.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(reload));
		// the temperature tab, hidden behind this one, lets go of its receiver too
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.renmenia.children.HomeActivity")));
	}
}
