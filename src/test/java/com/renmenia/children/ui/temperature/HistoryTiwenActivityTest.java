/*
 * Drives the temperature-history screen under Robolectric against data seeded per test through
 * ServerData, then checks what the date label, the hourly curve and the remark list show. Each
 * test signs in a fresh phone number, seeds readings, alarms, remarks or doctor answers, opens the
 * screen with open() and polls with AppDriver.waitUntil, since the screen's data arrives after
 * open() returns. The static helpers rows, curve, row and tapRow read and drive the list and the
 * graph. MarkActivityTest reuses open, day, rows, readingToday, tapRow and pullUpToEmptyPage to
 * reach the editor the way the history screen does.
 */
package com.renmenia.children.ui.temperature;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.blecore.SamplingData;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;
import com.renmenia.children.widget.HistoryCurvaGraph;
import com.renmenia.children.widget.PickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTiwenActivityTest {

	/**
	 * Runs after every test, failing ones included, so each test ends through AppDriver.settle
	 * before the next one starts.
	 */
	@After
	public void settle() {
		AppDriver.settle();
	}

	/** As TemperatureFragment opens it: startActivityForResult(HistoryTiwenActivity.class, null, 4). */
	static HistoryTiwenActivity open() {
		return (HistoryTiwenActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HistoryTiwenActivity.class));
	}

	/**
	 * Formats today's date shifted by daysFromToday with the given SimpleDateFormat pattern;
	 * Calendar.add rolls over months and years, so day(-3, "yyyy-MM-dd") taken on the second of a
	 * month gives a date in the previous month.
	 */
	public static String day(int daysFromToday, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/**
	 * Epoch milliseconds for the given local hour and minute on the shifted day, with seconds set
	 * to 0; milliseconds stay as Calendar.getInstance took them. For example, at(-3, 14, 20) lands
	 * in hour 14 of that day, which is where curve() expects the 38.6 reading.
	 */
	static long at(int daysFromToday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis();
	}

	/** The remarks the screen's list holds, in order. */
	static List<MarkObj> rows(HistoryTiwenActivity a) {
		// The PullToRefreshListView wraps a plain ListView whose adapter is a
		// HeaderViewListAdapter, so remarks are read through getWrappedAdapter and header or
		// footer rows are never counted.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		List<MarkObj> out = new ArrayList<MarkObj>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			out.add((MarkObj) adapter.getWrappedAdapter().getItem(i));
		}
		return out;
	}

	/** The hourly temperatures the day's curve holds (0 where the hour has none). */
	@SuppressWarnings("unchecked")
	static double[] curve(HistoryTiwenActivity a) {
		// Reads the graph's private tempList by reflection, so the test checks the values the
		// widget was given rather than pixels; if that field is renamed, every call throws
		// IllegalStateException.
		HistoryCurvaGraph graph = (HistoryCurvaGraph) a.historyCurvaGraphWidget.findViewById(R.id.history_curva);
		List<SamplingData> list;
		try {
			Field f = HistoryCurvaGraph.class.getDeclaredField("tempList");
			f.setAccessible(true);
			list = (List<SamplingData>) f.get(graph);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// One entry per list element; the first test expects 24, one per hour, with
		// getTemperature() 0 for hours that have no reading.
		double[] out = new double[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i).getTemperature();
		}
		return out;
	}

	/**
	 * A down event and an up event 50 ms later at the same x and y 20, sharing one down time as
	 * MotionEvent expects, give the picker a press and release with no movement between them.
	 */
	static void tap(PickerView pv, float x) {
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20, 0));
	}

	static PullToRefreshListView list(HistoryTiwenActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.listview);
	}

	/** Pulls the remark list up and waits for the "no more" answer of an empty later page. */
	static void pullUpToEmptyPage(HistoryTiwenActivity a) {
		// Resetting first keeps an earlier "没有更多数据" toast from satisfying the wait; the pull-up
		// request must return true for the load to have started.
		ShadowToast.reset();
		assertTrue(list(a).pullToRefresh(false));
		assertTrue(AppDriver.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/**
	 * Seeds two readings and an alarm three days back and nothing since then, so the screen opens
	 * on that day rather than today.
	 */
	@Test
	public void showsLastDayWithItsCurveAndRemarksAndOtherDaysArePicked() {
		UserObj user = AppDriver.signIn("13981080001", "abc123", "小明");
		String child = user.getSdata().getId();
		ServerData.reading(child, at(-3, 9, 10), 37.5, 55);
		ServerData.reading(child, at(-3, 14, 20), 38.6, 60);
		ServerData.alarm(child, day(-3, "yyyy-MM-dd") + " 14:20:00", day(-3, "yyyy-MM-dd") + " 14:50:00", 38.6);

		HistoryTiwenActivity a = open();
		// Waits for both loads: one alarm row (type 1) and a 24-hour curve, where hour 9 holds
		// 37.5, hour 14 holds 38.6 and hour 10 stays 0.
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 1 && curve(a).length == 24, 10000));
		assertEquals(day(-3, "yyyy-MM-dd"), text(a, R.id.tv_date));
		assertEquals(1, rows(a).get(0).getType());
		double[] temps = curve(a);
		assertEquals(37.5, temps[9], 0.001);
		assertEquals(38.6, temps[14], 0.001);
		assertEquals(0, temps[10], 0.001);
		HistoryCurvaGraph graph = (HistoryCurvaGraph) a.historyCurvaGraphWidget.findViewById(R.id.history_curva);
		// Draws the graph onto an offscreen bitmap of its own size so the widget's draw path runs;
		// afterwards it holds one child, the drawn day inside its scroll view.
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(1, graph.getChildCount());// the drawn day, in its scroll view
		// On a list with a single row, a pull-up gets the empty-page answer and appends nothing.
		pullUpToEmptyPage(a);
		assertEquals(1, rows(a).size());

		// the date dialog picks the next day
		a.findViewById(R.id.tv_date).performClick();
		// The date label opens a DatePickerDialog; moving it to two days back and confirming picks
		// the day after the seeded one, which has no readings and no remarks.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -2);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The curve still has an hour 14 but it reads 0, and iv_line is hidden, because the picked
		// day has no data.
		assertTrue(AppDriver.waitUntil(() -> rows(a).isEmpty() && curve(a)[14] == 0, 10000));
		assertEquals(day(-2, "yyyy-MM-dd"), text(a, R.id.tv_date));
		assertEquals(View.GONE, a.findViewById(R.id.iv_line).getVisibility());
		pullUpToEmptyPage(a);

		// a tap on the day left of the centre in the 31-day line goes back
		PickerView pv = (PickerView) a.findViewById(R.id.pv_list);
		// A tap one seventh of the width left of centre lands on the previous day in the picker's
		// 31-day row, which reloads the seeded day.
		tap(pv, pv.getWidth() / 2f - pv.getWidth() / 7f);
		assertEquals(day(-3, "yyyy-MM-dd"), text(a, R.id.tv_date));
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 1 && curve(a)[14] == 38.6, 10000));
	}

	/** A reading now, so that the last day with data is today. */
	static void readingToday(String child) {
		// Using the current time puts the newest reading on today, so the screen opens on today
		// and shows today's remarks and alarms.
		ServerData.reading(child, System.currentTimeMillis(), 36.8, 50);
	}

	/**
	 * Builds a fresh row view from the wrapped adapter with no convertView, so its fields are
	 * bound from the item at index; clicks on its children still reach the adapter's handlers even
	 * though it is not the view on screen.
	 */
	static View row(HistoryTiwenActivity a, int index) {
		ListView lv = list(a).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	/** Taps the remark at index as a finger would tap its row. */
	static void tapRow(HistoryTiwenActivity a, int index) {
		ListView lv = list(a).getRefreshableView();
		// In ListView positions, header views come before the items, so the item index is offset
		// by getHeaderViewsCount(); performItemClick then hands the screen's item listener the
		// same position and id a real tap gives.
		int position = lv.getHeaderViewsCount() + index;
		lv.performItemClick(row(a, index), position, lv.getItemIdAtPosition(position));
	}

	/**
	 * Ten remarks plus one alarm for today, with remarks listed newest first and the alarm only
	 * reached by a pull-up.
	 */
	@Test
	public void remarkPagesAppendOnPullUpAndADeleteAfterConfirmReloadsTheFirstPage() {
		UserObj user = AppDriver.signIn("13981080002", "abc123", "小明");
		String child = user.getSdata().getId();
		readingToday(child);
		ServerData.alarm(child, day(0, "yyyy-MM-dd") + " 00:00:01", day(0, "yyyy-MM-dd") + " 00:30:00", 38.2);
		for (int i = 1; i <= 10; i++) {
			ServerData.addRemark(child, "备注" + i);
		}

		HistoryTiwenActivity a = open();
		// The first load shows 10 of the 11 items with 备注10 first, and the alarm arrives as the
		// eleventh row on the next page.
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 10, 10000));
		assertEquals("备注10", rows(a).get(0).getContent());
		assertTrue(list(a).pullToRefresh(false));
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 11, 10000));
		assertEquals(1, rows(a).get(10).getType());
		pullUpToEmptyPage(a);
		assertEquals(11, rows(a).size());

		// The delete control on a fresh row view still reaches the screen's delete handler, which
		// asks for confirmation first; the negative button cancels, and the server still holds
		// 备注10.
		row(a, 0).findViewById(R.id.ll_cancel).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认要删除备注吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertEquals("备注10", ServerData.remarks(child, "").get(0).getContent());

		row(a, 0).findViewById(R.id.ll_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming deletes on the server and, after the toast, reloads from the first page: 10
		// rows with 备注9 first and the alarm now last on page one.
		assertTrue(AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 10 && "备注9".equals(rows(a).get(0).getContent()), 10000));
		assertEquals(1, rows(a).get(9).getType());
	}

	/**
	 * Seeds one own remark, one doctor answer with answer type "1" and an image URL, and one alarm
	 * at 00:00:01 today; the list shows the doctor answer first, then the own remark, then the
	 * alarm.
	 */
	@Test
	public void rowsAreDrawnByTypeAndOwnAndDoctorRemarksOpenTheirScreens() {
		UserObj user = AppDriver.signIn("13981080003", "abc123", "小明");
		String child = user.getSdata().getId();
		readingToday(child);
		ServerData.alarm(child, day(0, "yyyy-MM-dd") + " 00:00:01", day(0, "yyyy-MM-dd") + " 00:30:00", 38.2);
		ServerData.addRemark(child, "宝宝睡着了");
		String record = ServerData.doctorAnswer(child, "http://server.example/x.jpg", "1", "李医生");

		HistoryTiwenActivity a = open();
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 3, 10000));
		// Rows are drawn by item type. The doctor answer shows the doctor's name and [图片] with no
		// delete control. The own remark shows the child's name and a delete control. The alarm
		// shows the app name, the alarm head icon and its time cut to minutes.
		View doctor = row(a, 0), own = row(a, 1), alarm = row(a, 2);
		assertEquals("李医生", ((TextView) doctor.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("[图片]", ((TextView) doctor.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.GONE, doctor.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals("小明", ((TextView) own.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("宝宝睡着了", ((TextView) own.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, own.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals(a.getString(R.string.app_name), ((TextView) alarm.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.iv_headimg_baoj).getVisibility());
		assertEquals(View.GONE, alarm.findViewById(R.id.iv_headimg).getVisibility());
		assertEquals(View.GONE, alarm.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals("00:00", ((TextView) alarm.findViewById(R.id.tv_time)).getText().toString());

		// Tapping the doctor answer starts TalkDetailActivity with a TalkListObj whose q_id is the
		// consultation's record id and whose child is the one shown.
		tapRow(a, 0);
		Intent talk = AppDriver.nextStarted();
		assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
		TalkListObj consultation = (TalkListObj) talk.getSerializableExtra("data");
		assertEquals(record, consultation.getQ_id());
		assertEquals(child, consultation.getChild_id());

		// Tapping an own remark starts MarkActivity for result with request code 2 and passes the
		// MarkObj to edit.
		tapRow(a, 1);
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MarkActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(2, edit.requestCode);
		assertEquals("宝宝睡着了", ((MarkObj) edit.intent.getSerializableExtra("data")).getContent());
	}

	/**
	 * A second child, 小红, is added on the server, and no readings exist, so the screen falls back
	 * to today with a "暂无体温数据" toast.
	 */
	@Test
	public void withoutReadingsTodayIsShownAndAnotherChildPickedShowsItsOwnRemarks() {
		UserObj user = AppDriver.signIn("13981080004", "abc123", "小明");
		String first = user.getSdata().getId();
		HashMap<String, String> child = new HashMap<String, String>();
		child.put("uid", user.getUid());
		child.put("name", "小红");
		child.put("sex", "2");
		child.put("birthday", "2023-05-01");
		HttpUtil.postFile("http://server.example/baby_apple/index.php/Interface/Interface/addUser", child, new HashMap<String, String>());
		ServerData.addRemark(first, "小明的备注");

		HistoryTiwenActivity a = open();
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 1, 10000));
		assertEquals("暂无体温数据", ShadowToast.getTextOfLatestToast());
		assertEquals(day(0, "yyyy-MM-dd"), text(a, R.id.tv_date));

		// The name label opens a child picker dialog whose content appears later, so the wait
		// checks for the confirm view and for isShowing.
		a.findViewById(R.id.tv_name).performClick();
		assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_dia_right) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView children = ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
		assertEquals(2, children.getCount());
		// This test does not fix the order of the two children in the picker, so 小红's index is
		// found by name.
		int red = "小红".equals(((UserModelObj) children.getItemAtPosition(0)).getName()) ? 0 : 1;
		String redId = ((UserModelObj) children.getItemAtPosition(red)).getId();
		// Her remark and doctor answer are seeded after the dialog opened, so they show up only if
		// picking her reloads the list.
		ServerData.addRemark(redId, "小红的备注");
		ServerData.doctorAnswer(redId, "多喝水", "0", "李医生");
		// An item click marks the picked child default "1" and the other "0" inside the dialog
		// before iv_dia_right confirms.
		children.performItemClick(children.getAdapter().getView(red, null, children), red, red);
		assertEquals("1", ((UserModelObj) children.getItemAtPosition(red)).getDefaults());
		assertEquals("0", ((UserModelObj) children.getItemAtPosition(1 - red)).getDefaults());
		picker.findViewById(R.id.iv_dia_right).performClick();

		assertEquals("小红", text(a, R.id.tv_name));
		// 小红's rows show her doctor answer first and her remark second, and the date stays today.
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 2 && "小红的备注".equals(rows(a).get(1).getContent()), 10000));
		assertEquals(day(0, "yyyy-MM-dd"), text(a, R.id.tv_date));

		// the doctor's answer opens the consultation of the child shown, not the default one
		tapRow(a, 0);
		TalkListObj consultation = (TalkListObj) AppDriver.nextStarted().getSerializableExtra("data");
		assertEquals(redId, consultation.getChild_id());
		assertEquals("小红", consultation.getChild_name());
	}

	/**
	 * 小红 is made the default on the server and in the stored user, so the screen opens on her;
	 * confirming the picker with no item click must keep her rather than switch children.
	 */
	@Test
	public void aConfirmWithoutAPickKeepsTheChildShown() {
		UserObj user = AppDriver.signIn("13981080005", "abc123", "小明");
		HashMap<String, String> child = new HashMap<String, String>();
		child.put("uid", user.getUid());
		child.put("name", "小红");
		String added = HttpUtil.postFile("http://server.example/baby_apple/index.php/Interface/Interface/addUser", child, new HashMap<String, String>());
		// addUser answers with JSON whose data object is the new child.
		UserModelObj red = new Gson().fromJson(JsonParser.parseString(added).getAsJsonObject().get("data"), UserModelObj.class);
		// 小红, the second child, made the default as ErTongActivity leaves it
		ServerData.post("Interface/setDefault", "sid", red.getId());
		red.setDefaults("1");
		user.setSdata(red);
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", user);
		ServerData.addRemark(red.getId(), "小红的备注");

		HistoryTiwenActivity a = open();
		assertTrue(AppDriver.waitUntil(() -> rows(a).size() == 1, 10000));
		a.findViewById(R.id.tv_name).performClick();
		assertTrue(AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_dia_right) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dia_right).performClick();
		AppDriver.settle();
		assertEquals("小红", text(a, R.id.tv_name));
		assertEquals("小红的备注", rows(a).get(0).getContent());
	}
}
