/*
 * Stand-in for ShareSDK's Tencent Weibo platform (not served by any registry): its NAME, and
 * friend pages shaped as {"info": [...], "hasnext": Integer 0 while more pages follow, else 1}.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> friendPage(ArrayList<HashMap<String, Object>> page, int start, int end, int total) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("info", page);
		res.put("hasnext", Integer.valueOf(end < total ? 0 : 1));
		return res;
	}
}
