/*
 * Exercises the add/edit-child form, AddErTongActivity, under Robolectric against the test server.
 * Tests open the form from the children list, directly, or after login. They fill the fields
 * through wheel and date dialogs, set an avatar from the album or the camera, and save. They then
 * check the toast, the result code, the user stored in preferences and the server's record fetched
 * by serverChild. Avatar files in OtherFinals.DIR_IMG are found by diffing the directory listing
 * before and after, then checked to be gone after saving. Editing the default child should update
 * the stored user and broadcast to home; editing another child should do neither.
 */
package com.renmenia.children.ui.menu;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.widget.wheel.WheelView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.MediaScanner;
import com.renmenia.children.R;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AddErTongActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** Clicks a view of the form and returns the dialog window it opened. */
	static View dialog(Activity form, int id) {
		form.findViewById(id).performClick();
		// Idling runs what the click posted so the dialog is showing. Its decor view lets callers
		// find the wheel and button ids inside it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static Set<String> pictures() {
		// File.list returns null when the directory is missing, which is treated as an empty set
		// so a before-and-after diff still works.
		String[] names = new File(OtherFinals.DIR_IMG).list();
		return new HashSet<String>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
	}

	/** The server's record of the account's child of that name. */
	static JsonObject serverChild(String uid, String name) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("uid", uid);
		// The id is sent empty and the reply's data array is searched by name. The first match
		// wins, and no match fails the test with the name as its message.
		form.put("id", "");
		String json = HttpUtil.httpPost("http://server.example/baby_apple/index.php/Interface/Interface/getUserInfo", form);
		for (JsonElement child : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data")) {
			if (name.equals(child.getAsJsonObject().get("name").getAsString())) {
				return child.getAsJsonObject();
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void addAChildWithWheelsBirthdayAndAlbumAvatar() throws Exception {
		ErTongActivity children = ErTongActivityTest.openChildren("13950000031");
		children.findViewById(R.id.iv_right).performClick();
		Activity form = AppDriver.start(shadowOf(children).getNextStartedActivityForResult().intent);
		// Opened from the children list, the form hides tv_next. The skip path appears only in the
		// first-child-after-login test below.
		assertEquals(View.GONE, form.findViewById(R.id.tv_next).getVisibility());
		form.findViewById(R.id.iv_right).performClick();
		// Saving with no name stops at the "请输入姓名" toast and does not leave the form.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_name)).setText("三毛");

		View sex = dialog(form, R.id.tv_sex);
		assertEquals("性别", ((TextView) sex.findViewById(R.id.tv_title)).getText().toString());
		((WheelView) sex.findViewById(R.id.wv_one)).setCurrentItem(1);
		sex.findViewById(R.id.iv_check).performClick();
		assertEquals("女", text(form, R.id.tv_sex_sure));
		dialog(form, R.id.tv_high).findViewById(R.id.iv_check).performClick();
		assertEquals("70", text(form, R.id.tv_high_size));
		dialog(form, R.id.tv_weight).findViewById(R.id.iv_check).performClick();
		assertEquals("40", text(form, R.id.tv_weight_size));

		form.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March. The form shows 2020 and 03.08, and the
		// server later stores 2020-03-08 00:00:00.
		date.updateDate(2020, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020", text(form, R.id.tv_birthday_year));
		assertEquals("03.08", text(form, R.id.tv_birthday_date));
		// Reads the private age field by reflection. It must equal the whole years from the
		// birthday to today as a string; a birthday three years and one day back gives "3".
		Field age = form.getClass().getDeclaredField("age");
		age.setAccessible(true);
		assertEquals(Period.between(LocalDate.of(2020, 3, 8), LocalDate.now()).getYears() + "", age.get(form));

		Set<String> before = pictures();
		dialog(form, R.id.iv_head).findViewById(R.id.tv_select).performClick();
		ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album result carries a bitmap in its data extra. The form must write it as exactly
		// one new file in DIR_IMG and show it in iv_head.
		shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		Set<String> saved = pictures();
		saved.removeAll(before);
		assertEquals(1, saved.size());
		assertTrue(((ImageView) form.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);

		form.findViewById(R.id.iv_right).performClick();
		assertTrue(AppDriver.waitUntil(form::isFinishing, 10000));
		assertTrue(ShadowToast.showedToast("添加成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The avatar file written for the upload is deleted once the save succeeds.
		assertFalse(new File(OtherFinals.DIR_IMG + saved.iterator().next()).exists());
		UserObj user = (UserObj) PreferencesUtil.getPreferences(form, "user");
		JsonObject child = serverChild(user.getUid(), "三毛");
		// The server stores sex as "2" for the 女 picked on the wheel.
		assertEquals("2", child.get("sex").getAsString());
		assertEquals("70", child.get("height").getAsString());
		assertEquals("40", child.get("weight").getAsString());
		assertEquals("2020-03-08 00:00:00", child.get("birthday").getAsString());
		assertTrue(child.get("avatar").getAsString().contains("/uploads/avatar_"));
	}

	@Test
	public void editTheDefaultChildWithACameraPhotoUpdatesTheStoredUser() throws Exception {
		ErTongActivity children = ErTongActivityTest.openChildren("13950000032");
		// Editing the account's default child prefills every field from its record.
		ErTongActivityTest.row(children, "大毛").findViewById(R.id.tv_edit).performClick();
		Activity form = AppDriver.start(shadowOf(children).getNextStartedActivityForResult().intent);
		assertEquals("大毛", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
		assertEquals("男", text(form, R.id.tv_sex_sure));
		assertEquals("2024", text(form, R.id.tv_birthday_year));
		assertEquals("01.15", text(form, R.id.tv_birthday_date));
		assertEquals("80", text(form, R.id.tv_high_size));
		assertEquals("10", text(form, R.id.tv_weight_size));
		((EditText) form.findViewById(R.id.et_name)).setText("大毛毛");

		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		dialog(form, R.id.iv_head).findViewById(R.id.tv_take).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.getPath().startsWith(OtherFinals.DIR_IMG));
		// Writes a real PNG to the capture output path so the form has an image to pass on to
		// cropping.
		Files.copy(new File("src/main/res/drawable/temp_arrow.png").toPath(), new File(photo.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// The crop intent writes to the same Uri as the photo. An empty result Intent is enough
		// for the form to load the image from that file.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getParcelableExtra("output"));
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(((ImageView) form.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);

		form.findViewById(R.id.iv_right).performClick();
		assertTrue(AppDriver.waitUntil(form::isFinishing, 10000));
		assertTrue(ShadowToast.showedToast("修改成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertFalse(new File(photo.getPath()).exists());
		UserObj user = (UserObj) PreferencesUtil.getPreferences(form, "user");
		assertEquals("大毛毛", user.getSdata().getName());
		assertTrue(user.getSdata().getAvatar().contains("/uploads/avatar_"));
		// Editing the default child sends a broadcast with the HomeActivity action first. After
		// idling, the side menu of the home opened by ErTongActivityTest shows the new name.
		assertEquals("com.renmenia.children.HomeActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		shadowOf(Looper.getMainLooper()).idle();
		TextView menuName = (TextView) ErTongActivityTest.home.findViewById(R.id.fl_left).findViewById(R.id.tv_name);
		assertEquals("大毛毛", menuName.getText().toString());
	}

	@Test
	public void aCameraPhotoIsTheAvatarAsTakenWhenNoAppCrops() throws Exception {
		UserObj user = AppDriver.signIn("13950017035", "123456", "大毛");
		UserModelObj add = new UserModelObj();
		add.setType(2);
		// The form is started directly with a new UserModelObj of type 2 as its data extra rather
		// than from the children list.
		Activity form = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), AddErTongActivity.class).putExtra("data", add));
		((EditText) form.findViewById(R.id.et_name)).setText("小拍");
		MediaScanner.register();
		dialog(form, R.id.iv_head).findViewById(R.id.tv_take).performClick();
		// With checkActivities on, starting an intent that no activity resolves throws. The crop
		// step therefore finds no app, and the saved avatar must still reach the server.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MediaScanner.shoot(form);
		form.findViewById(R.id.iv_right).performClick();
		assertTrue(AppDriver.waitUntil(form::isFinishing, 10000));
		assertTrue(serverChild(user.getUid(), "小拍").get("avatar").getAsString().contains("/uploads/avatar_"));
	}

	@Test
	public void editOfAnotherChildLeavesTheStoredUserAlone() {
		ErTongActivity children = ErTongActivityTest.openChildren("13950000033");
		ErTongActivityTest.row(children, "二毛").findViewById(R.id.tv_edit).performClick();
		Activity form = AppDriver.start(shadowOf(children).getNextStartedActivityForResult().intent);
		// For a non-default child the sex row stays visible in the form.
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_sex).getVisibility());
		((EditText) form.findViewById(R.id.et_name)).setText("小二毛");
		form.findViewById(R.id.iv_right).performClick();
		assertTrue(AppDriver.waitUntil(form::isFinishing, 10000));
		assertTrue(ShadowToast.showedToast("修改成功"));
		UserObj user = (UserObj) PreferencesUtil.getPreferences(form, "user");
		// The stored user still names the default child, so this edit must not overwrite it.
		assertEquals("大毛", user.getSdata().getName());
		// no home refresh (the account's reconnect loop may broadcast on its own after 15 s)
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.renmenia.children.HomeActivity".equals(i.getAction())));
		// The rename still reaches the server even though nothing local changes.
		assertEquals("小二毛", serverChild(user.getUid(), "小二毛").get("name").getAsString());
	}

	@Test
	public void firstChildAfterLoginCanBeSkippedWithTheDefaultChild() {
		AppDriver.signIn("13950000034", "123456", null);
		// Clearing the stored user and recreating the Bluetooth manager makes the relaunch start
		// logged out.
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", null);
		AppDriver.freshBleManager();
		AppDriver.launch();
		// Advancing 2.1 s of looper time lets the launch screen's delayed work run, so the next
		// started activity is login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Activity login = AppDriver.start(AppDriver.nextStarted());
		((EditText) login.findViewById(R.id.et_phone)).setText("13950000034");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
		// Logging in to an account with no child leads straight to AddErTongActivity, with ll_left
		// hidden so there is no way back.
		Activity form = AppDriver.start(AppDriver.nextStarted());
		assertEquals(AddErTongActivity.class, form.getClass());
		assertEquals(View.GONE, form.findViewById(R.id.ll_left).getVisibility());

		// Skipping creates a server child named 小宝贝 with defaults "1", stores it as the user's
		// child, then starts home, whose side menu shows that name.
		form.findViewById(R.id.tv_next).performClick();
		assertTrue(AppDriver.waitUntil(form::isFinishing, 10000));
		UserObj user = (UserObj) PreferencesUtil.getPreferences(form, "user");
		assertEquals("小宝贝", user.getSdata().getName());
		assertEquals("1", user.getSdata().getDefaults());
		assertEquals("1", serverChild(user.getUid(), "小宝贝").get("defaults").getAsString());
		Activity home = AppDriver.start(AppDriver.nextStarted());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小宝贝", ((TextView) home.findViewById(R.id.fl_left).findViewById(R.id.tv_name)).getText().toString());
		// The account's sync runs: its reconnect loop switches Bluetooth on.
		assertTrue(AppDriver.waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isEnabled(), 5000));
	}
}
