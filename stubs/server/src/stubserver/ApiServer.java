/*
 * Stand-in for the app's own API server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that does that server's work over its own store, kept in memory and
 * seeded from the data folder beside it. Every reply to a "020/..." call is the ResultMSG JSON
 * the app parses ({IsSuccess, ErrorMsg, ErrorCode, Tag}); Tag is JSON text where the caller
 * parses it as text, and a JSON value where the caller reads it as an object. Any other path is a
 * file from data/www (pages, SoundEngine.zip, firmware, videos). The SMS gateway is a plain
 * stand-in: the code it "sends" is kept and printed.
 *
 * Start: java -cp <classes>:<gson.jar> stubserver.ApiServer [port] [data folder]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ApiServer {
	/** The key the native decrypt of the app's encrypt library (stubs/encrypt) is built with */
	static final byte[] SCRIPT_KEY = "selronex-script-key".getBytes(StandardCharsets.US_ASCII);
	static final String[] DATA_TYPES = {"Config", "Script", "Template", "Deduction", "Single", "Light"};

	private interface Call {
		Object handle(Map<String, String> form) throws Exception;
	}

	private final File data;
	private final Gson gson = new Gson();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Random random = new Random();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	/** users by phone */
	private final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> settingBackups = new ConcurrentHashMap<String, String>();
	private final Map<String, JsonObject> examResults = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	private final Map<String, String> userSites = new ConcurrentHashMap<String, String>();
	private final List<JsonObject> suggestions = new ArrayList<JsonObject>();
	private final JsonArray lines;
	private HttpServer server;

	public ApiServer(File data) throws IOException {
		this.data = data;
		for (JsonElement user : readJson("users.json").getAsJsonArray()) {
			users.put(user.getAsJsonObject().get("Phone").getAsString(), user.getAsJsonObject());
		}
		lines = readJson("lines.json").getAsJsonArray();
		calls.put("020/02/login", this::login);
		calls.put("020/02/get", this::getUser);
		calls.put("020/02/register", this::register);
		calls.put("020/02/smscode", this::smsCode);
		calls.put("020/02/forget", this::forget);
		calls.put("020/02/update", this::updateUser);
		calls.put("020/13/insert", this::insertStudent);
		calls.put("020/01/list", form -> readJson("dictionary.json").getAsJsonObject().get(form.get("key")));
		calls.put("020/20/enreg", form -> remember(devices, form.get("user"), form.get("dev")));
		calls.put("020/20/site", form -> remember(userSites, form.get("user"), form.get("site")));
		calls.put("020/18/list", this::sitesOfCity);
		calls.put("020/16/load", this::loadSiteData);
		calls.put("020/22/upload", form -> remember(settingBackups, backupKey(form), form.get("data")));
		calls.put("020/22/getdata", this::getSettingBackup);
		calls.put("020/19/submit", this::submitSuggestion);
		calls.put("020/17/share", this::shareLine);
		calls.put("020/17/list", this::listLines);
		calls.put("020/15/firmware", form -> version("firmware", form));
		calls.put("020/15/software", form -> version("software", form));
		calls.put("020/07/upload", this::uploadExams);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		int bound = new ApiServer(data).start(port);
		System.out.println("API server stand-in on http://127.0.0.1:" + bound + "/");
	}

	/** Listens on 127.0.0.1 at the port (0 for any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The code the SMS stand-in last "sent" to the phone */
	public String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// "//020/..." reaches the same handler as "/020/..."; the raw text is used, since a URI
		// would read "//020" as a host
		String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "")
				.replaceAll("/+", "/").replaceFirst("^/", "");
		Call call = calls.get(path);
		try {
			if (call == null) {
				serveFile(exchange, path);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> form = parseForm(body);
			form.put("@host", exchange.getRequestHeaders().getFirst("Host"));
			Object tag = call.handle(form);
			reply(exchange, 200, "application/json; charset=utf-8",
					gson.toJson(tag instanceof Said ? ((Said) tag).toResult() : success(tag)));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(new Failure(e.toString()).toResult()));
		}
	}

	// region account

	private Object login(Map<String, String> form) {
		JsonObject user = users.get(String.valueOf(form.get("phone")));
		if (user == null || !user.get("Password").getAsString().equalsIgnoreCase(String.valueOf(form.get("password")))) {
			return new Failure("手机号或密码错误");
		}
		return user;
	}

	private Object getUser(Map<String, String> form) {
		for (JsonObject user : users.values()) {
			if (user.get("GUID").getAsString().equals(form.get("guid"))) return user;
		}
		return new Failure("用户不存在");
	}

	private Object register(Map<String, String> form) {
		String phone = String.valueOf(form.get("phone"));
		if (users.containsKey(phone)) return new Failure("该手机号已注册");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(form.get("code"))) return new Failure("验证码错误");
		smsCodes.remove(phone);
		JsonObject user = new JsonObject();
		user.addProperty("GUID", UUID.randomUUID().toString());
		user.addProperty("NickName", phone);
		user.addProperty("Password", form.get("pass"));
		user.addProperty("Phone", phone);
		user.addProperty("RegDate", now());
		user.addProperty("Type", form.get("type"));
		user.addProperty("Enable", true);
		users.put(phone, user);
		return user;
	}

	private Object smsCode(Map<String, String> form) {
		String phone = String.valueOf(form.get("Phone"));
		boolean known = users.containsKey(phone);
		if ("forget".equals(form.get("type")) && !known) return new Failure("该手机号未注册");
		if (!"forget".equals(form.get("type")) && known) return new Failure("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return null;
	}

	/** Checks the code, then sets a new password and "sends" it by SMS */
	private Object forget(Map<String, String> form) throws Exception {
		String phone = String.valueOf(form.get("Phone"));
		JsonObject user = users.get(phone);
		String code = smsCodes.get(phone);
		if (user == null || code == null || !code.equals(form.get("code"))) return new Failure("验证码错误");
		smsCodes.remove(phone);
		String password = String.format("%06d", random.nextInt(1000000));
		user.addProperty("Password", md5(password));
		System.out.println("SMS to " + phone + ": 新密码 " + password);
		return null;
	}

	private Object updateUser(Map<String, String> form) {
		JsonObject changed = JsonParser.parseString(form.get("data")).getAsJsonObject();
		for (Map.Entry<String, JsonObject> entry : users.entrySet()) {
			JsonObject user = entry.getValue();
			if (!user.get("GUID").getAsString().equals(changed.get("GUID").getAsString())) continue;
			for (String field : new String[]{"NickName", "Password", "Phone"}) {
				if (changed.has(field) && !changed.get(field).isJsonNull()) user.add(field, changed.get(field));
			}
			users.remove(entry.getKey());
			users.put(user.get("Phone").getAsString(), user);
			return "修改成功";
		}
		return new Failure("用户不存在");
	}

	private Object insertStudent(Map<String, String> form) {
		JsonObject student = JsonParser.parseString(form.get("data")).getAsJsonObject();
		for (JsonObject user : users.values()) {
			if (user.get("GUID").getAsString().equals(student.get("UGUID").getAsString())) {
				user.add("Student", student);
				return null;
			}
		}
		return new Failure("用户不存在");
	}

	// endregion

	// region sites and their data

	private Object sitesOfCity(Map<String, String> form) throws IOException {
		JsonArray sites = new JsonArray();
		for (JsonElement site : readJson("sites.json").getAsJsonArray()) {
			if (site.getAsJsonObject().get("City").getAsString().equals(form.get("city"))) sites.add(site);
		}
		return sites;
	}

	/** Each row of the site newer than the date the app sends for it, as JSON text */
	private Object loadSiteData(Map<String, String> form) throws Exception {
		JsonArray rows = new JsonArray();
		for (JsonElement element : JsonParser.parseString(form.get("data")).getAsJsonArray()) {
			JsonObject asked = element.getAsJsonObject();
			String site = asked.get("SGUID").isJsonNull() ? "" : asked.get("SGUID").getAsString();
			String type = asked.get("Type").getAsString();
			File source = new File(data, "sites/" + site + "/" + type + ("Script".equals(type) ? "" : ".json"));
			if (site.isEmpty() || !source.exists()) continue;
			Date date = new Date(lastModified(source) / 1000 * 1000);
			if (!date.after(dateFormat.parse(asked.get("Date").getAsString()))) continue;
			JsonObject row = new JsonObject();
			row.addProperty("SGUID", site);
			row.addProperty("Type", type);
			row.addProperty("Content", "Script".equals(type) ? scriptContent(source)
					: "Single".equals(type) ? singleContent(source, form.get("@host"))
					: new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
			row.addProperty("Date", dateFormat.format(date));
			rows.add(row);
		}
		return gson.toJson(rows);
	}

	/**
	 * The site's Lua scripts as EncryptBase.zdecrypt reads them: Base64 of gzip of Base64 of the
	 * cipher bytes of the JSON list [{Project, ProjectName, Content}].
	 */
	private String scriptContent(File folder) throws IOException {
		JsonArray scripts = new JsonArray();
		// item.lua, what every item's script shares (its start, the metres covered, its end), goes before each one
		String prelude = new String(Files.readAllBytes(new File(folder, "item.lua").toPath()), StandardCharsets.UTF_8);
		for (JsonElement element : readJson(new File(folder, "scripts.json")).getAsJsonArray()) {
			JsonObject script = element.getAsJsonObject();
			File lua = new File(folder, script.get("Project").getAsString() + ".lua");
			script.addProperty("Content", prelude + "\n" + new String(Files.readAllBytes(lua.toPath()), StandardCharsets.UTF_8));
			scripts.add(script);
		}
		byte[] plain = gson.toJson(scripts).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < plain.length; i++) plain[i] ^= SCRIPT_KEY[i % SCRIPT_KEY.length];
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(Base64.getEncoder().encode(plain));
		gzip.close();
		return Base64.getEncoder().encodeToString(zipped.toByteArray());
	}

	/** The Single items, each Video a full address of a file this server serves */
	private String singleContent(File source, String host) throws IOException {
		JsonArray items = readJson(source).getAsJsonArray();
		for (JsonElement item : items) {
			JsonObject single = item.getAsJsonObject();
			single.addProperty("Video", "http://" + host + "/" + single.get("Video").getAsString());
		}
		return gson.toJson(items);
	}

	private static long lastModified(File file) {
		long newest = file.lastModified();
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) newest = Math.max(newest, child.lastModified());
		}
		return newest;
	}

	// endregion

	// region settings, suggestions, lines, versions, exams

	private static String backupKey(Map<String, String> form) {
		return form.get("phone") + "|" + form.get("site") + "|" + form.get("type");
	}

	private Object getSettingBackup(Map<String, String> form) {
		String backup = settingBackups.get(backupKey(form));
		return backup == null ? new Failure("没有备份的参数") : backup;
	}

	private Object submitSuggestion(Map<String, String> form) {
		JsonObject suggestion = JsonParser.parseString(form.get("data")).getAsJsonObject();
		if (!suggestion.has("Content") || suggestion.get("Content").getAsString().trim().isEmpty()) {
			return new Failure("内容不能为空");
		}
		synchronized (suggestions) {
			suggestions.add(suggestion);
		}
		return null;
	}

	private Object shareLine(Map<String, String> form) {
		JsonObject info = JsonParser.parseString(form.get("data")).getAsJsonObject();
		JsonObject line = new JsonObject();
		synchronized (lines) {
			line.addProperty("ID", lines.size() + 1);
			for (String field : new String[]{"SGUID", "Title", "Description", "From", "Content"}) {
				line.add(field, info.get(field));
			}
			line.addProperty("Date", now());
			lines.add(line);
		}
		return new Said("线路分享成功！");
	}

	/** The site's shared lines, only those shared from the phone when one is given, as JSON text */
	private Object listLines(Map<String, String> form) {
		JsonArray found = new JsonArray();
		String phone = form.get("phone");
		synchronized (lines) {
			for (JsonElement element : lines) {
				JsonObject line = element.getAsJsonObject();
				if (!String.valueOf(form.get("site")).equals(text(line, "SGUID"))) continue;
				if (phone != null && !phone.isEmpty() && !phone.equals(text(line, "From"))) continue;
				found.add(line);
			}
		}
		return gson.toJson(found);
	}

	/** The newest version of the package; its file is served by this server */
	private Object version(String name, Map<String, String> form) throws IOException {
		JsonObject version = readJson("versions.json").getAsJsonObject().getAsJsonObject(name);
		version.getAsJsonObject("PathInfo").addProperty("Host", "http://" + form.get("@host") + "/");
		return version;
	}

	private Object uploadExams(Map<String, String> form) {
		JsonArray results = JsonParser.parseString(form.get("data")).getAsJsonArray();
		for (JsonElement result : results) {
			examResults.put(result.getAsJsonObject().get("GUID").getAsString(), result.getAsJsonObject());
		}
		return results.size();
	}

	/** How many exam results the server holds */
	public int examResultCount() {
		return examResults.size();
	}

	// endregion

	private static Object remember(Map<String, String> store, String key, String value) {
		if (key == null || value == null) return new Failure("参数不全");
		store.put(key, value);
		return null;
	}

	private static String text(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private String now() {
		synchronized (dateFormat) {
			return dateFormat.format(new Date());
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static Map<String, Object> success(Object tag) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("IsSuccess", true);
		result.put("ErrorMsg", "");
		result.put("ErrorCode", 0);
		result.put("Tag", tag);
		return result;
	}

	/** A reply whose message the app shows: a success that says something, or a failure */
	private static class Said {
		final boolean ok;
		final String message;

		Said(String message) {
			this(true, message);
		}

		Said(boolean ok, String message) {
			this.ok = ok;
			this.message = message;
		}

		Map<String, Object> toResult() {
			Map<String, Object> result = success(null);
			result.put("IsSuccess", ok);
			result.put("ErrorMsg", message);
			if (!ok) result.put("ErrorCode", 1);
			return result;
		}
	}

	private static final class Failure extends Said {
		Failure(String message) {
			super(false, message);
		}
	}

	private JsonElement readJson(String name) throws IOException {
		return readJson(new File(data, name));
	}

	private static JsonElement readJson(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		File www = new File(data, "www").getCanonicalFile();
		File file = new File(www, path).getCanonicalFile();
		if (!file.getPath().startsWith(www.getPath()) || !file.isFile()) {
			reply(exchange, 404, "text/plain", "not found");
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		// A request for one range of bytes ("bytes=from-to", "bytes=from-" or "bytes=-last")
		// gets that part, as 206 with its Content-Range
		long length = file.length(), from = 0, to = length - 1;
		int status = 200;
		Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)")
				.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		if (range.matches() && !(range.group(1) + range.group(2)).isEmpty()) {
			if (range.group(1).isEmpty()) {
				from = Math.max(0, length - Long.parseLong(range.group(2)));
			} else {
				from = Long.parseLong(range.group(1));
				if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				reply(exchange, 416, "text/plain", "range not satisfiable");
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		if ("HEAD".equals(exchange.getRequestMethod())) {
			// The server sends no body and no length of its own for HEAD: the length is set here
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(status, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.seek(from);
		byte[] buf = new byte[65536];
		for (long left = to - from + 1; left > 0; ) {
			int len = in.read(buf, 0, (int) Math.min(buf.length, left));
			out.write(buf, 0, len);
			left -= len;
		}
		in.close();
		out.close();
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
		return out.toByteArray();
	}
}
