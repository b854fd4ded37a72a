/*
 * Every public method builds a body, passes it to request, and turns any exception into a short
 * name through failure, so callers always get back a String and never a thrown error. request owns
 * the connection: it sets the timeouts, writes a fixed-length body, reads the whole reply into
 * memory and disconnects on every path.
 */
package com.renmenia.children.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP on HttpURLConnection, so Java's http.proxyHost/http.proxyPort settings apply. Each call
 * returns the response body read as UTF-8. On failure it returns the simple name of the exception
 * that BaseAsyncTask.parseJson knows: "IOException" for any I/O failure (refused, unknown host,
 * timeout, HTTP status 400 or above), "IllegalArgumentException" for a bad URL,
 * "UnsupportedEncodingException"; any other exception gives its own simple name.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * 15 s to connect and 30 s between reads; when either runs out an IOException is raised.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static String httpGet(String url) {
		try {
			return request(url, "GET", null, null);
		} catch (Exception e) {
			return failure(url, e);
		}
	}

	// 表单提交 application/x-www-form-urlencoded
	public static String httpPost(String url, HashMap<String, String> params) {
		try {
			byte[] body = formBody(params).getBytes(StandardCharsets.UTF_8);
			return request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", body);
		} catch (Exception e) {
			return failure(url, e);
		}
	}

	// JSON 提交
	public static String postBody(String url, String json) {
		try {
			// A null json is sent as an empty body that still carries the JSON content type.
			byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
			return request(url, "POST", "application/json; charset=UTF-8", body);
		} catch (Exception e) {
			return failure(url, e);
		}
	}

	/**
	 * multipart/form-data: one text part per param, and one file part per entry of files whose
	 * path is non-empty and names an existing file (part name = key, filename = the file's name).
	 */
	public static String postFile(String url, HashMap<String, String> params, HashMap<String, String> files) {
		try {
			// A random boundary makes it very unlikely that the separator appears inside the file
			// bytes.
			String boundary = "----ErTong" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					write(body, "--" + boundary + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
					write(body, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					String path = e.getValue();
					// Empty or missing paths are skipped without error, and the request still goes
					// out with the remaining parts.
					if (path == null || path.length() == 0) {
						continue;
					}
					File file = new File(path);
					if (!file.isFile()) {
						continue;
					}
					String type = URLConnection.guessContentTypeFromName(file.getName());
					write(body, "--" + boundary + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n");
					write(body, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					// The whole file is read into memory here, because the body must be complete
					// before request can state its exact length.
					copy(new FileInputStream(file), body);
					write(body, "\r\n");
				}
			}
			// Closing delimiter: the boundary followed by two dashes ends the multipart body.
			write(body, "--" + boundary + "--\r\n");
			return request(url, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			return failure(url, e);
		}
	}

	private static String request(String url, String method, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			// Only POSTs carry a body; a GET skips output entirely.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Sends an exact Content-Length and streams the bytes without the connection
				// buffering another copy.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// getResponseCode sends the request if it hasn't gone out yet and blocks until the
			// status line arrives.
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(conn.getInputStream(), result);
			return new String(result.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs on success and on failure, releasing the connection.
			conn.disconnect();
		}
	}

	private static String formBody(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {"name":"a b"} becomes name=a+b, because URLEncoder writes a space as
				// +. HashMap order is unspecified, so the order of parameters in the body may vary
				// between runs.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	// 异常 → parseJson 认识的名字
	private static String failure(String url, Exception e) {
		Log.e(TAG, url + ": " + e);
		// Order matters: MalformedURLException and UnsupportedEncodingException are both
		// IOException subclasses, so they must be tested before the general IOException case.
		if (e instanceof MalformedURLException) {
			return "IllegalArgumentException";
		} else if (e instanceof UnsupportedEncodingException) {
			return "UnsupportedEncodingException";
		} else if (e instanceof IOException) {
			return "IOException";
		}
		return e.getClass().getSimpleName();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// copy always closes its input, including the file streams that postFile opens.
			in.close();
		}
	}
}
