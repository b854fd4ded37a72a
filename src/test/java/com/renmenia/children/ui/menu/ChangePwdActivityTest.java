/*
 * Drives the change-password screen, reached from settings, against the server. A wrong old
 * password must draw a refusal toast and leave the screen open. The correct old password then
 * closes it with a success toast. A final login with the new password shows the change reached the
 * server and not just the screen.
 */
package com.renmenia.children.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.util.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/**
	 * Types the same value into both new-password fields before tapping confirm, so the two new
	 * fields always agree and only the old password varies between attempts.
	 */
	private static void fill(Activity a, String oldPwd, String newPwd) {
		((EditText) a.findViewById(R.id.et_oldpwd)).setText(oldPwd);
		((EditText) a.findViewById(R.id.et_newpwd)).setText(newPwd);
		((EditText) a.findViewById(R.id.et_newpwd_again)).setText(newPwd);
		a.findViewById(R.id.tv_sure).performClick();
	}

	@Test
	public void changesPasswordFromSettingsAfterAWrongOldOneIsRefused() {
		Activity change = SetActivityTest.open(SetActivityTest.openSettings("13940000041"), R.id.rl_change_pwd);
		fill(change, "nope12", "new456");
		assertTrue(AppDriver.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(change.isFinishing());

		// abc123 is the password openSettings signs every account in with, so this is the correct
		// old one.
		fill(change, "abc123", "new456");
		assertTrue(AppDriver.waitUntil(change::isFinishing, 10000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The test expects status 1 from a login with new456, proving the server now holds the new
		// password for this account.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("account", "13940000041");
		form.put("password", "new456");
		form.put("push_id", "");
		assertTrue(HttpUtil.httpPost("http://server.example/baby_apple/index.php/Interface/Interface/login", form)
				.contains("\"status\":1"));
	}
}
