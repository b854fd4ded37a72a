/*
 * Exercises the remark editor in its three uses: adding a remark, editing one reached from the
 * history list, and showing an alarm read-only. Editing goes through HistoryTiwenActivityTest's
 * helpers, so the intent is the one the history screen builds. The editor's result is then fed
 * back with receiveResult to check that the list reloads. Remarks are seeded and read back through
 * ServerData, and save() waits out the screen's tap guard before every click.
 */
package com.renmenia.children.ui.temperature;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.UserObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarkActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** Taps save, past the screen's 500 ms double-tap guard. */
	static void save(Activity mark) {
		// Sleeping 520 ms, just over the 500 ms guard, makes every save count, including one that
		// follows another save right away.
		try {
			Thread.sleep(520);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		mark.findViewById(R.id.ll_right).performClick();
	}

	/** The intent (for result 2) that a tap on the remark at index of the history list sends. */
	static Intent tapInHistory(HistoryTiwenActivity history, int index) {
		HistoryTiwenActivityTest.tapRow(history, index);
		// Takes the newest start-for-result record, which the row tap adds, and checks code 2, the
		// same code later handed back to the history screen with the result.
		ShadowActivity.IntentForResult sent = shadowOf(history).getNextStartedActivityForResult();
		assertEquals(2, sent.requestCode);
		return sent.intent;
	}

	@Test
	public void addRefusesEmptyContentThenAddsTheRemarkAndReturnsOk() {
		UserObj user = AppDriver.signIn("13981080011", "abc123", "小明");
		// as TemperatureFragment sends it: startActivityForResult(MarkActivity.class, null, 3)
		Activity mark = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class));
		// With no data extra, the screen is in add mode and titled 备注.
		assertEquals("备注", text(mark, R.id.tv_title));

		((EditText) mark.findViewById(R.id.et_mark_content)).setText("   ");
		// Content of only spaces is refused with a toast and the screen stays open, so content is
		// trimmed before the empty check.
		save(mark);
		assertEquals("请输入备注内容", ShadowToast.getTextOfLatestToast());
		assertFalse(mark.isFinishing());

		((EditText) mark.findViewById(R.id.et_mark_content)).setText("体温37.8，精神好");
		save(mark);
		assertTrue(AppDriver.waitUntil(mark::isFinishing, 10000));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
		// The first remark on the server is the one just added, and it has type 0, an ordinary
		// remark.
		MarkObj added = ServerData.remarks(user.getSdata().getId(), "").get(0);
		assertEquals("体温37.8，精神好", added.getContent());
		assertEquals(0, added.getType());
	}

	@Test
	public void editFromTheHistoryListSavesAndTheListReloads() {
		UserObj user = AppDriver.signIn("13981080012", "abc123", "小明");
		String child = user.getSdata().getId();
		HistoryTiwenActivityTest.readingToday(child);
		ServerData.addRemark(child, "旧内容");
		HistoryTiwenActivity history = HistoryTiwenActivityTest.open();
		assertTrue(AppDriver.waitUntil(() -> HistoryTiwenActivityTest.rows(history).size() == 1, 10000));
		HistoryTiwenActivityTest.pullUpToEmptyPage(history);

		Intent sent = tapInHistory(history, 0);
		Activity mark = AppDriver.start(sent);
		EditText content = (EditText) mark.findViewById(R.id.et_mark_content);
		assertEquals("旧内容", content.getText().toString());
		content.setText("新内容");
		save(mark);
		assertTrue(AppDriver.waitUntil(mark::isFinishing, 10000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());

		// Hands the editor's RESULT_OK back to the history screen for the original intent, as the
		// system would on return; the list then shows the new content in place of the old.
		shadowOf(history).receiveResult(sent, shadowOf(mark).getResultCode(), null);
		assertTrue(AppDriver.waitUntil(() -> HistoryTiwenActivityTest.rows(history).size() == 1
				&& "新内容".equals(HistoryTiwenActivityTest.rows(history).get(0).getContent()), 10000));
	}

	@Test
	public void anAlarmFromTheHistoryListOpensReadOnlyWithItsTime() {
		UserObj user = AppDriver.signIn("13981080013", "abc123", "小明");
		String child = user.getSdata().getId();
		HistoryTiwenActivityTest.readingToday(child);
		String today = HistoryTiwenActivityTest.day(0, "yyyy-MM-dd");
		ServerData.alarm(child, today + " 00:00:01", today + " 00:30:00", 38.2);
		HistoryTiwenActivity history = HistoryTiwenActivityTest.open();
		assertTrue(AppDriver.waitUntil(() -> HistoryTiwenActivityTest.rows(history).size() == 1, 10000));

		Activity mark = AppDriver.start(tapInHistory(history, 0));
		assertEquals("体温报警", text(mark, R.id.tv_title));
		// Alarm mode titles the screen 体温报警 and shows its begin time as yyyy年MM月dd日 HH:mm with
		// seconds dropped; the content sits in a disabled field, and the save button and editable
		// content are hidden.
		assertEquals(HistoryTiwenActivityTest.day(0, "yyyy年MM月dd日") + " 00:00", text(mark, R.id.tv_mark_time));
		assertEquals(HistoryTiwenActivityTest.rows(history).get(0).getContent(), text(mark, R.id.et_mark_content_error));
		assertFalse(mark.findViewById(R.id.et_mark_content_error).isEnabled());
		assertEquals(View.GONE, mark.findViewById(R.id.ll_right).getVisibility());
		assertEquals(View.GONE, mark.findViewById(R.id.ll_mark_content).getVisibility());
	}

	@Test
	public void unchangedContentClosesAsSavedAndAFailedSaveStaysOpenForAnotherTry() {
		UserObj user = AppDriver.signIn("13981080014", "abc123", "小明");
		String child = user.getSdata().getId();
		ServerData.addRemark(child, "不变");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class);
		intent.putExtra("data", ServerData.remarks(child, "").get(0));

		// Saving content that has not changed still closes the screen with RESULT_OK.
		Activity same = AppDriver.start(intent);
		save(same);// the server answers status 3: nothing to change
		assertTrue(AppDriver.waitUntil(same::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(same).getResultCode());

		Activity gone = AppDriver.start(intent);
		// The remark is deleted on the server after the editor opened with it, so the save is
		// refused with 备注不存在; the screen stays open and its save button is clickable again for
		// another try.
		ServerData.post("Interface/deleteRemark", "rid", ServerData.remarks(child, "").get(0).getId());
		((EditText) gone.findViewById(R.id.et_mark_content)).setText("改了");
		save(gone);
		assertTrue(AppDriver.waitUntil(() -> "备注不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(gone.isFinishing());
		assertTrue(gone.findViewById(R.id.ll_right).isClickable());
	}
}
