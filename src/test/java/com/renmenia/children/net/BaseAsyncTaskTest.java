/*
 * Points the HTTP proxy port at a port nobody listens on and signs in from LoginActivity. It
 * checks that the failed request shows err_io, empties the password and starts no screen; the
 * proxy port is put back afterwards.
 */
package com.renmenia.children.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renmenia.children.AppDriver;
import com.renmenia.children.R;
import com.renmenia.children.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

	@After
	public void settle() {
		AppDriver.settle();
	}

	@Test
	public void unreachableServerShowsTheNetworkErrorAndKeepsTheScreen() throws Exception {
		AppDriver.startServer();
		String port = System.getProperty("http.proxyPort");
		int closed;
		// Port 0 lets the system pick a free port; the socket is closed on leaving the block, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			Activity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
			((EditText) login.findViewById(R.id.et_phone)).setText("13900000001");
			((EditText) login.findViewById(R.id.et_password)).setText("secret1");
			login.findViewById(R.id.tv_login).performClick();
			String expected = login.getString(R.string.err_io);
			// Waits up to 10 s; if the wait runs out, the assertion after it reports the toast
			// actually shown.
			AppDriver.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
			assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
			assertEquals(null, AppDriver.nextStarted());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
