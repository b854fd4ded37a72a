/*
 * Checks the account-binding screen against ShareSDK test hooks. Each platform switch is a
 * GradientDrawable filled with ON when bound and OFF when unbound. Each tap either unbinds or
 * tries to authorize, and reports the outcome in a toast. resetForTest clears accounts before Sina
 * and QZone are signed in, so those two start bound and Tencent starts unbound. The cancel case
 * calls onCancel directly, as the platform's sign-in page would.
 */
package com.renmenia.children.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}
	/**
	 * Opaque ARGB fill colours the switches are expected to carry for bound and unbound.
	 */
	private static final int ON = 0xFF4CAF50, OFF = 0xFFBDBDBD;

	private static int switchColor(BindActivity act, int id) {
		// Reads the fill's colour state list and takes its default colour, which is the colour the
		// switch shows.
		return ((GradientDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getColor().getDefaultColor();
	}

	/**
	 * Idles the main looper so posted results and toasts land, then returns the latest toast text.
	 */
	private static String tap(BindActivity act, int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void switchesShowStateAndTapsBindOrUnbindWithToasts() {
		ShareSDK.resetForTest();
		ShareSDK.signInForTest(SinaWeibo.NAME, Collections.<Map<String, Object>>emptyList());
		ShareSDK.signInForTest(QZone.NAME, Collections.<Map<String, Object>>emptyList());
		BindActivity act = (BindActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BindActivity.class));
		assertEquals(ON, switchColor(act, R.id.iv_sina));
		assertEquals(OFF, switchColor(act, R.id.iv_tencent));
		assertEquals(ON, switchColor(act, R.id.iv_qzone));

		// bound: a tap unbinds; unbound with an account to sign in: a tap binds it again
		assertEquals("解除绑定成功", tap(act, R.id.iv_qzone));
		assertEquals(OFF, switchColor(act, R.id.iv_qzone));
		assertEquals("绑定成功", tap(act, R.id.iv_qzone));
		assertEquals(ON, switchColor(act, R.id.iv_qzone));

		// no sign-in service for Tencent: authorization fails and the switch stays off
		assertEquals("绑定失败", tap(act, R.id.iv_tencent));
		assertEquals(OFF, switchColor(act, R.id.iv_tencent));

		// the user backs out of the platform's sign-in page
		assertEquals("解除绑定成功", tap(act, R.id.iv_sina));
		// After the unbind tap, the test plays the sign-in page being closed by invoking the
		// cancel callback itself.
		act.onCancel(ShareSDK.getPlatform(act, SinaWeibo.NAME), Platform.ACTION_AUTHORIZING);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("绑定已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(OFF, switchColor(act, R.id.iv_sina));
	}
}
