/*
 * Tests the feedback screen opened from settings. Choosing a category turns its label white while
 * the other label keeps a different colour. Sending text then closes the screen with a success
 * toast. Whitespace-only content is expected to be refused at once with a prompt toast, no dialog
 * and the screen left open, so blank text is caught before any request.
 */
package com.renmenia.children.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebackActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/**
	 * Reads the label's current text colour, which is how the selected category is told apart from
	 * the other one.
	 */
	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void sendsFeedbackWithCategory() {
		Activity faceback = SetActivityTest.open(SetActivityTest.openSettings("13940000051"), R.id.rl_faceback);
		assertEquals(faceback.getString(R.string.faceback), ((TextView) faceback.findViewById(R.id.tv_title)).getText().toString());
		faceback.findViewById(R.id.tv_error).performClick();
		int white = faceback.getResources().getColor(R.color.white);
		assertEquals(white, color(faceback, R.id.tv_error));
		assertTrue(color(faceback, R.id.tv_advice) != white);
		((EditText) faceback.findViewById(R.id.et_faceback)).setText("温度曲线很清楚");
		faceback.findViewById(R.id.ll_right).performClick();
		assertTrue(AppDriver.waitUntil(faceback::isFinishing, 10000));
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blankContentIsRefusedWithoutARequest() {
		Activity faceback = SetActivityTest.open(SetActivityTest.openSettings("13940000052"), R.id.rl_faceback);
		((EditText) faceback.findViewById(R.id.et_faceback)).setText("   ");
		faceback.findViewById(R.id.ll_right).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// No dialog of any kind means no progress dialog for a request was ever shown.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(faceback.isFinishing());
	}
}
