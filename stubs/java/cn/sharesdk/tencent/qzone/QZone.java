/*
 * Stand-in for ShareSDK's QZone platform (not served by any registry): its NAME; it signs in like
 * the others and offers no friend list.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> friendPage(ArrayList<HashMap<String, Object>> page, int start, int end, int total) {
		return null;
	}
}
