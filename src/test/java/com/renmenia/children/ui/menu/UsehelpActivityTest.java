/*
 * Checks that the rl_tiwen_help row on the help screen starts the detail screen with "1" as its
 * data extra. The detail screen built from that intent must then show the matching title and load
 * the help page for type 1.
 */
package com.renmenia.children.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsehelpActivityTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	@Test
	public void helpRowOpensItsPage() {
		AppDriver.signIn("13940000061", "abc123", "小明");
		Activity help = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), UsehelpActivity.class));
		help.findViewById(R.id.rl_tiwen_help).performClick();
		// The click only records the intent, so the extra is checked before the detail screen is
		// built from it.
		Intent intent = AppDriver.nextStarted();
		assertEquals("1", intent.getSerializableExtra("data"));
		Activity detail = AppDriver.start(intent);
		assertEquals(detail.getString(R.string.tiwen_help), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://www.device-maker.example/baby_apple/index.php/Interface/Index/help?type=1",
				shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
	}
}
