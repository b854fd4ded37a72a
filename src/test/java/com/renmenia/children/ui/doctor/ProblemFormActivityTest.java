/*
 * Opens ProblemFormActivity with a FormDataObj under the "data" extra and checks what it shows
 * from the stored user and the form. It then submits and reads the stored record back through
 * ServerData: one message with the question text and child details, then one per picture. The
 * pictures are copies placed under OtherFinals.DIR_IMG, which a successful submit deletes.
 */
package com.renmenia.children.ui.doctor;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.renmenia.children.AppDriver;
import com.renmenia.children.MediaScanner;
import com.renmenia.children.R;
import com.renmenia.children.finals.OtherFinals;
import com.renmenia.children.obj.FormDataObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.temperature.ServerData;
import com.renmenia.children.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProblemFormActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** A copy of the test picture where ProblemMoreActivity leaves its pictures. */
	static String picture(String name) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if the file already exists, so each test
		// passes its own name.
		File file = new File(OtherFinals.DIR_IMG + name);
		file.getParentFile().mkdirs();
		Files.copy(MediaScanner.PICTURE.toPath(), file.toPath());
		return file.getPath();
	}

	static Activity open(FormDataObj data) {
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProblemFormActivity.class).putExtra("data", data));
	}

	@Test
	public void childDetailsAndOnlyTheGivenAnswersThenEachPictureUnderTheRecord() throws Exception {
		UserObj user = AppDriver.signIn("13960006021", "123456", "小表");
		// Sex "2" is expected to show as 女.
		user.getSdata().setSex("2");
		// A birthday 800 days back is about 2.2 years, shown as age 2. 800L keeps the product in
		// long, since 800 * 24 * 3600 * 1000 = 69,120,000,000 is beyond int.
		user.getSdata().setBirthday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(System.currentTimeMillis() - 800L * 24 * 3600 * 1000)));
		// The edited user is stored again so the form reads the new sex and birthday.
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", user);
		FormDataObj data = new FormDataObj();
		data.setSelect_2("否");
		data.setMore("夜里哭闹");
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(picture("form_a.png"));
		pictures.add(picture("form_b.png"));
		data.setPicList_path(pictures);
		Activity form = open(data);
		assertEquals("性别：女", text(form, R.id.tv_sex));
		assertEquals("年龄：2岁", text(form, R.id.tv_age));
		assertEquals("身高：80cm", text(form, R.id.tv_height));
		assertEquals("体重：10Kg", text(form, R.id.tv_weight));
		// Only the answered question appears, after a leading newline.
		assertEquals("\n有没有皮疹：否", text(form, R.id.tv_symptom));
		assertEquals("夜里哭闹", text(form, R.id.tv_more));
		assertEquals(2, ((GridView) form.findViewById(R.id.gv_pic)).getCount());

		form.findViewById(R.id.tv_right).performClick();
		assertTrue(AppDriver.waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A successful submit deletes both picture files.
		assertFalse(new File(pictures.get(0)).exists() || new File(pictures.get(1)).exists());
		// The first record of getAllAnswer from start 0, the only one this fresh account has,
		// gives the record id as q_id.
		String record = ServerData.post("HealthApple/getAllAnswer", "uid", user.getUid(), "start", "0")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("q_id").getAsString();
		JsonArray messages = ServerData.post("HealthApple/getAnswerDetails", "record_id", record).getAsJsonArray("data");
		// Three messages: the question and one per picture.
		assertEquals(3, messages.size());
		// The sent answer reads 无 where the screen showed 否, and the extra text follows after a
		// blank line under its own heading.
		assertEquals("有没有皮疹：无\n\n问题补充：\n夜里哭闹", messages.get(0).getAsJsonObject().get("content").getAsString());
		assertTrue(messages.get(0).getAsJsonObject().get("child_info").getAsString().contains("\n性别：女\n年龄：2岁\n"));
		assertTrue(messages.get(2).getAsJsonObject().get("content").getAsString().endsWith(".png"));
	}

	@Test
	public void noAnswerHidesTheSymptomsAndTheEmptyQuestionIsRefused() {
		AppDriver.signIn("13960006022", "123456", "小空");
		Activity form = open(new FormDataObj());
		// With no answer given, the symptom line is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.tv_symptom).getVisibility());
		form.findViewById(R.id.tv_right).performClick();
		// An empty question is refused with a toast, and the form stays open.
		assertTrue(AppDriver.waitUntil(() -> "请输入问诊内容".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(form.isFinishing());
	}

	@Test
	public void aFormPictureOpensItsPreview() throws Exception {
		AppDriver.signIn("13960006023", "123456", "小图");
		FormDataObj data = new FormDataObj();
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(picture("form_c.png"));
		data.setPicList_path(pictures);
		Activity form = open(data);
		GridView grid = (GridView) form.findViewById(R.id.gv_pic);
		// Clicks position 0 with no view; the click alone must start PicPreviewActivity.
		grid.performItemClick(null, 0, 0);
		Intent preview = AppDriver.nextStarted();
		assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		Activity shown = AppDriver.start(preview);
		ImageView image = (ImageView) shown.findViewById(R.id.iv_pic);
		// Waits up to 10 s for the preview to set its picture.
		assertTrue(AppDriver.waitUntil(() -> image.getDrawable() != null, 10000));
	}
}
