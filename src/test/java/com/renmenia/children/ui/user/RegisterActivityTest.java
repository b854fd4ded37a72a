/*
 * Drives the registration screen under Robolectric against the server AppDriver starts, always
 * reaching it from the login screen's register link. One test completes a sign-up with an SMS code
 * and expects a return to login. The other checks the phone and password rules, which answer with
 * toasts, and the cooldown of the get-code button. Server answers are awaited with
 * AppDriver.waitUntil, with a limit of 10000. The next started intent is read with
 * AppDriver.nextStarted.
 */
package com.renmenia.children.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * JUnit runs this after every test, including one that failed.
	 */
	@After
	public void settle() {
		AppDriver.settle();
	}

	/**
	 * Replaces the whole text of the view with this id; the cast fails if the id names a view that
	 * is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The server is started before the login screen. The click on tv_register must produce an
	 * intent for RegisterActivity, which is asserted before that same intent is started and
	 * returned.
	 */
	private static Activity openRegister() {
		AppDriver.startServer();
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_register).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return AppDriver.start(intent);
	}

	@Test
	public void registersWithSmsCodeAndReturnsToLogin() {
		Activity reg = openRegister();
		type(reg, R.id.et_phone_num, "13940000001");
		reg.findViewById(R.id.tv_get_code).performClick();
		assertTrue(AppDriver.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The code is read back from the server for this phone. This works only because the toast
		// wait above let the code request finish.
		type(reg, R.id.et_code, backend.StubServer.lastCode("13940000001"));
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_again, "abc123");
		reg.findViewById(R.id.tv_register).performClick();
		// A successful registration finishes the screen and starts LoginActivity, which must be
		// the next started intent.
		assertTrue(AppDriver.waitUntil(reg::isFinishing, 10000));
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void phoneAndPasswordRulesAndCodeCooldown() {
		Activity reg = openRegister();
		TextView getCode = (TextView) reg.findViewById(R.id.tv_get_code);
		getCode.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// The first number has ten digits; the second has eleven but begins with 2. Both must give
		// the same toast.
		for (String bad : new String[] { "1394000000", "23940000002" }) {
			type(reg, R.id.et_phone_num, bad);
			// Cleared first, so a toast left from the previous pass with the same text cannot
			// satisfy the assertion.
			ShadowToast.reset();
			getCode.performClick();
			assertEquals(bad, "手机号码错误", ShadowToast.getTextOfLatestToast());
		}

		// The cooldown starts on the click, before the server answers, and holds even when the
		// server refuses the code (this phone is already registered).
		AppDriver.signIn("13940000002", "abc123", null);
		type(reg, R.id.et_phone_num, "13940000002");
		getCode.performClick();
		assertTrue(AppDriver.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(getCode.isClickable());
		assertTrue(getCode.getText().toString().startsWith("重新获取("));
		// Idling the main looper through 60 seconds runs the button's pending countdown; after
		// that it must be clickable again and show get_code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isClickable());
		assertEquals(reg.getString(R.string.get_code), getCode.getText().toString());

		// A code is filled in so the register clicks below get as far as the password checks.
		type(reg, R.id.et_code, "123456");
		// "abc12" has 5 characters and "abcdefgh123456789" has 17, just outside 6 to 16. An empty
		// confirmation and a one-character mismatch each have their own toast.
		String[][] cases = { { "abc12", "abc12", "密码必须是6到16位数字或英文" },
				{ "abcdefgh123456789", "abcdefgh123456789", "密码必须是6到16位数字或英文" },
				{ "abc123", "", "请输入确认密码" }, { "abc123", "abc124", "两次密码输入不一致！" } };
		for (String[] c : cases) {
			type(reg, R.id.et_password, c[0]);
			type(reg, R.id.et_password_again, c[1]);
			reg.findViewById(R.id.tv_register).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Runs any work the clicks posted before checking that no screen was started and that
		// registration did not finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppDriver.nextStarted());
		assertFalse(reg.isFinishing());
	}
}
