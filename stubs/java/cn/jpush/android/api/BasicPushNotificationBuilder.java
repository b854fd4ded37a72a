/*
 * Stand-in for the JPush client API (not served by any registry): the notification builder the
 * app configures, with the one field it sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	/** android.app.Notification DEFAULT_* flags for the notifications built with this builder. */
	public int notificationDefaults;
	protected final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
