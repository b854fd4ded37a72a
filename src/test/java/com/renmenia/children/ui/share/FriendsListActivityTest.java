/*
 * Tests the friend picker for ShareSDK platforms. It checks that the list pages friends from the
 * platform and drops repeated ids. Names are grouped under pinyin initials, with non-letters under
 * # after Z. A letter tap jumps to that letter, search filters the list, and tapping a row returns
 * an @mention. Every test starts from reset accounts, so each platform's friends come only from
 * that test's signInForTest call.
 */
package com.renmenia.children.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.handmark.pulltorefresh.library.widget.AlphaListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.FriendObj;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	@Before
	public void resetAccounts() {
		ShareSDK.resetForTest();
	}

	/**
	 * A Sina-style record: id is the uid that repeats are detected by, and name is the text shown
	 * and returned.
	 */
	private static Map<String, Object> sina(String id, String name) {
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("id", id);
		f.put("name", name);
		f.put("profile_image_url", "");
		return f;
	}

	/**
	 * A Tencent-style record: openid identifies the friend, nick is shown in the list, and name is
	 * what the mention result uses, as the tests assert.
	 */
	private static Map<String, Object> tencent(String openid, String nick, String name) {
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("openid", openid);
		f.put("nick", nick);
		f.put("name", name);
		f.put("head", "");
		return f;
	}

	/** Opens the list for the platform and waits until paging has ended and the list is shown. */
	private static Activity open(String platform, int expectedRows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsListActivity.class);
		intent.putExtra("data", platform);
		Activity act = AppDriver.start(intent);
		// The dialog is captured right after start, so the wait checks that this same dialog has
		// closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waiting on both the row count and the closed dialog keeps the check from passing while
		// later pages are still loading.
		assertTrue("list shown", AppDriver.waitUntil(() -> list(act).getCount() == expectedRows && !progress.isShowing(), 5000));
		return act;
	}

	private static ListView list(Activity act) {
		// The AlphaListView wraps the ListView; its second child is the letter bar that
		// touchLetter uses.
		return ((AlphaListView) act.findViewById(R.id.lv_friends)).getListView();
	}

	/** Each row as letter + ":" + name. */
	private static List<String> rows(Activity act) {
		List<String> out = new ArrayList<String>();
		ListView lv = list(act);
		for (int i = 0; i < lv.getCount(); i++) {
			FriendObj f = (FriendObj) lv.getItemAtPosition(i);
			out.add(f.getLetter() + ":" + f.getName());
		}
		return out;
	}

	private static void tapRow(Activity act, int position) {
		ListView lv = list(act);
		// Scrolls the target into view first, because performItemClick is given the attached view
		// at that position.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Attached children are indexed from the first visible position: position 30 with 28 first
		// visible is child 2.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
	}

	private static void search(Activity act, String text) {
		((EditText) act.findViewById(R.id.et_search)).setText(text);
		act.findViewById(R.id.iv_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the letter bar of the AlphaListView on a letter of its "#A-Z" column. */
	private static void touchLetter(Activity act, char letter) {
		View bar = ((AlphaListView) act.findViewById(R.id.lv_friends)).getChildAt(1);
		// The bar is split into 27 equal slots, # then A to Z, and y is the centre of the letter's
		// slot: 'C' has index 3, so y is 3.5/27 of the height.
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point are dispatched so the bar sees one complete touch.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sinaFriendsLoadJumpByLetterFilterAndTapReturnsName() {
		List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
		// Twelve each of three surnames give 36 rows, sorted A, C, W in blocks of 12, so each
		// letter's first row is at 0, 12 and 24.
		for (int i = 0; i < 12; i++) {
			friends.add(sina("a" + i, "阿" + i));
			friends.add(sina("w" + i, "王" + i));
			friends.add(sina("c" + i, "陈" + i));
		}
		ShareSDK.signInForTest(SinaWeibo.NAME, friends);
		Activity act = open(SinaWeibo.NAME, 36);
		assertEquals("A:阿0", rows(act).get(0));
		assertEquals("C:陈0", rows(act).get(12));
		assertEquals("W:王0", rows(act).get(24));

		touchLetter(act, 'W');
		assertEquals(24, list(act).getFirstVisiblePosition());
		touchLetter(act, 'C');
		assertEquals(12, list(act).getFirstVisiblePosition());
		touchLetter(act, 'Q'); // no friend under Q: the list stays
		assertEquals(12, list(act).getFirstVisiblePosition());

		// Filtering on 王1 keeps the three names that start with it, in list order; an empty search
		// restores all 36.
		search(act, "王1");
		assertEquals(Arrays.asList("W:王1", "W:王10", "W:王11"), rows(act));
		search(act, "");
		assertEquals(36, list(act).getCount());
		search(act, "陈5");
		// After searching 陈5 only one row remains, so position 0 is that friend.
		tapRow(act, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("@陈5", shadowOf(act).getResultIntent().getStringExtra("result"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void pagingStopsWhenThePlatformSaysNoMoreAndDropsRepeatedUids() {
		// Sina: 75 users in pages of 30, 30 and 15; one uid comes again on the second page
		List<Map<String, Object>> sinaFriends = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 75; i++) {
			// Index 40 repeats uid 3 from the first page, so 75 records are expected to give 74
			// rows.
			sinaFriends.add(i == 40 ? sina("3", "再来一次") : sina(String.valueOf(i), "用户" + i));
		}
		ShareSDK.signInForTest(SinaWeibo.NAME, sinaFriends);
		Activity sina = open(SinaWeibo.NAME, 74);
		// The repeat would sort under Z, so its absence shows the later copy was dropped and the
		// first copy kept.
		assertFalse(rows(sina).contains("Z:再来一次"));

		// Tencent: 31 friends, hasnext 0 on the first page, 1 on the second; a repeated openid
		List<Map<String, Object>> tencentFriends = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 30; i++) {
			tencentFriends.add(tencent("o" + i, "昵称" + i, "name" + i));
		}
		// 32 records minus the repeated o7 give the 31 rows that open waits for.
		tencentFriends.add(tencent("o7", "昵称重复", "dup"));
		tencentFriends.add(tencent("o30", "小明", "xiaoming_qq"));
		ShareSDK.signInForTest(TencentWeibo.NAME, tencentFriends);
		Activity tencent = open(TencentWeibo.NAME, 31);
		// The row is found by letter and nick, since the list shows the nick.
		int xiaoming = rows(tencent).indexOf("X:小明");
		tapRow(tencent, xiaoming);
		// the list shows the nick; the result is "@" plus the account name used for mentions
		assertEquals("@xiaoming_qq", shadowOf(tencent).getResultIntent().getStringExtra("result"));

		// a page that fails ends paging too: signed out, the first page fails and the dialog closes
		ShareSDK.getPlatform(tencent, SinaWeibo.NAME).removeAccount();
		open(SinaWeibo.NAME, 0);
	}

	@Test
	public void lettersComeFromPinyinOthersAreHashAndSortAfterZ() {
		// The names mix Chinese, a digit, Latin, an underscore and an empty name. The expected
		// order files Latin and Chinese under their initial, keeps input order within a letter,
		// and sends the rest to #.
		ShareSDK.signInForTest(SinaWeibo.NAME, Arrays.asList(sina("1", "张伟"), sina("2", "8号"), sina("3", "zoe"),
				sina("4", "Bob"), sina("5", "_x"), sina("6", ""), sina("7", "安安"), sina("8", "赵六")));
		Activity act = open(SinaWeibo.NAME, 8);
		assertEquals(Arrays.asList("A:安安", "B:Bob", "Z:张伟", "Z:zoe", "Z:赵六", "#:8号", "#:_x", "#:"), rows(act));
		// a letter header heads the first row of each letter
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list(act).getCount(); i++) {
			// The expected list has no entry for the empty name's row, and each letter is shown
			// only once, on its first row.
			AppDriver.texts(list(act).getAdapter().getView(i, null, list(act)), shown);
		}
		assertEquals(Arrays.asList("A", "安安", "B", "Bob", "Z", "张伟", "zoe", "赵六", "#", "8号", "_x"), shown);
	}
}
