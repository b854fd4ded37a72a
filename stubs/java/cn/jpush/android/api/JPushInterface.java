/*
 * Stand-in for the JPush client API (not served by any registry): only the members the app calls.
 * No push service exists here, so nothing registers and the registration id stays "".
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
	private static Context appContext;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	private JPushInterface() {
	}

	/** Remembers the application; no connection is made, as there is no push server here. */
	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Keeps the builder under its id, as the notifications of that id would be built with it. */
	public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/** The id the push server gave this device: "" because nothing registers here. */
	public static synchronized String getRegistrationID(Context context) {
		return "";
	}
}
