/*
 * Stand-in for the ShareSDK client API (not served by any registry): a sign-in platform with the
 * members the app calls. authorize() reports onError (no sign-in service here) unless a test has
 * offered an account through ShareSDK.signInForTest; listFriend serves that account's friends in
 * pages shaped by the platform. Listeners are called on the calling thread.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Platform {
	/** Action codes passed to the listener. */
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/**
	 * The page of friends[start, end) in this platform's answer shape, or null when the platform
	 * has no friend list.
	 */
	protected abstract HashMap<String, Object> friendPage(ArrayList<HashMap<String, Object>> page, int start, int end, int total);

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		synchronized (ShareSDK.class) {
			return ShareSDK.signedIn.contains(getName());
		}
	}

	public void authorize() {
		boolean ok;
		synchronized (ShareSDK.class) {
			ok = ShareSDK.accounts.containsKey(getName());
			if (ok) {
				ShareSDK.signedIn.add(getName());
			}
		}
		if (ok) {
			complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
		} else {
			error(ACTION_AUTHORIZING, new IllegalStateException("no sign-in service for " + getName()));
		}
	}

	/** Signs out. */
	public void removeAccount() {
		synchronized (ShareSDK.class) {
			ShareSDK.signedIn.remove(getName());
		}
	}

	/** Page `page` (from 0) of `count` friends of the signed-in account. */
	public void listFriend(int count, int page, String account) {
		// The account argument is ignored: the friends offered through signInForTest are served
		// whatever it names. ShareSDK's listFriend lists the friends of the account it is given.
		ArrayList<HashMap<String, Object>> all;
		synchronized (ShareSDK.class) {
			all = isValid() ? ShareSDK.accounts.get(getName()) : null;
		}
		if (all == null) {
			error(ACTION_GETTING_FRIEND_LIST, new IllegalStateException(getName() + " is not signed in"));
			return;
		}
		int start = page * count;
		if (count <= 0 || page < 0 || start > all.size() || (start == all.size() && page > 0)) {
			error(ACTION_GETTING_FRIEND_LIST, new IllegalArgumentException("no friend page " + page + " of " + count));
			return;
		}
		int end = Math.min(all.size(), start + count);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> f : all.subList(start, end)) {
			items.add(new HashMap<String, Object>(f));
		}
		HashMap<String, Object> res = friendPage(items, start, end, all.size());
		if (res == null) {
			error(ACTION_GETTING_FRIEND_LIST, new UnsupportedOperationException(getName() + " has no friend list"));
		} else {
			complete(ACTION_GETTING_FRIEND_LIST, res);
		}
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	private void error(int action, Throwable t) {
		if (listener != null) {
			listener.onError(this, action, t);
		}
	}
}
