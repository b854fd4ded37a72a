/*
 * Seeds server-side state for the temperature tests by sending requests through the app's HttpUtil
 * the way each item's sender does, and reads remarks back. post() and remarks() call the form
 * endpoints under API and parse JSON answers with Gson. alarm() and reading() send
 * PackageHelper-packed bodies to the health and upload endpoints.
 */
package com.renmenia.children.ui.temperature;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.Tempstamp;
import com.renmenia.children.obj.UploadData;
import com.renmenia.children.util.HttpUtil;
import com.renmenia.children.util.PackageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Puts remarks, alarms, readings and doctor answers on the server replacement the way their
 * senders do (the app's requests, ErTongApplication's JSON uploads, a doctor outside the app).
 */
public final class ServerData {
	/**
	 * Base for the form endpoints; paths given to post() begin with another "Interface/" segment,
	 * so addRemark ends in Interface/Interface/addRemark.
	 */
	private static final String API = "http://server.example/baby_apple/index.php/Interface/";

	private ServerData() {
	}

	/**
	 * Pairs the varargs as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its last value. An
	 * answer that is not a JSON object makes Gson's getAsJsonObject throw IllegalStateException.
	 */
	public static JsonObject post(String path, String... keyValues) {
		HashMap<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.put(keyValues[i], keyValues[i + 1]);
		}
		return JsonParser.parseString(HttpUtil.httpPost(API + path, form)).getAsJsonObject();
	}

	public static void addRemark(String childId, String content) {
		post("Interface/addRemark", "sid", childId, "content", content);
	}

	/** The child's remarks of a day (yyyyMMdd, "" for all), first page. */
	static List<MarkObj> remarks(String childId, String day) {
		// page_id "0" asks for the first page only, so a child with more remarks than fit on one
		// page gets just that page back.
		JsonObject answer = post("Interface/remarkList", "sid", childId, "page_id", "0", "time", day);
		return new Gson().fromJson(answer.get("data"), new TypeToken<List<MarkObj>>() {
		}.getType());
	}

	/** An alarm as ErTongApplication sends it (sysMessage); times as yyyy-MM-dd HH:mm:ss. */
	public static void alarm(String childId, String begin, String end, double temp) {
		String body = PackageHelper.Pack(Collections.singletonList(new Tempstamp(childId, begin, end, temp, 2)));
		HttpUtil.postBody(API + "HealthApple/sysMessage", body);
	}

	/** A reading as ErTongApplication uploads it (uploadData.php). */
	public static void reading(String childId, long millis, double temp, double humidity) {
		UploadData data = new UploadData();
		// Integer.valueOf throws NumberFormatException unless the child id is numeric.
		data.user_id = Integer.valueOf(childId);
		data.measure_time = millis;
		data.temperature = temp;
		data.humidity = humidity;
		data.deviceName = "Baby";
		List<UploadData> list = new ArrayList<UploadData>();
		list.add(data);
		// This endpoint uses the www host and a lowercase interface path, unlike the API base.
		HttpUtil.postBody("http://www.server.example/baby_apple/interface/uploadData.php", PackageHelper.Pack(list));
	}

	/** Opens a consultation for the child and has a doctor answer it; returns the record id. */
	public static String doctorAnswer(String childId, String answer, String answerType, String doctor) {
		HashMap<String, String> ask = new HashMap<String, String>();
		ask.put("child_id", childId);
		ask.put("child_name", "");
		ask.put("child_info", "");
		ask.put("content", "孩子发烧了");
		ask.put("ask_type", "0");
		ask.put("record_id", "");
		String asked = HttpUtil.postFile(API + "HealthApple/askDoctorPartner", ask, new HashMap<String, String>());
		// The record id comes from data.record_id in the ask answer and ties the doctor's answer
		// to this consultation; it is returned so tests can compare it with TalkListObj.getQ_id.
		String record = JsonParser.parseString(asked).getAsJsonObject().getAsJsonObject("data").get("record_id").getAsString();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("record_id", record);
		form.put("content", answer);
		form.put("answer_type", answerType);
		form.put("doctor_name", doctor);
		HttpUtil.httpPost("http://server.example/baby_apple/admin/doctorAnswer", form);
		return record;
	}
}
