/*
 * Wraps Gson both ways: a request object goes out as JSON text, and an answer text comes back as a
 * BaseModel, with non-JSON answers kept as info.
 */
package com.renmenia.children.util;

import com.google.gson.Gson;
import com.renmenia.children.obj.BaseModel;

/**
 * JSON bodies for the upload calls (uploadData.php, sysMessage) and their answers.
 */
public class PackageHelper {

	// 列表 → JSON 请求体
	public static String Pack(Object list) {
		return new Gson().toJson(list);
	}

	/**
	 * Reads {"status":…,"info":"…","data":…} into a model of model's class. A result that is not
	 * JSON (an HttpUtil failure name, or empty) leaves model as it is, with that text as info, so
	 * isSuccess() stays false. Malformed JSON throws Gson's JsonSyntaxException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> BaseModel<T> Unpack(BaseModel<T> model, String json) {
		if (json == null || !json.trim().startsWith("{")) {
			model.setInfo(json);
			return model;
		}
		// Gson builds a new object of model's runtime class and returns it, so model itself is
		// left untouched.
		BaseModel<T> result = new Gson().fromJson(json, model.getClass());
		return result == null ? model : result;
	}
}
