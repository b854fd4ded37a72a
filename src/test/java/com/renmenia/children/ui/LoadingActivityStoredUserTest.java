package com.renmenia.children.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renmenia.children.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityStoredUserTest {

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
