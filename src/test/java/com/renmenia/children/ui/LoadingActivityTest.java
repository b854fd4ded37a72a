/*
 * Checks LoadingActivity's two start paths. The first launch shows a three-page guide whose last
 * page opens LoginActivity when clicked. Later launches move on after a 2 s delay: to
 * LoginActivity with no stored user, and to HomeActivity with one, which also triggers a request
 * seen through the commitPusdId log.
 */
package com.renmenia.children.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchOpensLoginAfterTwoSeconds() {
		Activity loading = AppDriver.launch();
		assertTrue(loading instanceof LoadingActivity);
		ViewPager pager = (ViewPager) loading.findViewById(R.id.vp_loading);
		assertEquals(3, pager.getAdapter().getCount());
		// Goes to the last page and runs the looper so its view is in place before clicking.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks every page the pager holds that has a click listener; the asserts below require
		// one of them to open LoginActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent next = AppDriver.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		// The first launch above counts as done, so this launch takes the delayed path.
		Activity later = AppDriver.launch();
		// 1900 ms starts nothing; 200 ms more, 2100 in all, starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(AppDriver.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void laterStartWithStoredUserResendsPushIdAndOpensHome() {
		AppDriver.signIn("13940000071", "abc123", "小明");
		Activity loading = AppDriver.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// commitPusdId logs the server's answer to the login it sends through api.example.
		assertTrue(AppDriver.waitUntil(() -> ShadowLog.getLogsForTag("commitPusdId").stream()
				.anyMatch(l -> l.msg.startsWith("end result:") && l.msg.contains("\"status\":1")
						&& l.msg.contains("\"account\":\"13940000071\"")), 10000));
	}
}
