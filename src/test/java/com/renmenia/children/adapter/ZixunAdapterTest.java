/*
 * Builds three articles dated today, yesterday and two days back, and renders each row through
 * ZixunAdapter.getView into a FrameLayout parent. It then checks the time label and the content
 * text each row shows.
 */
package com.renmenia.children.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmenia.children.R;
import com.renmenia.children.obj.ZixunObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ZixunAdapterTest {

	/**
	 * The time is 00:05 on the day daysAgo back, handed over as text in the given pattern; the
	 * seconds stay those of now.
	 */
	private static ZixunObj article(int daysAgo, String description) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DATE, -daysAgo);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 5);
		ZixunObj o = new ZixunObj();
		o.setTitle("t");
		o.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time.getTime()));
		o.setDescription(description);
		return o;
	}

	@Test
	public void timeIsTodaysHourYesterdayOrTheDateAndLongTextsAreCut() {
		// Ten characters repeated six times makes 60 characters, the longest text expected to be
		// shown whole.
		String sixty = "一二三四五六七八九十".repeat(6);
		ArrayList<ZixunObj> list = new ArrayList<ZixunObj>();
		list.add(article(0, sixty));
		// 61 characters, expected to show as the first 60 followed by "...".
		list.add(article(1, sixty + "多"));
		list.add(article(2, ""));
		ZixunAdapter adapter = new ZixunAdapter(RuntimeEnvironment.getApplication(), list, 0);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		String[] times = new String[3];
		String[] texts = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, parent);
			times[i] = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
			texts[i] = ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
		}
		// The third row's expected date comes from the same two-day offset, in the pattern that
		// row is expected to show.
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		assertEquals("00:05", times[0]);
		assertEquals("昨天", times[1]);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(twoDaysAgo.getTime()), times[2]);
		assertEquals(sixty, texts[0]);
		assertEquals(sixty + "...", texts[1]);
	}
}
