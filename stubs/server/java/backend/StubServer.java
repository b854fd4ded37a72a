/*
 * Each request goes through handle: a GET under the uploads path is served as a file from the
 * Store's upload directory, and any other path is mapped by routeName to an interface name. parse
 * then builds a Store.Req from the query string plus a body read as multipart, as a URL-encoded
 * form or as raw text. The Store call, and the save that follows every answered POST, run while
 * holding the Store's lock, which lastCode also takes. The reply goes out as a status/info/data
 * JSON object. start may run only once, while no server is set.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend HTTP server (server.example, www.server.example and api.example,
 * all under /baby_apple/). Runs on the JDK's com.sun.net.httpserver at 127.0.0.1; the app reaches
 * it through http.proxyHost/http.proxyPort, so requests arrive with absolute URLs and are routed
 * by path only:
 * <pre>
 *   /baby_apple/index.php/Interface/Interface/&lt;name&gt;     form or multipart fields
 *   /baby_apple/index.php/Interface/HealthApple/&lt;name&gt;   (sysMessage: JSON body)
 *   /baby_apple/interface/getDayTemp.php · uploadData.php (JSON body)
 *   /baby_apple/uploads/&lt;file&gt;                         GET: uploaded pictures
 *   /baby_apple/admin/doctorAnswer                      a doctor's reply (doctors work outside the app)
 * </pre>
 * Every answer is HTTP 200 with {"status":…,"info":"…","data":…}; the logic is in Store.
 *
 * Usage: java -cp gson.jar:classes backend.StubServer PORT [DATA_DIR]
 * Articles and the app version come from stubs/server/content.json (found from the working directory
 * or a parent of it; -Dertong.server.content=FILE overrides). Log: stdout (SMS codes too).
 * With DATA_DIR, state is kept in DATA_DIR/state.json and uploads in DATA_DIR/uploads.
 */
public class StubServer {

	static final String API = "/baby_apple/index.php/Interface/";
	static final String PHP = "/baby_apple/interface/";
	static final String UPLOADS = "/baby_apple/uploads/";
	static final String ADMIN = "/baby_apple/admin/";
	static final String CONTENT = "stubs/server/content.json";

	private static HttpServer server;
	private static Store store;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: backend.StubServer PORT [DATA_DIR]");
			System.exit(2);
		}
		int port = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("[server] listening on 127.0.0.1:" + port
				+ (args.length > 1 ? ", data in " + new File(args[1]).getAbsolutePath() : ", data in memory"));
	}

	/** Starts on 127.0.0.1:port (0 = any free port); dataDir may be null (memory only). Returns the bound port. */
	public static int start(int port, String dataDir) throws IOException {
		return start(port, dataDir == null ? null : new File(dataDir), contentFile());
	}

	// -Dertong.server.content=FILE, else stubs/server/content.json in the working directory or a parent of it
	static File contentFile() {
		String prop = System.getProperty("ertong.server.content");
		if (prop != null) {
			return new File(prop);
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, CONTENT);
			if (f.isFile()) {
				return f;
			}
		}
		return new File(CONTENT);
	}

	public static synchronized int start(int port, File dataDir, File contentFile) throws IOException {
		if (server != null) {
			throw new IllegalStateException("server already running on port " + port());
		}
		if (!contentFile.isFile()) {
			throw new IOException("content file not found: " + contentFile.getAbsolutePath());
		}
		store = new Store(dataDir, contentFile);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		return port();
	}

	public static synchronized int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The last SMS code sent to a phone (also printed in the log), for tests. */
	public static String lastCode(String phone) {
		Store st = store;
		if (st == null) {
			return null;
		}
		synchronized (st) {
			return st.lastCode(phone);
		}
	}

	// ================================================================ 请求处理
	private static void handle(HttpExchange ex) throws IOException {
		Store st = store;
		String path = ex.getRequestURI().getPath();
		try {
			if (st == null) {
				send(ex, 503, "text/plain", "stopped".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith(UPLOADS)) {
				serveUpload(ex, st, path.substring(UPLOADS.length()));
				return;
			}
			String name = routeName(path);
			Store.Req req = parse(ex);
			Store.Reply reply;
			synchronized (st) {
				reply = name == null ? null : st.call(name, req);
				if (reply != null && "POST".equals(ex.getRequestMethod())) {
					st.save();
				}
			}
			if (reply == null) {
				log(ex, path, req, "404");
				sendJson(ex, 404, new Store.Reply(0, "接口不存在", null));
				return;
			}
			log(ex, path, req, reply.status + " " + reply.info);
			sendJson(ex, 200, reply);
		} catch (Exception e) {
			System.err.println("[server] " + path + " failed: " + e);
			e.printStackTrace();
			sendJson(ex, 500, new Store.Reply(0, "服务器错误", null));
		} finally {
			ex.close();
		}
	}

	// 路径 → 接口名
	static String routeName(String path) {
		if (path.startsWith(API + "Interface/")) {
			return path.substring((API + "Interface/").length());
		}
		if (path.startsWith(API + "HealthApple/")) {
			return path.substring((API + "HealthApple/").length());
		}
		if (path.equals(PHP + "getDayTemp.php")) {
			return "getDayTemp";
		}
		if (path.equals(PHP + "uploadData.php")) {
			return "uploadData";
		}
		if (path.equals(ADMIN + "doctorAnswer")) {
			return "doctorAnswer";
		}
		return null;
	}

	private static void serveUpload(HttpExchange ex, Store st, String name) throws IOException {
		File f = new File(st.uploadDir(), name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	// 查询串 + 表单 / multipart / JSON 请求体
	static Store.Req parse(HttpExchange ex) throws IOException {
		Store.Req req = new Store.Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, req.fields);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type), req);
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.fields);
		} else {
			req.body = new String(body, StandardCharsets.UTF_8);
		}
		return req;
	}

	static void parseForm(String s, Map<String, String> out) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new IllegalArgumentException("multipart without boundary");
	}

	// multipart/form-data：文字部分进 fields，带 filename 的部分进 files
	static void parseMultipart(byte[] body, String boundary, Store.Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;											// 结束标记
			}
			start += 2;											// \r\n
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2;									// 去掉内容后的 \r\n
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				pos = next;
				continue;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = param(head, "name");
			String filename = param(head, "filename");
			int from = headEnd + 4;
			byte[] data = new byte[Math.max(0, end - from)];
			System.arraycopy(body, from, data, 0, data.length);
			if (name != null) {
				if (filename != null) {
					req.files.put(name, new Store.Upload(filename, data));
				} else {
					req.fields.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String param(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					String v = p.substring(key.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ================================================================ 应答
	private static void sendJson(HttpExchange ex, int code, Store.Reply reply) throws IOException {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("status", reply.status);
		o.put("info", reply.info);
		o.put("data", reply.data);
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static void log(HttpExchange ex, String path, Store.Req req, String result) {
		Map<String, String> shown = new LinkedHashMap<>(req.fields);
		for (String k : new String[] { "password", "oldPass", "newPass" }) {
			if (shown.containsKey(k)) {
				shown.put(k, "***");
			}
		}
		String files = req.files.isEmpty() ? "" : " files=" + req.files.keySet();
		String body = req.body.isEmpty() ? "" : " body=" + req.body.length() + " chars";
		System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + shown + files + body + " -> " + result);
	}
}
