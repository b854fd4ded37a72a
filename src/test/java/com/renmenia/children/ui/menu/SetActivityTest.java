/*
 * Covers the settings screen: account and version display, the update check and its dialogs,
 * logging out, and the about page. openSettings and open are shared helpers that other menu tests
 * use to reach their screens through settings. The update tests call onSuccess directly with a
 * built version response, so the dialog choice can be checked for chosen version pairs without a
 * request. The compareVersion asserts pin down numeric comparison by dotted part, with missing
 * parts equal to zero and null lower than any version.
 */
package com.renmenia.children.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UpdateObj;
import com.renmenia.children.ui.user.LoginActivity;
import com.renmenia.children.util.Kit;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** Settings as the side menu opens it for a signed-in user. */
	static Activity openSettings(String phone) {
		// Every caller signs in with abc123, which ChangePwdActivityTest relies on as the correct
		// old password.
		AppDriver.signIn(phone, "abc123", "小明");
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
	}

	/** Clicks a row of settings and builds the screen it starts. */
	static Activity open(Activity from, int row) {
		from.findViewById(row).performClick();
		// The row click only records the start intent; AppDriver.start builds the screen from it.
		return AppDriver.start(AppDriver.nextStarted());
	}

	@Test
	public void showsAccountAndVersionAndFindsNoUpdateWhenUpToDate() {
		Activity set = openSettings("13940000031");
		assertEquals("13940000031", ((TextView) set.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("1.0", ((TextView) set.findViewById(R.id.tv_version)).getText().toString());
		set.findViewById(R.id.rl_version).performClick();
		// The version row shows a progress dialog while asking the server; if no update dialog
		// follows, it remains the latest dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(AppDriver.waitUntil(() -> !progress.isShowing(), 10000));
		// The server's latest version (1.0.0) equals the installed 1.0: no update dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void compareVersionDecidesBetweenForcedAndOptionalUpdateDialogs() {
		assertTrue(Kit.compareVersion("1.10", "1.9") > 0);
		assertEquals(0, Kit.compareVersion("1.0.0", "1.0"));
		assertTrue(Kit.compareVersion("1.0", "1.0.1") < 0);
		assertTrue(Kit.compareVersion("1", null) > 0);

		SetActivity set = (SetActivity) openSettings("13940000032");
		// The installed version is 1.0. fcode 1.1 is above it, so the asserts expect a forced
		// dialog that cannot be cancelled, hides its negative button and names vcode 1.2 in its
		// message.
		set.onSuccess(version("1.1", "1.2"));
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现最新版本1.2，是否更新？", shadowOf(forced).getMessage().toString());
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button is expected to open the download URL with a view intent.
		Intent download = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://www.server.example/app.apk"), download.getData());

		// fcode equal to the installed 1.0 gives an optional dialog; dismissing it through the
		// negative button starts nothing.
		set.onSuccess(version("1.0", "1.0.1"));
		AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现最新版本1.0.1，是否更新？", shadowOf(optional).getMessage().toString());
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(optional.isShowing());
		assertNull(AppDriver.nextStarted());

		// vcode 1.0.0 compares equal to the installed 1.0, so no new dialog appears and the
		// dismissed one stays the latest.
		set.onSuccess(version("0.9", "1.0.0"));
		assertSame(optional, ShadowDialog.getLatestDialog());
	}

	/**
	 * Builds a status-1 response tagged RQ_VERSION, wrapping an UpdateObj with the given fcode and
	 * vcode and a fixed download URL.
	 */
	private static BaseModel<UpdateObj> version(String fcode, String vcode) {
		UpdateObj obj = new UpdateObj();
		obj.setFcode(fcode);
		obj.setVcode(vcode);
		obj.setDownurl("http://www.server.example/app.apk");
		BaseModel<UpdateObj> model = new BaseModel<UpdateObj>();
		model.setStatus(1);
		model.setInfCode(InterfaceFinals.RQ_VERSION);
		model.setData(obj);
		return model;
	}

	@Test
	public void logOutClosesEveryScreenClearsUserAndSyncTimeAndOpensLogin() {
		Activity set = openSettings("13940000033");
		ErTongApplication app = (ErTongApplication) set.getApplication();
		// A non-empty sync time is set first, so clearing it to an empty string can be observed.
		app.setLastDownloadDataTime("2024-05-01 08:00:00");
		// A second screen is opened on top, so the test can check that logout closes every open
		// screen and not only settings.
		Activity changePwd = open(set, R.id.rl_change_pwd);
		set.findViewById(R.id.tv_exit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出登录", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitUntil(() -> set.isFinishing() && changePwd.isFinishing(), 10000));
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertNull(PreferencesUtil.getPreferences(app, "user"));
		assertEquals("", app.getLastDownloadDataTime());
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aboutLoadsItsPage() {
		Activity about = open(openSettings("13940000034"), R.id.rl_about_us);
		assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		WebView web = (WebView) about.findViewById(R.id.web);
		// The about page is expected to load the help page with type 4.
		assertEquals("http://www.vendor.example/baby_apple/index.php/Interface/Index/help?type=4",
				shadowOf(web).getLastLoadedUrl());
	}
}
