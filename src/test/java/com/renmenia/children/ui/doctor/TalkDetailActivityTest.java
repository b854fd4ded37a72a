/*
 * Follows a consultation from the doctor tab's list into its message screen. It checks how the
 * parent's and the doctor's messages are laid out, sends text, album and camera pictures, opens a
 * picture preview, and clears the unread dots on leaving. ServerData seeds the doctor's answer
 * before the screen opens. row renders a fresh row from the adapter for each check. choosePicture
 * opens the source dialog from the picture button.
 */
package com.renmenia.children.ui.doctor;

import static com.renmenia.children.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.MediaScanner;
import com.renmenia.children.R;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.ui.fragment.DoctorFragmentTest;
import com.renmenia.children.ui.temperature.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TalkDetailActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the picture button and picks the camera (tv_take) or the album (tv_select). */
	static void choosePicture(Activity talk, int source) {
		talk.findViewById(R.id.iv_send_pic).performClick();
		// Idling lets the click's dialog show before ShadowDialog.getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(source).performClick();
	}

	@Test
	public void threadShowsItsMessagesSendsTextAndPicturesAndRefreshesTheListWhenLeft() {
		UserObj user = AppDriver.signIn("13960006031", "123456", "小聊");
		ServerData.doctorAnswer(user.getSdata().getId(), "多喝水，注意观察", "0", "李医生");
		View tab = DoctorFragmentTest.doctorTab(HomeActivityTest.openHome());
		tab.findViewById(R.id.tv_talk).performClick();
		ListView talks = ((PullToRefreshListView) tab.findViewById(R.id.lv_doctor)).getRefreshableView();
		View tabDot = tab.findViewById(R.id.iv_bot_red);
		// Position 0 of the list is not a consultation, so one consultation makes two rows. The
		// wait also needs the tab's own unread dot to appear.
		assertTrue(AppDriver.waitUntil(() -> talks.getAdapter().getCount() == 1 + 1 && tabDot.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.VISIBLE, row(talks, 1).findViewById(R.id.iv_bot_red).getVisibility());
		// Clicking position 1 opens the only consultation, and the intent it started is then
		// launched directly.
		talks.performItemClick(null, 1, 1);
		Activity talk = AppDriver.start(AppDriver.nextStarted());

		ListView messages = (ListView) talk.findViewById(R.id.lv_talk_detail);
		assertTrue(AppDriver.waitUntil(() -> messages.getAdapter().getCount() == 2, 10000));
		// The title is today's date in the yyyy年MM月dd日 form followed by 问诊.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date()) + "问诊", text(talk.getWindow().getDecorView(), R.id.tv_title));
		View mine = row(messages, 0), doctor = row(messages, 1);
		// Each message row carries both a parent side and a doctor side, and the side that does
		// not apply is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.ll_doctor).getVisibility());
		assertEquals("孩子发烧了", text(mine, R.id.tv_ask));
		assertEquals(View.GONE, doctor.findViewById(R.id.ll_my).getVisibility());
		assertEquals("李医生", text(doctor, R.id.tv_doctor));
		assertEquals("多喝水，注意观察", text(doctor, R.id.tv_record));

		// With empty input, the send button only shows the 请输入内容 toast and adds no row.
		talk.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) talk.findViewById(R.id.et_content);
		input.setText("还在发烧");
		talk.findViewById(R.id.tv_send).performClick();
		// Waiting for the cleared input as well as the third row shows that the send has finished,
		// not just begun.
		assertTrue(AppDriver.waitUntil(() -> messages.getAdapter().getCount() == 3 && input.length() == 0, 10000));
		assertEquals("还在发烧", text(row(messages, 2), R.id.tv_ask));

		choosePicture(talk, R.id.tv_select);
		MediaScanner.pick(talk);
		assertTrue(AppDriver.waitUntil(() -> messages.getAdapter().getCount() == 4, 10000));
		View picture = row(messages, 3).findViewById(R.id.iv_ask);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		Intent preview = AppDriver.nextStarted();
		// The preview receives the uploaded picture's server address, not a local path.
		assertTrue(preview.getStringExtra("data").startsWith("http://server.example/baby_apple/uploads/ask_"));
		ImageView shown = (ImageView) AppDriver.start(preview).findViewById(R.id.iv_pic);
		assertTrue(AppDriver.waitUntil(() -> shown.getDrawable() != null, 10000));

		// Leaving must turn the tab's dot to INVISIBLE and the row's dot to GONE. The half second
		// of idle lets the close complete before isFinishing is read.
		talk.findViewById(R.id.ll_left).performClick();
		assertTrue(AppDriver.waitUntil(() -> tabDot.getVisibility() == View.INVISIBLE
				&& row(talks, 1).findViewById(R.id.iv_bot_red).getVisibility() == View.GONE, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(talk.isFinishing());
	}

	@Test
	public void doctorPicturesShowOnTheLeftAndACameraPictureIsSentThenItsCopyDeleted() throws Exception {
		UserObj user = AppDriver.signIn("13960006032", "123456", "小拍");
		// An answer of type "1" whose content is an address is a picture answer.
		ServerData.doctorAnswer(user.getSdata().getId(), "http://server.example/baby_apple/uploads/none.png", "1", "王医生");
		// The newest consultation is fetched straight from the server and passed in as the extra,
		// without going through home.
		TalkListObj item = new Gson().fromJson(ServerData.post("HealthApple/getAllAnswer", "uid", user.getUid(), "start", "0")
				.getAsJsonArray("data").get(0), TalkListObj.class);
		Activity talk = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TalkDetailActivity.class).putExtra("data", item));
		ListView messages = (ListView) talk.findViewById(R.id.lv_talk_detail);
		assertTrue(AppDriver.waitUntil(() -> messages.getAdapter().getCount() == 2, 10000));
		// A picture answer shows the image view and hides the text view.
		assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.iv_record).getVisibility());
		assertEquals(View.GONE, row(messages, 1).findViewById(R.id.tv_record).getVisibility());

		// As with every camera shot in these tests, register comes before shoot.
		MediaScanner.register();
		choosePicture(talk, R.id.tv_take);
		Uri photo = MediaScanner.shoot(talk);
		assertTrue(AppDriver.waitUntil(() -> messages.getAdapter().getCount() == 3, 10000));
		assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.iv_ask).getVisibility());
		// The camera file no longer exists once the picture has been sent.
		assertFalse(new File(photo.getPath()).exists());
	}
}
