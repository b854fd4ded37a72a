/*
 * Stand-in for the ShareSDK client API (not served by any registry): the result listener of a
 * platform action. The stand-in calls it on the thread that started the action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
