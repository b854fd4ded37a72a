/*
 * Tests the login screen against accounts that exist on the server but are cleared from local
 * storage, checking the toasts, the next screen started and the user saved in preferences.
 * account() prepares that state, and login() fills both fields and taps login. storedUser() reads
 * what the screen saved under the "user" key.
 */
package com.renmenia.children.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.menu.AddErTongActivity;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** An account that exists on the server but is not signed in on this phone. */
	private static void account(String phone, String child) {
		// The test without a child passes null here; clearing the stored "user" afterwards leaves
		// the phone signed out.
		AppDriver.signIn(phone, "abc123", child);
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", null);
	}

	private static Activity login(String phone, String password) {
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	private static UserObj storedUser() {
		return (UserObj) PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), "user");
	}

	@Test
	public void logsInAndOpensHome() {
		account("13940000011", "小明");
		Activity login = login("13940000011", "abc123");
		assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// The saved user keeps the account, the plain password and the default child's name.
		assertEquals("13940000011", storedUser().getAccount());
		assertEquals("abc123", storedUser().getPassword());
		assertEquals("小明", storedUser().getSdata().getName());
	}

	@Test
	public void emptyFieldsWrongPasswordAndAccountWithoutChild() {
		account("13940000012", null);
		// The empty phone is checked first; a password of only spaces is refused as empty, so it
		// is trimmed before the check.
		Activity login = login("", "");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_phone)).setText("13940000012");
		((EditText) login.findViewById(R.id.et_password)).setText("   ");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_password)).setText("wrong1");
		login.findViewById(R.id.tv_login).performClick();
		// A wrong password clears only the password field, keeps the phone, saves nothing and
		// leaves the screen open.
		assertTrue(AppDriver.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertEquals("13940000012", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		assertNull(storedUser());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.tv_login).performClick();
		// An account with no child still logs in, but it goes to AddErTongActivity with a
		// UserModelObj of type 1 instead of HomeActivity, and the password is still saved.
		assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
		Intent next = AppDriver.nextStarted();
		assertEquals(AddErTongActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ((UserModelObj) next.getSerializableExtra("data")).getType());
		assertEquals("abc123", storedUser().getPassword());
	}
}
