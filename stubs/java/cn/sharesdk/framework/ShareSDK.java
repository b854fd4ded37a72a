/*
 * Stand-in for the ShareSDK client API (not served by any registry): initSDK, stopSDK and
 * getPlatform as the app calls them, plus test-only sign-in. No sign-in service exists here: a
 * platform is signed in only when a test offers it an account (signInForTest).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareSDK {
	private static boolean started;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	/** Friends of the account a test offered, by platform name. */
	static final Map<String, ArrayList<HashMap<String, Object>>> accounts = new HashMap<String, ArrayList<HashMap<String, Object>>>();
	/** Names of the platforms currently signed in. */
	static final Set<String> signedIn = new HashSet<String>();

	private ShareSDK() {
	}

	public static synchronized void initSDK(Context context) {
		started = true;
	}

	/** Drops the platform objects and their listeners; sign-ins stay, as stored tokens would. */
	public static synchronized void stopSDK(Context context) {
		started = false;
		platforms.clear();
	}

	/** The one platform object of that name (null for a name the stand-in does not know). */
	public static synchronized Platform getPlatform(Context context, String name) {
		if (!started) {
			throw new IllegalStateException("ShareSDK.initSDK has not been called");
		}
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(context);
			} else if (TencentWeibo.NAME.equals(name)) {
				p = new TencentWeibo(context);
			} else if (QZone.NAME.equals(name)) {
				p = new QZone(context);
			} else {
				return null;
			}
			platforms.put(name, p);
		}
		return p;
	}

	/**
	 * Test only: offers the platform an account with these friends (each a map such as Sina's
	 * id/name/profile_image_url or Tencent's openid/nick/name/head) and signs it in. listFriend
	 * then serves them page by page; after removeAccount, authorize signs this account in again.
	 */
	public static synchronized void signInForTest(String platformName, List<? extends Map<String, ?>> friends) {
		ArrayList<HashMap<String, Object>> copy = new ArrayList<HashMap<String, Object>>();
		if (friends != null) {
			for (Map<String, ?> f : friends) {
				copy.add(new HashMap<String, Object>(f));
			}
		}
		accounts.put(platformName, copy);
		signedIn.add(platformName);
	}

	/** Test only: forgets every offered account, sign-in and platform object. */
	public static synchronized void resetForTest() {
		accounts.clear();
		signedIn.clear();
		platforms.clear();
	}
}
