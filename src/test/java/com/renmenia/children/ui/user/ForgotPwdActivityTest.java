/*
 * Tests the password-reset flow reached from the login screen: requesting an SMS code, checking
 * it, setting a new password on SetPwdActivity, then signing in with it. openForgot reaches the
 * screen through the forgot-password link, as a user would. Each test then drives the screens by
 * clicks and waits for the toasts that answer server requests. Started screens are read from
 * AppDriver and from each activity's shadow, and results are passed back by hand with
 * receiveResult.
 */
package com.renmenia.children.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.util.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity openForgot() {
		AppDriver.startServer();
		Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.tv_forgotPwd).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(ForgotPwdActivity.class.getName(), intent.getComponent().getClassName());
		Activity forgot = AppDriver.start(intent);
		// starts recorded before this screen opened are not its own
		while (shadowOf(forgot).getNextStartedActivityForResult() != null) {
		}
		return forgot;
	}

	@Test
	public void resetsPasswordWithSmsCodeThenClosesBothAndOpensLogin() {
		AppDriver.signIn("13940000021", "abc123", null);
		Activity forgot = openForgot();
		type(forgot, R.id.et_phone_num, "13940000021");
		forgot.findViewById(R.id.tv_get_code).performClick();
		assertTrue(AppDriver.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The code typed is the one backend.StubServer last issued for this number.
		type(forgot, R.id.et_code, backend.StubServer.lastCode("13940000021"));
		forgot.findViewById(R.id.tv_next).performClick();
		ShadowActivity shadowForgot = shadowOf(forgot);
		// Next starts SetPwdActivity for result only after the server accepts the code, so the
		// test polls by peeking instead of reading the queue once.
		assertTrue(AppDriver.waitUntil(() -> shadowForgot.peekNextStartedActivityForResult() != null, 10000));
		ShadowActivity.IntentForResult next = shadowForgot.getNextStartedActivityForResult();
		assertEquals(SetPwdActivity.class.getName(), next.intent.getComponent().getClassName());

		Activity setPwd = AppDriver.start(next.intent);
		type(setPwd, R.id.et_newpwd, "xyz789");
		type(setPwd, R.id.et_newpwd_again, "xyz789");
		setPwd.findViewById(R.id.tv_sure).performClick();
		assertTrue(AppDriver.waitUntil(setPwd::isFinishing, 10000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
		// After saving, SetPwdActivity finishes with RESULT_OK and starts LoginActivity; returning
		// that result to the forgot screen makes it finish too.
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		shadowForgot.receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(forgot.isFinishing());

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("account", "13940000021");
		form.put("password", "xyz789");
		form.put("push_id", "");
		// A direct login with the new password must answer status 1, which shows the server
		// changed the password.
		assertTrue(HttpUtil.httpPost("http://server.example/baby_apple/index.php/Interface/Interface/login", form).contains("\"status\":1"));
	}

	@Test
	public void refusedCodeRequestLeavesButtonUsableAndEmptyCodeIsRefused() {
		// This number was never signed in, so the server answers 该手机号未注册; the get-code button
		// stays clickable and keeps its normal label, so no countdown started.
		Activity forgot = openForgot();
		TextView getCode = (TextView) forgot.findViewById(R.id.tv_get_code);
		type(forgot, R.id.et_phone_num, "13940000022");
		getCode.performClick();
		assertTrue(AppDriver.waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(getCode.isClickable());
		assertEquals(forgot.getString(R.string.get_code), getCode.getText().toString());

		// Next with an empty code is refused on the spot with a toast and starts nothing.
		forgot.findViewById(R.id.tv_next).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
	}
}
