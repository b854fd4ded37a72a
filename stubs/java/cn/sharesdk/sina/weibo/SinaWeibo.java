/*
 * Stand-in for ShareSDK's Sina Weibo platform (not served by any registry): its NAME, and friend
 * pages shaped as {"users": [...], "total_number": Integer}.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> friendPage(ArrayList<HashMap<String, Object>> page, int start, int end, int total) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("users", page);
		res.put("total_number", Integer.valueOf(total));
		return res;
	}
}
