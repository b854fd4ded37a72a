/*
 * Test helpers that run the app end to end. startServer routes HTTP through StubServer, and signIn
 * creates an account there and stores it as the signed-in user. launch and start build activities,
 * while waitUntil and settle pump the main looper as the app's background threads finish. Tests
 * call signIn before launch and end with settle.
 */
package com.renmenia.children;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmenia.blecore.BLEManager;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the phone would: the server replacement on this machine (reached through the
 * standard proxy settings), the launcher activity from the manifest, and each activity it starts.
 */
public final class AppDriver {
	/**
	 * Stays 0 until the server has started, then holds its port for the rest of the JVM.
	 */
	private static int port;

	private AppDriver() {
	}

	/** Starts the server replacement once per JVM and points HttpURLConnection at it. */
	public static synchronized int startServer() {
		if (port == 0) {
			try {
				port = backend.StubServer.start(0, (String) null);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// HttpURLConnection sends every plain-HTTP request to this proxy, so the API host in
			// the URLs is never looked up and the local server answers instead.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		return port;
	}

	/**
	 * An account on the server replacement, signed in as LoginActivity leaves it: registered with
	 * the SMS code the server logged, with one child (the default) when childName is given, and the
	 * login answer stored as the user with its password.
	 */
	public static UserObj signIn(String phone, String password, String childName) {
		startServer();
		String api = "http://server.example/baby_apple/index.php/Interface/Interface/";
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("account", phone);
		// Order matters here: the code must exist before register can use it, and the account must
		// exist before login.
		HttpUtil.httpPost(api + "registerVerifyCode", form);
		form.clear();
		form.put("phone", phone);
		form.put("password", password);
		form.put("verify", backend.StubServer.lastCode(phone));
		HttpUtil.httpPost(api + "register", form);
		form.clear();
		form.put("account", phone);
		form.put("password", password);
		form.put("push_id", "");
		UserObj user = login(api, form);
		if (childName != null) {
			HashMap<String, String> child = new HashMap<String, String>();
			child.put("uid", user.getUid());
			child.put("name", childName);
			child.put("sex", "1");
			child.put("birthday", "2024-01-15");
			child.put("height", "80");
			child.put("weight", "10");
			HttpUtil.postFile(api + "addUser", child, new HashMap<String, String>());
			// Logging in again makes the stored user carry the new child as its default.
			user = login(api, form);
		}
		user.setPassword(password);
		// Written through PreferencesUtil, so getPreferences(ctx, "user") reads it back as a
		// serialized UserObj.
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "user", user);
		PreferencesUtil.setBooleanPreferences(RuntimeEnvironment.getApplication(), "isFirst", false);
		return user;
	}

	private static UserObj login(String api, HashMap<String, String> form) {
		// A parameterized type is needed because BaseModel's data type is erased at runtime; with
		// BaseModel.class alone, Gson would not build a UserObj.
		Type type = TypeToken.getParameterized(BaseModel.class, UserObj.class).getType();
		BaseModel<UserObj> model = new Gson().fromJson(HttpUtil.httpPost(api + "login", form), type);
		return model.getData();
	}

	/** Builds the launcher activity that the manifest names, as the home screen would. */
	public static Activity launch() {
		// getLaunchIntentForPackage finds the activity that the manifest marks as MAIN and
		// LAUNCHER.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Builds and resumes the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume and makes it visible
			// before it is returned.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		// Each call removes the intent it returns, so successive calls walk through the started
		// activities in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper (and the app's background work) until the condition holds. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Robolectric's main looper runs nothing on its own; idle() runs what is due,
			// including results that background threads posted.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is tested before the deadline check, so one last look happens even
			// after the time is up.
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The short sleep lets background threads make progress between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Robolectric keeps static fields from test to test, while each test has a new application and
	 * Bluetooth adapter: gives this test's application its own BLEManager, as a new process would
	 * (the previous one is closed, which ends its reconnect loop).
	 */
	public static BLEManager freshBleManager() {
		try {
			// The singleton field is reached by reflection and made accessible so it can be read
			// and cleared.
			java.lang.reflect.Field single = BLEManager.class.getDeclaredField("bleManager");
			single.setAccessible(true);
			BLEManager old = (BLEManager) single.get(null);
			if (old != null) {
				old.closeAll();
			}
			// Clearing it before getInstance keeps the previous test's manager from being handed
			// back.
			single.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ErTongApplication app = (ErTongApplication) RuntimeEnvironment.getApplication();
		// The manager is also assigned to the application's field, so the app and the test share
		// one instance.
		app.bleManager = BLEManager.getInstance(app);
		return app.bleManager;
	}

	/**
	 * Runs the main looper until, for 200 ms on end, no AsyncTask of the app has run and nothing is
	 * left to post (a task handed between threads is not counted for a moment). Tests end with it:
	 * an answer still under way would otherwise reach the next test's looper.
	 */
	public static boolean settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array lets the lambda update the time; every busy look moves it forward.
		long[] quietSince = { System.currentTimeMillis() };
		return waitUntil(() -> {
			// Work counts as busy while a pool thread runs, while a task waits in the queue, or
			// while the main looper has messages due.
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] >= 200;
		}, 10000);
	}

	/** The text of a TextView of a screen. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of a view tree. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Collects the visible texts of a view tree. */
	public static void texts(View view, List<String> out) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The walk is depth first in child order, so the list follows the layout's order.
				texts(group.getChildAt(i), out);
			}
		}
	}
}
