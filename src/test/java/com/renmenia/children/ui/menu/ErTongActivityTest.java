/*
 * Exercises the children-management screen reached from the home side menu, with real server
 * calls. It covers making a child the default, refusing deletion of the default child, and
 * reloading the list after the add/edit form returns. openChildren seeds the account with a second
 * child over HTTP before home opens, so the list is expected to hold exactly two rows. row finds a
 * visible row view by its name text, while item reads the adapter's model objects, which lets a
 * test notice that the adapter was refilled with new objects.
 */
package com.renmenia.children.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ErTongActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}
	/**
	 * Set by openChildren and kept static so a test can later check the side menu of that same
	 * home screen.
	 */
	static HomeActivity home;

	/** Signs in with two children (the first the default), opens home, then 宝宝管理 from its side menu. */
	static ErTongActivity openChildren(String phone) {
		UserObj user = AppDriver.signIn(phone, "123456", "大毛");
		// Added straight to the server after sign-in, so it is not the default child and the list
		// must show both.
		addChild(user, "二毛");
		home = HomeActivityTest.openHome();
		// The menu entry sits inside home's fl_left container, so it is looked up there.
		home.findViewById(R.id.fl_left).findViewById(R.id.ll_add_ertong).performClick();
		// The click only records the start intent; AppDriver.start has to build the screen from
		// it.
		ErTongActivity children = (ErTongActivity) AppDriver.start(AppDriver.nextStarted());
		assertTrue(AppDriver.waitUntil(() -> list(children).getChildCount() == 2, 10000));
		return children;
	}

	static void addChild(UserObj user, String name) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uid", user.getUid());
		form.put("name", name);
		HttpUtil.postFile("http://server.example/baby_apple/index.php/Interface/Interface/addUser", form, null);
	}

	static ListView list(ErTongActivity children) {
		return ((PullToRefreshListView) children.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The row of the named child. */
	static View row(ErTongActivity children, String name) {
		ListView list = list(children);
		// Only attached child views are scanned, so a row that is not laid out is not found and
		// the lookup fails with the name as the message.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	static UserModelObj item(ErTongActivity children, String name) {
		ListView list = list(children);
		// Walks the adapter rather than the views, so every loaded item is seen; the returned
		// object's identity is what tapOnAChildMakesItTheDefault compares to detect a reload.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			UserModelObj child = (UserModelObj) list.getAdapter().getItem(i);
			if (name.equals(child.getName())) {
				return child;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void tapOnAChildMakesItTheDefault() {
		ErTongActivity children = openChildren("13950000021");
		// Waits for this toast before taking the toast count as a baseline, so later toasts are
		// counted from a settled screen.
		assertTrue(AppDriver.waitUntil(() -> ShadowToast.showedToast("暂无数据"), 10000));
		int toasts = ShadowToast.shownToastCount();
		// Tapping the child that is already the default must do nothing visible: no new toast
		// within one second.
		row(children, "大毛").findViewById(R.id.ll_item).performClick();
		assertFalse(AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 1000));

		UserModelObj before = item(children, "二毛");
		row(children, "二毛").findViewById(R.id.ll_item).performClick();
		// A new object for the same child means the list was fetched again after the server
		// accepted the change.
		assertTrue(AppDriver.waitUntil(() -> item(children, "二毛") != before, 10000));
		assertTrue(ShadowToast.showedToast("设置成功"));
		assertEquals("1", item(children, "二毛").getDefaults());
		assertEquals("0", item(children, "大毛").getDefaults());
		// The choice must also reach the stored user, a broadcast and the name in the side menu of
		// the home screen kept in home.
		UserObj user = (UserObj) PreferencesUtil.getPreferences(children, "user");
		assertEquals("二毛", user.getSdata().getName());
		assertEquals("1", user.getSdata().getDefaults());
		assertEquals("com.renmenia.children.HomeActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		TextView menuName = (TextView) home.findViewById(R.id.fl_left).findViewById(R.id.tv_name);
		assertEquals("二毛", menuName.getText().toString());
	}

	@Test
	public void deleteIsRefusedForTheDefaultChildOnly() {
		ErTongActivity children = openChildren("13950000022");
		// The default child's delete is expected to be refused after a single main-looper idle,
		// with both items still listed and no wait on the server.
		row(children, "大毛").findViewById(R.id.tv_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选中不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(children).getAdapter().getCount());

		row(children, "二毛").findViewById(R.id.tv_delete).performClick();
		assertTrue(AppDriver.waitUntil(() -> list(children).getAdapter().getCount() == 1, 10000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("大毛", ((UserModelObj) list(children).getAdapter().getItem(0)).getName());
	}

	@Test
	public void addAndEditOpenTheFormAndAnAcceptedFormReloadsTheList() {
		ErTongActivity children = openChildren("13950000023");
		ShadowActivity shadow = shadowOf(children);
		// iv_right opens the form for a new child with type 2; tv_edit opens the same form with
		// type 3 and that child's data.
		children.findViewById(R.id.iv_right).performClick();
		ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
		assertEquals(AddErTongActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(2, ((UserModelObj) add.intent.getSerializableExtra("data")).getType());

		row(children, "二毛").findViewById(R.id.tv_edit).performClick();
		ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
		UserModelObj child = (UserModelObj) edit.intent.getSerializableExtra("data");
		assertEquals(3, child.getType());
		assertEquals("二毛", child.getName());

		// A third child is added on the server directly. Only a RESULT_OK from the form should
		// reload the list and reveal it, while a cancel leaves two rows for at least a second.
		UserObj user = (UserObj) PreferencesUtil.getPreferences(children, "user");
		addChild(user, "三毛");
		shadow.receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		assertFalse(AppDriver.waitUntil(() -> list(children).getAdapter().getCount() == 3, 1000));
		shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppDriver.waitUntil(() -> list(children).getAdapter().getCount() == 3, 10000));
	}
}
