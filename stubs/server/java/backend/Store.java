/*
 * Keeps accounts, verification codes, children, remarks, temperature readings and consultation
 * records in one State object. When a data directory is given, the constructor loads that State
 * from state.json and save writes it back through a temporary file and a rename. Without one, the
 * State lives only in memory and uploads go to a temporary directory. Articles and the version
 * answer come from the content file read at construction. call maps each endpoint name to a
 * handler and returns null for an unknown name. Each handler checks its fields and returns a
 * Reply: status 1 on success, 0 on failure, and 3 when a remark is resubmitted unchanged. No
 * handler calls save, so the caller decides when to persist.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the app's backend data and rules (the baby_apple server of server.example): accounts,
 * SMS codes, children, remarks, readings, consultations, feedback, articles and the app version.
 * Every answer is a Reply that StubServer writes as {"status":…,"info":"…","data":…}; the data
 * maps carry exactly the JSON names of the app's obj classes (UserObj, UserModelObj, MarkObj, …).
 * Not thread-safe on its own: StubServer calls it under one lock.
 */
public class Store {

	public static final int PAGE_SIZE = 10;							// 每页条数（资讯、备注、问诊）
	public static final double FEVER = 37.5;						// 发热阈值 ℃
	static final long CODE_LIFE = 10 * 60 * 1000L;					// 验证码有效期 10 分钟
	static final String UPLOAD_URL = "http://server.example/baby_apple/uploads/";

	static final DateTimeFormatter ALL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter DAY8 = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter CN_SHORT = DateTimeFormatter.ofPattern("M月d日 HH:mm");
	static final String[] LEVELS = { "", "正常", "低热", "中热", "高热", "超高热" };

	// ================================================================ 存储的数据（持久化为 state.json）
	static class Account {
		String uid, account, password, pushId = "";
		boolean online;
	}
	static class Child {
		String id, uid, name = "", sex = "", age = "", height = "", weight = "", birthday = "", avatar = "";
		boolean isDefault;
	}
	static class Remark {
		String id, sid, content = "", doctorName, doctorImg, answerType, answerQId;
		long time;
		int type;													// 0=自己 1=报警 2=医生
	}
	static class Reading {
		long time;
		double temp, hum, room;
		String device = "";
	}
	static class Message {
		String id, type, kind, content = "", doctorName, doctorImg;	// type 0=家长 1=医生；kind 0=文字 1=图片
		long time;
	}
	static class Record {
		String id, uid, childId, childName = "", childInfo = "";
		long created, lastChat;
		boolean unread;											// 有未读的医生回复
		List<Message> messages = new ArrayList<>();
	}
	static class Code {
		String code;
		long expires;
	}
	static class Feedback {
		String uid, content, tag;
		long time;
	}
	static class State {
		long nextUid = 10001;
		Map<String, Long> counters = new LinkedHashMap<>();			// 各类 id 的计数
		Map<String, Account> accounts = new LinkedHashMap<>();		// 账号 → 用户
		Map<String, Child> children = new LinkedHashMap<>();
		Map<String, Remark> remarks = new LinkedHashMap<>();
		Map<String, TreeMap<Long, Reading>> readings = new LinkedHashMap<>();	// 孩子id → 时间 → 读数
		Map<String, Record> records = new LinkedHashMap<>();
		Map<String, Code> codes = new LinkedHashMap<>();			// "register:手机" / "reset:手机"
		Map<String, Long> resetAllowed = new LinkedHashMap<>();		// 比对验证码成功后可重置密码
		List<Feedback> feedback = new ArrayList<>();
	}

	/** 一次请求的内容 */
	public static class Req {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final Map<String, Upload> files = new LinkedHashMap<>();
		public String body = "";

		String get(String key) {
			String v = fields.get(key);
			return v == null ? "" : v.trim();
		}
	}
	public static class Upload {
		public final String filename;
		public final byte[] bytes;
		public Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}
	/** 接口返回 */
	public static class Reply {
		public final int status;
		public final String info;
		public final Object data;
		Reply(int status, String info, Object data) {
			this.status = status;
			this.info = info;
			this.data = data;
		}
	}
	static Reply ok(String info, Object data) {
		return new Reply(1, info, data);
	}
	static Reply fail(String info) {
		return new Reply(0, info, null);
	}

	// ================================================================
	private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
	private final SecureRandom random = new SecureRandom();
	private final File dataDir;									// null = 只在内存
	private final File uploadDir;
	private final JsonObject content;								// 资讯与版本
	private State s = new State();
	private final Map<String, String> lastCodes = new LinkedHashMap<>();	// 供测试读取

	public Store(File dataDir, File contentFile) throws IOException {
		this.dataDir = dataDir;
		content = gson.fromJson(new String(Files.readAllBytes(contentFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
		if (dataDir != null) {
			dataDir.mkdirs();
			uploadDir = new File(dataDir, "uploads");
			File f = new File(dataDir, "state.json");
			if (f.isFile()) {
				State loaded = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), State.class);
				if (loaded != null) {
					s = loaded;
				}
			}
		} else {
			uploadDir = Files.createTempDirectory("ertong-uploads").toFile();
			uploadDir.deleteOnExit();
		}
		uploadDir.mkdirs();
	}

	/** 写回 state.json（有数据目录时） */
	void save() throws IOException {
		if (dataDir == null) {
			return;
		}
		File tmp = new File(dataDir, "state.json.tmp");
		Files.write(tmp.toPath(), gson.toJson(s).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	File uploadDir() {
		return uploadDir;
	}

	String lastCode(String account) {
		return lastCodes.get(account);
	}

	// ================================================================ 路由
	Reply call(String name, Req r) throws IOException {
		switch (name) {
		case "login": return login(r);
		case "registerVerifyCode": return registerVerifyCode(r);
		case "register": return register(r);
		case "verifyCode": return verifyCode(r);
		case "compareCode": return compareCode(r);
		case "resetForgePassword": return resetForgePassword(r);
		case "rePass": return rePass(r);
		case "logout": return logout(r);
		case "upgrade": return ok("获取成功", content.get("version"));
		case "addFeedback": return addFeedback(r);
		case "getKnowList": return getKnowList(r);
		case "getUserInfo": return getUserInfo(r);
		case "delUser": return delUser(r);
		case "setDefault": return setDefault(r);
		case "addUser": return saveChild(r, true);
		case "editeUser": return saveChild(r, false);
		case "remarkList": return remarkList(r);
		case "addRemark": return addRemark(r);
		case "updateRemark": return updateRemark(r);
		case "deleteRemark": return deleteRemark(r);
		case "unRead": return unRead(r);
		case "getTempInfo": return getTempInfo(r);
		case "lastDataDay": return lastDataDay(r);
		case "askDoctorPartner": return askDoctorPartner(r);
		case "getAllAnswer": return getAllAnswer(r);
		case "getAnswerDetails": return getAnswerDetails(r);
		case "sysMessage": return sysMessage(r);
		case "uploadData": return uploadData(r);
		case "getDayTemp": return getDayTemp(r);
		case "doctorAnswer": return doctorAnswer(r);
		default: return null;
		}
	}

	// ================================================================ 账号
	private Reply login(Req r) {
		if (r.get("account").isEmpty()) {
			return fail("请输入手机号");
		}
		Account a = s.accounts.get(r.get("account"));
		if (a == null) {
			return fail("账号不存在");
		}
		if (!a.password.equals(r.fields.getOrDefault("password", ""))) {
			return fail("密码错误");
		}
		if (!r.get("push_id").isEmpty()) {
			a.pushId = r.get("push_id");
		}
		a.online = true;
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("uid", a.uid);
		user.put("account", a.account);
		Child def = defaultChild(a.uid);
		user.put("sdata", def == null ? null : childJson(def));
		return ok("登录成功", user);
	}

	private Reply registerVerifyCode(Req r) {
		String phone = r.get("account");
		if (!isPhone(phone)) {
			return fail("手机号码错误");
		}
		if (s.accounts.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		sendCode("register", phone, "注册");
		return ok("验证码已发送", null);
	}

	private Reply register(Req r) {
		String phone = r.get("phone");
		String password = r.fields.getOrDefault("password", "");
		if (!isPhone(phone)) {
			return fail("手机号码错误");
		}
		if (s.accounts.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		if (password.length() < 6 || password.length() > 16) {
			return fail("密码必须是6到16位数字或英文");
		}
		String err = useCode("register", phone, r.get("verify"));
		if (err != null) {
			return fail(err);
		}
		Account a = new Account();
		a.uid = String.valueOf(s.nextUid++);
		a.account = phone;
		a.password = password;
		s.accounts.put(phone, a);
		return ok("注册成功", null);
	}

	private Reply verifyCode(Req r) {
		String phone = r.get("account");
		if (!s.accounts.containsKey(phone)) {
			return fail("该手机号未注册");
		}
		sendCode("reset", phone, "找回密码");
		return ok("验证码已发送", null);
	}

	private Reply compareCode(Req r) {
		String phone = r.get("account");
		if (!s.accounts.containsKey(phone)) {
			return fail("该手机号未注册");
		}
		String err = useCode("reset", phone, r.get("code"));
		if (err != null) {
			return fail(err);
		}
		s.resetAllowed.put(phone, System.currentTimeMillis() + CODE_LIFE);
		return ok("验证成功", null);
	}

	private Reply resetForgePassword(Req r) {
		String phone = r.get("account");
		String password = r.fields.getOrDefault("password", "");
		Account a = s.accounts.get(phone);
		if (a == null) {
			return fail("该手机号未注册");
		}
		Long until = s.resetAllowed.get(phone);
		if (until == null || until < System.currentTimeMillis()) {
			s.resetAllowed.remove(phone);
			return fail("请先验证手机号");
		}
		if (password.length() < 6 || password.length() > 16) {
			return fail("密码必须是6到16位数字或英文");
		}
		s.resetAllowed.remove(phone);
		a.password = password;
		return ok("密码已重置", null);
	}

	private Reply rePass(Req r) {
		Account a = s.accounts.get(r.get("account"));
		if (a == null) {
			return fail("账号不存在");
		}
		if (!a.password.equals(r.fields.getOrDefault("oldPass", ""))) {
			return fail("原密码错误");
		}
		String np = r.fields.getOrDefault("newPass", "");
		if (np.length() < 6 || np.length() > 16) {
			return fail("密码必须是6到16位数字或英文");
		}
		a.password = np;
		return ok("修改成功", null);
	}

	private Reply logout(Req r) {
		Account a = s.accounts.get(r.get("account"));
		if (a == null) {
			return fail("账号不存在");
		}
		a.online = false;
		a.pushId = "";
		return ok("退出成功", null);
	}

	private Reply addFeedback(Req r) {
		if (accountByUid(r.get("uid")) == null) {
			return fail("用户不存在");
		}
		if (r.get("content").isEmpty()) {
			return fail("请输入反馈内容");
		}
		Feedback f = new Feedback();
		f.uid = r.get("uid");
		f.content = r.get("content");
		f.tag = r.get("tag");
		f.time = System.currentTimeMillis();
		s.feedback.add(f);
		System.out.println("[feedback] uid=" + f.uid + " tag=" + f.tag + " " + f.content);
		return ok("感谢您的反馈", null);
	}

	// 验证码：随机 6 位，打印到日志（没有短信网关）
	private void sendCode(String purpose, String phone, String what) {
		Code c = new Code();
		c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + CODE_LIFE;
		s.codes.put(purpose + ":" + phone, c);
		lastCodes.put(phone, c.code);
		System.out.println("[SMS] " + phone + " " + what + "验证码 " + c.code + "（10分钟内有效）");
	}

	// 校验并用掉验证码；返回错误信息或 null
	private String useCode(String purpose, String phone, String code) {
		Code c = s.codes.get(purpose + ":" + phone);
		if (c == null) {
			return "请先获取验证码";
		}
		if (c.expires < System.currentTimeMillis()) {
			s.codes.remove(purpose + ":" + phone);
			return "验证码已过期，请重新获取";
		}
		if (!c.code.equals(code)) {
			return "验证码错误";
		}
		s.codes.remove(purpose + ":" + phone);
		return null;
	}

	// ================================================================ 资讯
	private Reply getKnowList(Req r) {
		List<Object> all = new ArrayList<>();
		content.getAsJsonArray("articles").forEach(all::add);
		all.sort(Comparator.comparing((Object o) -> ((JsonObject) o).get("time").getAsString()).reversed());
		return ok("获取成功", page(all, toInt(r.get("page_id"))));
	}

	// ================================================================ 孩子
	private Reply getUserInfo(Req r) {
		if (accountByUid(r.get("uid")) == null) {
			return fail("用户不存在");
		}
		List<Object> list = new ArrayList<>();
		for (Child c : s.children.values()) {
			if (c.uid.equals(r.get("uid")) && (r.get("id").isEmpty() || c.id.equals(r.get("id")))) {
				list.add(childJson(c));
			}
		}
		return ok("获取成功", list);
	}

	private Reply delUser(Req r) {
		Child c = s.children.get(r.get("id"));
		if (c == null) {
			return fail("宝宝不存在");
		}
		if (c.isDefault) {
			return fail("默认宝宝不能删除");
		}
		s.children.remove(c.id);
		s.remarks.values().removeIf(m -> m.sid.equals(c.id));
		s.readings.remove(c.id);
		return ok("删除成功", null);
	}

	private Reply setDefault(Req r) {
		Child c = s.children.get(r.get("sid"));
		if (c == null) {
			return fail("宝宝不存在");
		}
		for (Child o : s.children.values()) {
			if (o.uid.equals(c.uid)) {
				o.isDefault = o == c;
			}
		}
		return ok("设置成功", null);
	}

	// addUser（uid …）与 editeUser（id …），头像为 multipart 的 avatar 部分
	private Reply saveChild(Req r, boolean add) throws IOException {
		Child c;
		if (add) {
			if (accountByUid(r.get("uid")) == null) {
				return fail("用户不存在");
			}
			if (r.get("name").isEmpty()) {
				return fail("请输入宝宝姓名");
			}
			c = new Child();
			c.id = nextId("child");
			c.uid = r.get("uid");
			c.isDefault = defaultChild(c.uid) == null;			// 第一个孩子为默认
		} else {
			c = s.children.get(r.get("id"));
			if (c == null) {
				return fail("宝宝不存在");
			}
			if (r.fields.containsKey("name") && r.get("name").isEmpty()) {
				return fail("请输入宝宝姓名");
			}
		}
		for (String k : new String[] { "name", "sex", "age", "height", "weight" }) {
			if (r.fields.containsKey(k)) {
				String v = r.get(k);
				switch (k) {
				case "name": c.name = v; break;
				case "sex": c.sex = v; break;
				case "age": c.age = v; break;
				case "height": c.height = v; break;
				default: c.weight = v; break;
				}
			}
		}
		if (r.fields.containsKey("birthday")) {
			String b = r.get("birthday");
			if (!b.isEmpty()) {
				LocalDate d = parseDay(b);
				if (d == null) {
					return fail("生日格式错误");
				}
				b = d.format(DAY) + " 00:00:00";
			}
			c.birthday = b;
		}
		Upload up = r.files.get("avatar");
		if (up != null && up.bytes.length > 0) {
			c.avatar = storeUpload("avatar", up);
		}
		s.children.put(c.id, c);
		return ok(add ? "添加成功" : "修改成功", childJson(c));
	}

	// UserModelObj
	private Map<String, Object> childJson(Child c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("uid", c.uid);
		m.put("name", c.name);
		m.put("sex", c.sex);
		String age = c.age;
		LocalDate b = c.birthday.isEmpty() ? null : parseDay(c.birthday.substring(0, 10));
		if (b != null) {
			age = String.valueOf(Math.max(0, Period.between(b, LocalDate.now()).getYears()));
		}
		m.put("age", age);
		m.put("height", c.height);
		m.put("weight", c.weight);
		m.put("birthday", c.birthday);
		m.put("avatar", c.avatar);
		m.put("thumb", c.avatar);
		m.put("defaults", c.isDefault ? "1" : "0");
		return m;
	}

	// ================================================================ 备注
	private Reply remarkList(Req r) {
		if (!s.children.containsKey(r.get("sid"))) {
			return fail("宝宝不存在");
		}
		String day = r.get("time");
		List<Remark> list = new ArrayList<>();
		for (Remark m : s.remarks.values()) {
			if (m.sid.equals(r.get("sid")) && (day.isEmpty() || format(m.time, DAY8).equals(day))) {
				list.add(m);
			}
		}
		list.sort(Comparator.comparingLong((Remark m) -> m.time).thenComparingLong(m -> Long.parseLong(m.id)).reversed());
		List<Object> out = new ArrayList<>();
		for (Remark m : page(list, toInt(r.get("page_id")))) {
			out.add(remarkJson(m));
		}
		return ok("获取成功", out);
	}

	private Reply addRemark(Req r) {
		if (!s.children.containsKey(r.get("sid"))) {
			return fail("宝宝不存在");
		}
		if (r.get("content").isEmpty()) {
			return fail("请输入备注内容");
		}
		Remark m = newRemark(r.get("sid"), 0, System.currentTimeMillis(), r.get("content"));
		return ok("添加成功", remarkJson(m));
	}

	private Reply updateRemark(Req r) {
		Remark m = s.remarks.get(r.get("rid"));
		if (m == null) {
			return fail("备注不存在");
		}
		if (r.get("content").isEmpty()) {
			return fail("请输入备注内容");
		}
		if (m.content.equals(r.get("content"))) {
			return new Reply(3, "备注内容未修改", null);
		}
		m.content = r.get("content");
		return ok("修改成功", remarkJson(m));
	}

	private Reply deleteRemark(Req r) {
		if (s.remarks.remove(r.get("rid")) == null) {
			return fail("备注不存在");
		}
		return ok("删除成功", null);
	}

	private Remark newRemark(String sid, int type, long time, String text) {
		Remark m = new Remark();
		m.id = nextId("remark");
		m.sid = sid;
		m.type = type;
		m.time = time;
		m.content = text;
		s.remarks.put(m.id, m);
		return m;
	}

	// MarkObj
	private Map<String, Object> remarkJson(Remark m) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", m.id);
		o.put("sid", m.sid);
		o.put("content", m.content);
		o.put("time", format(m.time, ALL));
		o.put("type", m.type);
		if (m.type == 2) {
			o.put("doctor_name", m.doctorName);
			o.put("doctor_img", m.doctorImg);
			o.put("answer_type", m.answerType);
			o.put("answer_q_id", m.answerQId);
		}
		return o;
	}

	// sysMessage：Tempstamp 列表 → 孩子 cid 的报警备注（type 1）
	private Reply sysMessage(Req r) {
		Tempstamp[] list = parseBody(r.body, Tempstamp[].class);
		if (list == null) {
			return fail("数据格式错误");
		}
		int saved = 0;
		for (Tempstamp t : list) {
			if (t == null || t.cid == null || !s.children.containsKey(t.cid)) {
				System.out.println("[sysMessage] 跳过未知宝宝 " + (t == null ? null : t.cid));
				continue;
			}
			long time = parseTime(t.begintime);
			String level = t.type >= 1 && t.type < LEVELS.length ? LEVELS[t.type] : "";
			String text = "体温提醒：" + shortTime(t.begintime) + " 至 " + shortTime(t.endtime) + " 平均体温"
					+ String.format(Locale.ROOT, "%.1f", t.temp == null ? 0.0 : t.temp) + "℃" + (level.isEmpty() ? "" : "（" + level + "）");
			newRemark(t.cid, 1, time > 0 ? time : System.currentTimeMillis(), text);
			saved++;
		}
		return ok("已保存" + saved + "条", null);
	}

	static class Tempstamp {
		String cid, begintime, endtime;
		int type;
		Double temp;
	}

	// ================================================================ 体温读数
	static class UploadData {
		Integer id, user_id;
		String deviceName, devicePart, cellphone;
		Double temperature, humidity, room_temperature;
		Long measure_time;
	}

	private Reply uploadData(Req r) {
		UploadData[] list = parseBody(r.body, UploadData[].class);
		if (list == null) {
			return fail("数据格式错误");
		}
		int saved = 0;
		for (UploadData u : list) {
			if (u == null || u.user_id == null || u.measure_time == null || u.temperature == null) {
				continue;
			}
			String cid = String.valueOf(u.user_id);
			if (!s.children.containsKey(cid)) {
				System.out.println("[uploadData] 跳过未知宝宝 " + cid);
				continue;
			}
			Reading x = new Reading();
			x.time = u.measure_time;
			x.temp = u.temperature;
			x.hum = u.humidity == null ? 0 : u.humidity;
			x.room = u.room_temperature == null ? 0 : u.room_temperature;
			x.device = u.deviceName == null ? "" : u.deviceName;
			s.readings.computeIfAbsent(cid, k -> new TreeMap<>()).put(x.time, x);	// 同一时刻只存一条
			saved++;
		}
		return ok("上传成功", saved);
	}

	// getDayTemp.php：uid=孩子id，time=yyyyMMdd；按小时 0-23 各一点（最高体温、平均湿度，无数据为 0）
	private Reply getDayTemp(Req r) {
		if (!s.children.containsKey(r.get("uid"))) {
			return fail("宝宝不存在");
		}
		LocalDate day = parseDay(r.get("time"));
		if (day == null) {
			return fail("日期格式错误");
		}
		double[] max = new double[24], humSum = new double[24];
		int[] humCnt = new int[24];
		long from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long to = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		for (Reading x : readings(r.get("uid")).subMap(from, to).values()) {
			int h = toLocal(x.time).getHour();
			max[h] = Math.max(max[h], x.temp);
			if (x.hum > 0) {
				humSum[h] += x.hum;
				humCnt[h]++;
			}
		}
		List<Object> temps = new ArrayList<>(), hums = new ArrayList<>();
		for (int h = 0; h < 24; h++) {
			String time = day.format(DAY) + String.format(Locale.ROOT, " %02d:00:00", h);
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("time", time);
			t.put("temp", round2(max[h]));
			temps.add(t);
			Map<String, Object> u = new LinkedHashMap<>();
			u.put("time", time);
			u.put("hum", humCnt[h] == 0 ? 0.0 : round2(humSum[h] / humCnt[h]));
			hums.add(u);
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("temperature", temps);
		o.put("humidity", hums);
		return ok("获取成功", o);
	}

	// lastDataDay：app 传的是用户 uid（取其所有孩子中最后有读数的日期）；也接受孩子 id
	private Reply lastDataDay(Req r) {
		String id = r.get("child_id");
		long last = -1;
		List<String> kids = new ArrayList<>();
		if (accountByUid(id) != null) {
			for (Child c : s.children.values()) {
				if (c.uid.equals(id)) {
					kids.add(c.id);
				}
			}
		} else if (s.children.containsKey(id)) {
			kids.add(id);
		} else {
			return fail("用户不存在");
		}
		for (String k : kids) {
			TreeMap<Long, Reading> rs = readings(k);
			if (!rs.isEmpty()) {
				last = Math.max(last, rs.lastKey());
			}
		}
		if (last < 0) {
			return fail("暂无体温数据");
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("date", format(last, DAY));
		return ok("获取成功", o);
	}

	/**
	 * getTempInfo：最近一条读数之前 7 天内的读数。highTemp 最高体温；feverDays 有 ≥37.5℃ 读数的天数；
	 * lowTemp 第一次发热高峰之后的最低体温（无发热时为最低体温）；highTempHours 相邻发热高峰的平均间隔（小时，
	 * 少于两个高峰为空）。一次发热从读数 ≥37.5 开始，到读数回落到 37.5 以下结束，高峰为其间最高读数。
	 */
	private Reply getTempInfo(Req r) {
		if (!s.children.containsKey(r.get("child_id"))) {
			return fail("宝宝不存在");
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("highTemp", "");
		o.put("lowTemp", "");
		o.put("feverDays", "");
		o.put("highTempHours", "");
		TreeMap<Long, Reading> rs = readings(r.get("child_id"));
		if (rs.isEmpty()) {
			return ok("暂无体温数据", o);
		}
		List<Reading> win = new ArrayList<>(rs.tailMap(rs.lastKey() - 7L * 24 * 3600 * 1000).values());
		double high = 0;
		Set<LocalDate> feverDays = new HashSet<>();
		List<Reading> peaks = new ArrayList<>();
		Reading peak = null;
		for (Reading x : win) {
			high = Math.max(high, x.temp);
			if (x.temp >= FEVER) {
				feverDays.add(toLocal(x.time).toLocalDate());
				if (peak == null || x.temp > peak.temp) {
					peak = x;
				}
			} else if (peak != null) {
				peaks.add(peak);
				peak = null;
			}
		}
		if (peak != null) {
			peaks.add(peak);
		}
		long after = peaks.isEmpty() ? Long.MIN_VALUE : peaks.get(0).time;
		double low = Double.MAX_VALUE;
		for (Reading x : win) {
			if (x.time > after || (peaks.isEmpty())) {
				low = Math.min(low, x.temp);
			}
		}
		o.put("highTemp", String.format(Locale.ROOT, "%.1f", high));
		o.put("lowTemp", low == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.1f", low));
		o.put("feverDays", String.valueOf(feverDays.size()));
		if (peaks.size() >= 2) {
			double hours = (peaks.get(peaks.size() - 1).time - peaks.get(0).time) / 3600000.0 / (peaks.size() - 1);
			o.put("highTempHours", String.format(Locale.ROOT, "%.1f", hours));
		}
		return ok("获取成功", o);
	}

	private TreeMap<Long, Reading> readings(String childId) {
		TreeMap<Long, Reading> rs = s.readings.get(childId);
		return rs == null ? new TreeMap<>() : rs;
	}

	// ================================================================ 问诊
	private Reply askDoctorPartner(Req r) throws IOException {
		Child c = s.children.get(r.get("child_id"));
		if (c == null) {
			return fail("宝宝不存在");
		}
		String kind = "1".equals(r.get("ask_type")) ? "1" : "0";
		Upload up = r.files.get("file");
		String text;
		if ("1".equals(kind)) {
			if (up == null || up.bytes.length == 0) {
				return fail("请选择图片");
			}
			text = null;
		} else {
			text = r.get("content");
			if (text.isEmpty()) {
				return fail("请输入问诊内容");
			}
		}
		Record rec;
		String rid = r.get("record_id");
		if (rid.isEmpty()) {
			rec = new Record();
			rec.id = nextId("record");
			rec.uid = c.uid;
			rec.childId = c.id;
			rec.childName = r.get("child_name").isEmpty() ? c.name : r.get("child_name");
			rec.childInfo = r.get("child_info");
			rec.created = System.currentTimeMillis();
			s.records.put(rec.id, rec);
		} else {
			rec = s.records.get(rid);
			if (rec == null) {
				return fail("问诊记录不存在");
			}
		}
		Message m = new Message();
		m.id = nextId("message");
		m.type = "0";
		m.kind = kind;
		m.content = text != null ? text : storeUpload("ask", up);
		m.time = System.currentTimeMillis();
		rec.messages.add(m);
		rec.lastChat = m.time;
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("record_id", rec.id);
		return ok("提交成功", o);
	}

	private Reply getAllAnswer(Req r) {
		if (accountByUid(r.get("uid")) == null) {
			return fail("用户不存在");
		}
		List<Record> list = new ArrayList<>();
		for (Record rec : s.records.values()) {
			if (rec.uid.equals(r.get("uid"))) {
				list.add(rec);
			}
		}
		list.sort(Comparator.comparingLong((Record x) -> x.lastChat).reversed());
		List<Object> out = new ArrayList<>();
		for (Record rec : page(list, toInt(r.get("start")))) {
			Message first = rec.messages.get(0);
			Message lastDoctor = null;
			for (Message m : rec.messages) {
				if ("1".equals(m.type)) {
					lastDoctor = m;
				}
			}
			Map<String, Object> o = talkBase(rec);
			o.put("q_id", rec.id);
			o.put("content", firstText(rec));
			o.put("time", format(rec.created, ALL));
			o.put("ask_type", first.kind);
			o.put("read_status", rec.unread ? "0" : "1");
			o.put("type", "0");
			if (lastDoctor != null) {
				o.put("answer_type", lastDoctor.kind);
				o.put("doctor_name", lastDoctor.doctorName);
				o.put("doctor_img", lastDoctor.doctorImg);
			}
			out.add(o);
		}
		return ok("获取成功", out);
	}

	private Reply getAnswerDetails(Req r) {
		Record rec = s.records.get(r.get("record_id"));
		if (rec == null) {
			return fail("问诊记录不存在");
		}
		rec.unread = false;											// 家长已读
		List<Object> out = new ArrayList<>();
		for (Message m : rec.messages) {
			Map<String, Object> o = talkBase(rec);
			o.put("q_id", m.id);
			o.put("content", m.content);
			o.put("time", format(m.time, ALL));
			o.put("type", m.type);
			o.put("read_status", "1");
			if ("0".equals(m.type)) {
				o.put("ask_type", m.kind);
			} else {
				o.put("answer_type", m.kind);
				o.put("answer_q_id", m.id);
				o.put("doctor_name", m.doctorName);
				o.put("doctor_img", m.doctorImg);
			}
			out.add(o);
		}
		return ok("获取成功", out);
	}

	// TalkListObj 中各条共有的部分
	private Map<String, Object> talkBase(Record rec) {
		Child c = s.children.get(rec.childId);
		String avatar = c == null ? "" : c.avatar;
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("parent_q_id", rec.id);
		o.put("child_name", rec.childName);
		o.put("child_id", rec.childId);
		o.put("child_info", rec.childInfo);
		o.put("server_record_time", format(rec.created, ALL));
		o.put("last_chat_time", format(rec.lastChat, ALL));
		o.put("last_char_time", format(rec.lastChat, CN_SHORT));
		o.put("avatar", avatar);
		o.put("thumb", avatar);
		return o;
	}

	private String firstText(Record rec) {
		for (Message m : rec.messages) {
			if ("0".equals(m.type) && "0".equals(m.kind)) {
				return m.content;
			}
		}
		return "[图片]";
	}

	private Reply unRead(Req r) {
		if (accountByUid(r.get("uid")) == null) {
			return fail("用户不存在");
		}
		boolean any = false;
		for (Record rec : s.records.values()) {
			any |= rec.uid.equals(r.get("uid")) && rec.unread;
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("hasRead", any ? "1" : "0");
		return ok("获取成功", o);
	}

	/**
	 * 医生回复（医生在 app 之外作答；供运维或测试调用 /baby_apple/admin/doctorAnswer）：
	 * record_id, doctor_name, content, answer_type（0 文字，默认）, doctor_img（可选）。
	 * 回复计入问诊记录、标记家长未读，并作为医生备注（type 2）记到孩子名下。
	 */
	private Reply doctorAnswer(Req r) {
		Record rec = s.records.get(r.get("record_id"));
		if (rec == null) {
			return fail("问诊记录不存在");
		}
		if (r.get("content").isEmpty()) {
			return fail("请输入回复内容");
		}
		Message m = new Message();
		m.id = nextId("message");
		m.type = "1";
		m.kind = r.get("answer_type").isEmpty() ? "0" : r.get("answer_type");
		m.content = r.get("content");
		m.doctorName = r.get("doctor_name").isEmpty() ? "医生" : r.get("doctor_name");
		m.doctorImg = r.get("doctor_img");
		m.time = System.currentTimeMillis();
		rec.messages.add(m);
		rec.lastChat = m.time;
		rec.unread = true;
		if (s.children.containsKey(rec.childId)) {
			Remark k = newRemark(rec.childId, 2, m.time, m.content);
			k.doctorName = m.doctorName;
			k.doctorImg = m.doctorImg;
			k.answerType = m.kind;
			k.answerQId = rec.id;
		}
		return ok("回复成功", null);
	}

	// ================================================================ 工具
	private String storeUpload(String prefix, Upload up) throws IOException {
		String ext = "";
		String fn = up.filename == null ? "" : up.filename;
		int dot = fn.lastIndexOf('.');
		if (dot >= 0 && fn.length() - dot <= 6) {
			ext = fn.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
		}
		String name = prefix + "_" + nextId("file") + "_" + Long.toHexString(random.nextLong() & 0xffffffffL) + ext;
		Files.write(new File(uploadDir, name).toPath(), up.bytes);
		return UPLOAD_URL + name;
	}

	private String nextId(String kind) {
		long n = s.counters.getOrDefault(kind, 0L) + 1;
		s.counters.put(kind, n);
		return String.valueOf(n);
	}

	private Account accountByUid(String uid) {
		for (Account a : s.accounts.values()) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private Child defaultChild(String uid) {
		for (Child c : s.children.values()) {
			if (c.uid.equals(uid) && c.isDefault) {
				return c;
			}
		}
		return null;
	}

	private <T> T parseBody(String body, Class<T> type) {
		try {
			return gson.fromJson(body, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = Math.max(0, page) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean isPhone(String p) {
		return p.matches("1\\d{10}");
	}

	static LocalDateTime toLocal(long ms) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
	}

	static String format(long ms, DateTimeFormatter f) {
		return toLocal(ms).format(f);
	}

	static long parseTime(String t) {
		try {
			return LocalDateTime.parse(t.trim(), ALL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String shortTime(String t) {
		return t != null && t.length() >= 16 ? t.substring(5, 16) : String.valueOf(t);
	}

	// yyyyMMdd 或 yyyy-MM-dd（可带时间）
	static LocalDate parseDay(String v) {
		try {
			v = v.trim();
			if (v.matches("\\d{8}")) {
				return LocalDate.parse(v, DAY8);
			}
			return LocalDate.parse(v.substring(0, Math.min(10, v.length())), DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
