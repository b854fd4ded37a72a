/*
 * Checks the articles tab: the first page of ten, a failed load while offline that is retried, the
 * last page, the end-of-data toast, a reload, and opening an article's page. row renders one row
 * through the adapter and joins its title, time and summary with |. offline runs a step with the
 * HTTP proxy port pointed at a port with no listener, then puts the previous port back.
 */
package com.renmenia.children.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.obj.ZixunObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.HomeActivityTest;
import com.renmenia.children.ui.zixun.ZixunDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	/** Row i (0 = first article) as its three texts. */
	static String row(ListView list, int i) {
		// Position 0 is not an article, so article i sits at i + 1.
		View row = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) row.findViewById(R.id.tv_title_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_time)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tv_content)).getText();
	}

	/** Runs a step while the server cannot be reached (the proxy points at a closed port). */
	static void offline(Runnable step) throws IOException {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port. Closing the socket straight away leaves nothing
		// listening there, so requests sent through the proxy fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		try {
			step.run();
		} finally {
			// The port is restored in finally, so later steps reach the server again even if the
			// step throws.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void articlesLoadByPagesAndOpenTheirPage() throws IOException {
		AppDriver.signIn("13960006001", "123456", "小文");
		HomeActivity home = HomeActivityTest.openHome();
		HomeActivityTest.tab(home, R.id.tv_info);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView pull = (PullToRefreshListView) HomeActivityTest.shown(home).findViewById(R.id.listview);
		ListView list = pull.getRefreshableView();
		ListAdapter rows = list.getAdapter();
		// The first page holds ten articles.
		assertTrue(AppDriver.waitUntil(() -> rows.getCount() == 1 + 10, 10000));
		assertEquals("发烧会不会“烧坏脑子”？|2024年05月10日|普通发热不会损伤大脑，需要警惕的是引起发热的疾病本身，如脑膜炎、脑炎。", row(list, 0));

		AppDriver.settle();
		offline(() -> {
			pull.pullToRefresh(false);
			assertTrue(AppDriver.waitUntil(() -> !pull.isRefreshing(), 10000));
		});
		// the failed page is asked again
		pull.pullToRefresh(false);
		// The retried page brings the last two articles, for twelve in all.
		assertTrue(AppDriver.waitUntil(() -> rows.getCount() == 1 + 12 && !pull.isRefreshing(), 10000));
		assertTrue(row(list, 11).startsWith("宝宝发烧了，体温多少需要就医？|2024年03月02日|"));
		pull.pullToRefresh(false);
		// Pulling past the end shows 没有更多数据 and adds no rows.
		assertTrue(AppDriver.waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(1 + 12, rows.getCount());
		pull.pullToRefresh(true);
		assertTrue(AppDriver.waitUntil(() -> rows.getCount() == 1 + 10 && !pull.isRefreshing(), 10000));

		// Position 2 is the second article, whose id is 11. The detail screen then loads the
		// knowledge page for that id.
		list.performItemClick(null, 2, 2);
		Intent open = AppDriver.nextStarted();
		assertEquals(ZixunDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("11", ((ZixunObj) open.getSerializableExtra("data")).getId());
		Activity detail = AppDriver.start(open);
		assertEquals("资讯详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://www.app-vendor.example/baby_apple/index.php/Interface/Knowledge/index?id=11",
				shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
	}
}
