/*
 * Checks the side menu's child name, default head image and last-sync line. The menu refreshes all
 * of these whenever the com.renmenia.children.HomeActivity broadcast arrives. For each case the
 * test stores a sync time through ErTongApplication, sends the broadcast, and idles the main
 * looper so the receiver runs before the text is read. format writes times in the same format that
 * TimeUtil.getDateByENAll parses back.
 */
package com.renmenia.children.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.util.PreferencesUtil;
import com.renmenia.children.util.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	@Test
	public void showsDefaultChildAndLastSyncInItsThreeFormsAfterEachRefresh() {
		UserObj user = AppDriver.signIn("13950000011", "123456", "小宝");
		HomeActivity home = HomeActivityTest.openHome();
		View menu = home.findViewById(R.id.fl_left);
		TextView name = (TextView) menu.findViewById(R.id.tv_name);
		TextView sync = (TextView) menu.findViewById(R.id.tv_synchronize);
		assertEquals("小宝", name.getText().toString());
		// With no picture set, the head shows a GradientDrawable.
		assertTrue(((ImageView) menu.findViewById(R.id.iv_head)).getDrawable() instanceof GradientDrawable);
		// Nothing has been downloaded yet, so the sync line is empty.
		assertEquals("", sync.getText().toString());

		long now = System.currentTimeMillis();
		long day = 24 * 3600 * 1000L;
		// Three stored times and their expected lines: now shows as hours and minutes, three days
		// back as 3天前, and two days ahead as 异常.
		String[] stored = { format(now), format(now - 3 * day), format(now + 2 * day) };
		String[] shown = { "上次同步时间: " + TimeUtil.getDateStringByHM(TimeUtil.getDateByENAll(stored[0])),
				"上次同步时间: 3天前", "上次同步时间: 异常" };
		for (int i = 0; i < stored.length; i++) {
			ErTongApplication.getInstance().setLastDownloadDataTime(stored[i]);
			home.sendBroadcast(new Intent("com.renmenia.children.HomeActivity"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown[i], sync.getText().toString());
		}

		user.getSdata().setName("大宝");
		// The renamed user is saved to preferences, and the next broadcast reads the new name back
		// into the menu.
		PreferencesUtil.setPreferences(home, "user", user);
		home.sendBroadcast(new Intent("com.renmenia.children.HomeActivity"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("大宝", name.getText().toString());
	}

	private static String format(long millis) {
		// Times are written with the same DATE_FORMAT_ALL that the menu parses.
		return TimeUtil.DATE_FORMAT_ALL.format(new Date(millis));
	}
}
