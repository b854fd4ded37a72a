/*
 * Drives the home screen's temperature tab under Robolectric against a seeded test server. Each
 * test signs in, seeds remarks, alarms or doctor answers through ServerData, opens HomeActivity
 * and polls the list until the expected rows appear. The static helpers reach through the
 * PullToRefreshListView to its wrapped adapter, so data indexes skip header views, and they build
 * or click row views directly. Activities started for a result are run by AppDriver, and their
 * result code is handed back to home by hand; that hand-off is what triggers or withholds a
 * reload. AppDriver.settle runs after every test so pending work does not carry into the next one.
 */
package com.renmenia.children.ui.fragment;

import static com.renmenia.children.ui.temperature.HistoryTiwenActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.ui.temperature.HistoryTiwenActivity;
import com.renmenia.children.ui.temperature.MarkActivity;
import com.renmenia.children.ui.temperature.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The remark list on the temperature tab of home (TemperatureFragment with MarkAdapter). */
@RunWith(RobolectricTestRunner.class)
public class TemperatureFragmentRemarkTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	static PullToRefreshListView list(HomeActivity home) {
		// The lookup is scoped to fl_content, so the id listview is resolved only inside the tab's
		// content frame.
		return (PullToRefreshListView) home.findViewById(R.id.fl_content).findViewById(R.id.listview);
	}

	static List<MarkObj> rows(HomeActivity home) {
		// The refreshable ListView wraps the row adapter in a HeaderViewListAdapter. Reading the
		// wrapped adapter yields data rows only, so index 0 is the first remark and never a
		// header.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(home).getRefreshableView().getAdapter();
		List<MarkObj> out = new ArrayList<MarkObj>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			out.add((MarkObj) adapter.getWrappedAdapter().getItem(i));
		}
		return out;
	}

	static View row(HomeActivity home, int index) {
		ListView lv = list(home).getRefreshableView();
		// Each call builds a fresh view with no convert view. It reflects the adapter's current
		// data but is not the view attached to the list.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	static void tapRow(HomeActivity home, int index) {
		ListView lv = list(home).getRefreshableView();
		// performItemClick takes a list position, and list positions count headers, so the data
		// index is shifted. For example, with one header, data row 1 is position 2.
		int position = lv.getHeaderViewsCount() + index;
		lv.performItemClick(row(home, index), position, lv.getItemIdAtPosition(position));
	}

	static String time(HomeActivity home, int index) {
		// Reads the displayed time label from a freshly built row, so it follows the adapter's
		// formatting rather than the raw MarkObj time.
		return ((TextView) row(home, index).findViewById(R.id.tv_time)).getText().toString();
	}

	/** Types the content in MarkActivity and taps save, past its 500 ms double-tap guard. */
	static void save(Activity mark, String content) throws InterruptedException {
		((EditText) mark.findViewById(R.id.et_mark_content)).setText(content);
		// A real-time sleep of 520 ms clears the guard with a 20 ms margin.
		Thread.sleep(520);
		mark.findViewById(R.id.ll_right).performClick();
		// Waits up to 10 s for the save round trip to finish the activity before the caller reads
		// its result code.
		assertTrue(AppDriver.waitUntil(mark::isFinishing, 10000));
	}

	@Test
	public void pullUpAppendsAnEmptyLaterPageStepsBackAndAConfirmedDeleteReloads() {
		// Ten remarks fill the first page, so a later pull-up asks for page 1. Rows come newest
		// first, which is why 备注10 is expected at index 0.
		String child = AppDriver.signIn("13982080001", "abc123", "小明").getSdata().getId();
		for (int i = 1; i <= 10; i++) {
			ServerData.addRemark(child, "备注" + i);
		}
		HomeActivity home = HomeActivityTest.openHome();
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 10, 10000));
		assertEquals("备注10", rows(home).get(0).getContent());

		ShadowToast.reset();
		assertTrue(list(home).pullToRefresh(false));// page 1: empty
		assertTrue(AppDriver.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The empty page leaves the ten rows untouched, and iv_line stays visible.
		assertEquals(10, rows(home).size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.fl_content).findViewById(R.id.iv_line).getVisibility());
		// an older alarm now fills page 1, which the next pull asks for again
		ServerData.alarm(child, day(-3, "yyyy-MM-dd") + " 08:00:00", day(-3, "yyyy-MM-dd") + " 08:30:00", 38.5);
		assertTrue(list(home).pullToRefresh(false));
		// The new alarm row is appended after the ten remarks at index 10, with type 1.
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 11, 10000));
		assertEquals(1, rows(home).get(10).getType());

		// Confirms the delete dialog on the top row. After "删除成功" the list reloads, so 备注9 rises
		// to the top and the total drops back to 10 (nine remarks plus the alarm).
		row(home, 0).findViewById(R.id.ll_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 10 && "备注9".equals(rows(home).get(0).getContent()), 10000));
	}

	@Test
	public void rowsShowTodayYesterdayOrTheDateAndTapsOpenTheRemarkOrTheConsultation() {
		UserObj user = AppDriver.signIn("13982080002", "abc123", "小明");
		String child = user.getSdata().getId();
		// Two alarms (three days and one day back), one own remark and one doctor answer give four
		// rows. The doctor answer sorts first, with type 2.
		ServerData.alarm(child, day(-3, "yyyy-MM-dd") + " 09:05:00", day(-3, "yyyy-MM-dd") + " 09:35:00", 38.5);
		ServerData.alarm(child, day(-1, "yyyy-MM-dd") + " 21:40:00", day(-1, "yyyy-MM-dd") + " 22:10:00", 38.9);
		ServerData.addRemark(child, "宝宝睡着了");
		String record = ServerData.doctorAnswer(child, "多喝水", "0", "李医生");
		HomeActivity home = HomeActivityTest.openHome();
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 4, 10000));
		assertEquals(2, rows(home).get(0).getType());
		// A row from today shows only HH:mm, taken from characters 11 to 16 of its yyyy-MM-dd
		// HH:mm:ss time. Yesterday shows 昨天, two spaces and the time; older rows show the full
		// date and the time.
		assertEquals(rows(home).get(1).getTime().substring(11, 16), time(home, 1));
		assertEquals("昨天  21:40", time(home, 2));
		assertEquals(day(-3, "yyyy年MM月dd日") + " 09:05", time(home, 3));

		tapRow(home, 0);
		// The consultation row starts TalkDetailActivity with a TalkListObj carrying the answer's
		// record id and the child id.
		Intent talk = AppDriver.nextStarted();
		assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
		TalkListObj consultation = (TalkListObj) talk.getSerializableExtra("data");
		assertEquals(record, consultation.getQ_id());
		assertEquals(child, consultation.getChild_id());
		tapRow(home, 1);// within a second of the last tap: ignored
		assertNull(AppDriver.nextStarted());

		int[] ownAndAlarm = { 1, 2 };
		for (int index : ownAndAlarm) {
			// Advancing main-looper time by 1000 ms clears the one-second tap guard before each
			// tap. Both the own remark and the alarm row then open MarkActivity for result with
			// request code 2 and that row's MarkObj.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			tapRow(home, index);
			ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(MarkActivity.class.getName(), open.intent.getComponent().getClassName());
			assertEquals(2, open.requestCode);
			assertEquals(rows(home).get(index).getId(), ((MarkObj) open.intent.getSerializableExtra("data")).getId());
		}
	}

	@Test
	public void aDragDownFromARowMidwayScrollsTheListAndAHeadPulledBackPastItsStartComesToRest() {
		String child = AppDriver.signIn("13982080004", "abc123", "小明").getSdata().getId();
		for (int i = 1; i <= 10; i++) {
			ServerData.addRemark(child, "备注" + i);
		}
		HomeActivity home = HomeActivityTest.openHome();
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 10, 10000));
		// PullDownView is the view that receives the drags. Its scrollY is how far the head is
		// drawn out, and 0 means at rest.
		View pull = home.findViewById(R.id.fl_content).findViewById(R.id.PullDownView);
		ListView lv = list(home).getRefreshableView();

		// Scrolled down to a row that meets the list's top: a drag down scrolls the list back.
		lv.setSelectionFromTop(lv.getHeaderViewsCount() + 5, 0);
		shadowOf(Looper.getMainLooper()).idle();
		int first = lv.getFirstVisiblePosition();
		// A downward drag of 90 px that starts mid-list must scroll the list back toward the top,
		// not draw out the head.
		drag(pull, 100, 130, 160, 190);
		assertEquals(0, pull.getScrollY());
		assertTrue(lv.getFirstVisiblePosition() < first);

		// At the top: the head drawn out a little, then pushed back past its start and let go.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// From the top, the finger goes down 60 px and then back up 40 px before lifting, ending
		// 20 px below where it started.
		drag(pull, 100, 130, 160, 120);
		View root = pull.getRootView();
		// Drawing the whole window every 100 ms for one second lets any frame-driven return of the
		// head run. The head must end at scrollY 0.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {// the window's frames of the next second
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(frame);
		}
		assertEquals(0, pull.getScrollY());
	}

	/** A finger put down at the first height, moved through the others and lifted at the last. */
	private static void drag(View view, float... ys) {
		// All events share down time t. Each move comes 20 ms after the previous one, and the up
		// comes at t + 20 × length. For example, four heights give moves at t+20, t+40 and t+60
		// and the up at t+80.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * ys.length, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		// Runs the work the touch sequence posted so assertions see its outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedRemarksAndAHistoryDeleteReloadTheListAndABackOutDoesNot() throws InterruptedException {
		String child = AppDriver.signIn("13982080003", "abc123", "小明").getSdata().getId();
		ServerData.addRemark(child, "旧内容");
		HomeActivity home = HomeActivityTest.openHome();
		View tab = home.findViewById(R.id.fl_content);
		// One seeded remark; the add flow below must raise this to two.
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 1, 10000));

		// The add button starts MarkActivity for result with request code 3 and no MarkObj extra.
		tab.findViewById(R.id.ll_right_mark).performClick();
		ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3, add.requestCode);
		assertNull(add.intent.getSerializableExtra("data"));
		Activity mark = AppDriver.start(add.intent);
		save(mark, "新备注");
		// Handing the saved result back to home reloads the list, and the new remark tops the two
		// rows.
		shadowOf(home).receiveResult(add.intent, shadowOf(mark).getResultCode(), null);
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 2 && "新备注".equals(rows(home).get(0).getContent()), 10000));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		tapRow(home, 1);
		ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		Activity back = AppDriver.start(edit.intent);
		// A remark added on the server while the edit screen is open tests which results reload
		// the list. Backing out leaves it at 2 rows even after settle. The later save reloads,
		// picking up the outside remark and giving 3 rows, with the edited one last.
		ServerData.addRemark(child, "别处加的");
		back.onBackPressed();
		shadowOf(home).receiveResult(edit.intent, shadowOf(back).getResultCode(), null);
		AppDriver.settle();
		assertEquals(2, rows(home).size());
		Activity saved = AppDriver.start(edit.intent);
		save(saved, "改过的");
		shadowOf(home).receiveResult(edit.intent, shadowOf(saved).getResultCode(), null);
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 3 && "改过的".equals(rows(home).get(2).getContent()), 10000));

		// The history button starts HistoryTiwenActivity for result with request code 4.
		tab.findViewById(R.id.ll_right_history).performClick();
		ShadowActivity.IntentForResult history = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HistoryTiwenActivity.class.getName(), history.intent.getComponent().getClassName());
		assertEquals(4, history.requestCode);
		HistoryTiwenActivity h = (HistoryTiwenActivity) AppDriver.start(history.intent);
		ListView hl = ((PullToRefreshListView) h.findViewById(R.id.listview)).getRefreshableView();
		// Data rows in the history list are the adapter count minus header and footer views.
		assertTrue(AppDriver.waitUntil(() -> hl.getAdapter().getCount() - hl.getHeaderViewsCount() - hl.getFooterViewsCount() == 3, 10000));
		((HeaderViewListAdapter) hl.getAdapter()).getWrappedAdapter().getView(0, null, hl).findViewById(R.id.ll_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		h.finish();
		// After one history entry is deleted, handing the history result back makes home reload
		// down to two rows.
		shadowOf(home).receiveResult(history.intent, shadowOf(h).getResultCode(), null);
		assertTrue(AppDriver.waitUntil(() -> rows(home).size() == 2 && "新备注".equals(rows(home).get(0).getContent()), 10000));
	}
}
