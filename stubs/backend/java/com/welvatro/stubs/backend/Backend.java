/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * serving every endpoint of BaseHttpInformation (POST form or multipart) in the JSON envelope
 * {"success", "msg", "error_code", "infor"}, working on the in-memory Store seeded from
 * stubs/backend/data.json. Run alone with: main(port).
 */
package com.welvatro.stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend implements HttpHandler {
	public static final String SERVICE = "index.php/webservice/Index/";
	final Store store;
	private final HttpServer server;
	private final File files, seeds;
	private final Random random = new Random();

	/** A failure answer: error_code 1 failure, 2 missing parameter, 200 token invalid. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: its parameters, uploaded files (field -> saved file) and the user of its token. */
	class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, File> f = new HashMap<String, File>();
		String base;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k) {
			if (get(k).isEmpty())
				throw new Fail(2, "缺少参数" + k);
			return get(k);
		}

		/** Set when the parameter holds a real value, not "", "0" or "无". */
		boolean has(String k) {
			String v = get(k);
			return !v.isEmpty() && !"0".equals(v) && !"无".equals(v);
		}

		JSONObject user() {
			String token = get("token");
			for (JSONObject u : store.table("users"))
				if (!token.isEmpty() && token.equals(u.optString("token")))
					return u;
			throw new Fail(200, "您的登录已失效，请重新登录");
		}

		JSONObject userOrNull() {
			try {
				return user();
			} catch (Fail e) {
				return null;
			}
		}

		int page() {
			return get("page").isEmpty() ? 0 : Integer.parseInt(get("page"));
		}
	}

	public Backend(int port) throws Exception {
		try (InputStream in = Files.newInputStream(new File(System.getProperty("hxl.backend.data", "stubs/backend/data.json")).toPath())) {
			store = new Store(in);
		}
		files = Files.createTempDirectory("hxl-backend").toFile();
		seeds = new File(new File(System.getProperty("hxl.backend.data", "stubs/backend/data.json")).getParentFile(), "uploads");
		for (JSONObject u : store.table("users"))
			createChatAccount(u);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at http://127.0.0.1:" + b.getPort() + "/");
	}

	/** The chat server's account of the user; a chat server that is down is ignored. */
	private static void createChatAccount(JSONObject u) {
		try {
			ChatAccounts.create(u.getString("id"), u.getString("password"));
		} catch (Throwable e) {
			// no chat server
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		JSONObject answer = new JSONObject();
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				File file = new File(files, new File(path).getName());
				if (!file.exists())
					file = new File(seeds, file.getName());
				byte[] body = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
				ex.sendResponseHeaders(file.exists() ? 200 : 404, file.exists() ? body.length : -1);
				ex.getResponseBody().write(body);
				ex.close();
				return;
			}
			Req r = new Req();
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			read(ex, r);
			String name = path.substring(path.lastIndexOf('/') + 1);
			Object infor;
			synchronized (store) {
				infor = call(name.replace(".php", ""), r);
			}
			answer.put("success", true).put("msg", "操作成功").put("error_code", 0);
			if (infor != null)
				answer.put("infor", infor);
		} catch (Fail e) {
			put(answer, e.code, e.getMessage());
		} catch (Exception e) {
			put(answer, 1, "服务器错误: " + e);
		}
		try {
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	private static void put(JSONObject answer, int code, String msg) {
		try {
			answer.put("success", false).put("msg", msg).put("error_code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a form-encoded or multipart body into the request's parameters and files. */
	private void read(HttpExchange ex, Req r) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		byte[] body = out.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String query = ex.getRequestURI().getRawQuery();
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
					.getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, boundary, 0);
			while (at >= 0) {
				int start = at + boundary.length + 2;
				int next = indexOf(body, boundary, start);
				if (next < 0)
					break;
				int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				String field = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
				byte[] value = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
				if (headers.contains("filename=")) {
					String fn = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
					File file = new File(files, (store.table("files").size() + 1) + "_"
							+ new File(fn).getName().replaceAll("[^A-Za-z0-9._-]", "_"));
					Files.write(file.toPath(), value);
					r.f.put(field, file);
				} else
					r.p.put(field, new String(value, StandardCharsets.UTF_8));
				at = next;
			}
		} else
			query = query == null ? new String(body, StandardCharsets.UTF_8)
					: query + "&" + new String(body, StandardCharsets.UTF_8);
		if (query != null)
			for (String kv : query.split("&"))
				if (!kv.isEmpty()) {
					int eq = kv.indexOf('=');
					r.p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** A copy of the row, without the keys named. */
	static JSONObject copy(JSONObject row, String... drop) {
		try {
			JSONObject c = new JSONObject(row.toString());
			for (String k : drop)
				c.remove(k);
			return c;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject set(JSONObject row, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				row.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return row;
	}

	static double num(JSONObject row, String k) {
		try {
			return Double.parseDouble(row.optString(k, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static JSONArray array(List<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject row : rows)
			a.put(row);
		return a;
	}

	/** One page of the rows: {"total": N, "items": [...]}, the page size being sys_pagesize. */
	JSONObject page(List<JSONObject> rows, Req r) {
		int size = store.init.optInt("sys_pagesize", 10);
		int from = Math.min(rows.size(), r.page() * size);
		return o("total", rows.size(), "items", array(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	JSONObject all(List<JSONObject> rows) {
		return o("total", rows.size(), "items", array(rows));
	}

	JSONObject row(String table, String id) {
		JSONObject row = store.find(table, id);
		if (row == null)
			throw new Fail(1, "该信息不存在");
		return row;
	}

	/** A row of the user's own (client_id is the user). */
	JSONObject mine(String table, String id, JSONObject user) {
		JSONObject row = row(table, id);
		if (!user.optString("id").equals(row.optString("client_id")))
			throw new Fail(1, "无权操作该信息");
		return row;
	}

	static boolean is(JSONObject row, String k, String... values) {
		for (String v : values)
			if (v.equals(row.optString(k)))
				return true;
		return false;
	}

	/** The user seen by others: no password, pay password or token. */
	static JSONObject open(JSONObject user) {
		return copy(user, "password", "paypassword", "token");
	}

	JSONObject withClient(JSONObject row, String key) {
		JSONObject u = store.find("users", row.optString(key));
		if (u != null)
			set(row, "nickname", u.optString("nickname"), "avatar", u.optString("avatar"));
		return row;
	}

	/** Whether the row lies in the district named: the city (or "全城") means every district. */
	boolean inDistrict(JSONObject row, String district) {
		if (district.isEmpty() || "0".equals(district) || district.contains("全城"))
			return true;
		for (JSONObject d : store.table("districts")) {
			JSONObject parent = store.find("districts", d.optString("parentid"));
			if (parent != null && !"0".equals(parent.optString("parentid"))
					&& district.endsWith(d.optString("name")))
				return d.optString("name").equals(row.optString("district"));
		}
		return true;
	}

	/** Whether the price lies in the range named like "0-50", "200以上", "50以下" or "不限". */
	static boolean inPrice(double price, String range) {
		String[] n = range.replaceAll("[^0-9.]+", " ").trim().split(" ");
		if (n[0].isEmpty())
			return true;
		double a = Double.parseDouble(n[0]);
		if (n.length > 1)
			return price >= a && price <= Double.parseDouble(n[1]);
		return range.contains("以下") ? price <= a : price >= a;
	}

	static double distance(JSONObject row, Req r) {
		if (!r.has("lng") || !r.has("lat") || !row.has("lng"))
			return Double.MAX_VALUE;
		double dx = (num(row, "lng") - Double.parseDouble(r.get("lng"))) * 111.3 * Math.cos(Math.toRadians(num(row, "lat")));
		double dy = (num(row, "lat") - Double.parseDouble(r.get("lat"))) * 111.3;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Sorts by orderby: 1 newest, 2 most bought, 3 most visited, 5 best rated, 6 nearest. */
	static void order(List<JSONObject> rows, final Req r) {
		final String by = r.get("orderby");
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if ("6".equals(by))
					return Double.compare(distance(a, r), distance(b, r));
				String k = "2".equals(by) ? "paycount" : "3".equals(by) ? "clickcount" : "5".equals(by) ? "score" : "1".equals(by) ? "id" : null;
				return k == null ? 0 : Double.compare(num(b, k), num(a, k));
			}
		});
		for (JSONObject row : rows)
			if (distance(row, r) != Double.MAX_VALUE)
				set(row, "distance", String.format("%.1f", distance(row, r)));
	}

	/** The shared list filters: keyword, type_id, district, price. */
	List<JSONObject> filter(List<JSONObject> rows, Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (r.has("keyword") && !row.optString("name").contains(r.get("keyword")))
				continue;
			if (r.has("type_id") && !r.get("type_id").equals(row.optString("type_id")))
				continue;
			if (!inDistrict(row, r.get("district")) || !inPrice(num(row, "price"), r.get("price")))
				continue;
			if (r.has("minprice") && num(row, "price") < Double.parseDouble(r.get("minprice")))
				continue;
			if (r.has("maxprice") && num(row, "price") > Double.parseDouble(r.get("maxprice")))
				continue;
			out.add(copy(row));
		}
		order(out, r);
		return out;
	}

	boolean loved(JSONObject user, String keytype, String keyid) {
		return love(user, keytype, keyid) != null;
	}

	JSONObject love(JSONObject user, String keytype, String keyid) {
		if (user != null)
			for (JSONObject l : store.where("loves", "client_id", user.optString("id")))
				if (is(l, "keytype", keytype) && is(l, "keyid", keyid))
					return l;
		return null;
	}

	List<JSONObject> lovedRows(String table, String keytype, Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : store.where("loves", "client_id", r.user().optString("id")))
			if (is(l, "keytype", keytype) && store.find(table, l.optString("keyid")) != null)
				rows.add(store.find(table, l.optString("keyid")));
		return rows;
	}

	List<JSONObject> images(String keytype, String keyid) {
		List<JSONObject> imgs = new ArrayList<JSONObject>();
		for (JSONObject f : store.where("files", "keytype", keytype))
			if (is(f, "keyid", keyid))
				imgs.add(o("id", f.optString("id"), "imgurl", f.optString("url"), "imgurlbig", f.optString("url")));
		return imgs;
	}

	JSONObject goods(JSONObject g) {
		JSONObject c = copy(g);
		JSONObject shop = store.find("shops", g.optString("shop_id"));
		if (shop != null)
			set(c, "shop_name", shop.optString("name"), "address", shop.optString("address"), "telphone",
					shop.optString("telphone"), "transmoney", shop.optString("transmoney"), "mintransmoney",
					shop.optString("mintransmoney"), "lng", shop.optString("lng"), "lat", shop.optString("lat"));
		// A neighbour's goods lie where the neighbour is.
		JSONObject owner = store.find("users", g.optString("client_id"));
		if (shop == null && owner != null && owner.has("lng"))
			set(c, "lng", owner.optString("lng"), "lat", owner.optString("lat"));
		return c;
	}

	String password(JSONObject user, String pwd, String key) {
		if (!pwd.equals(user.optString(key)))
			throw new Fail(1, "paypassword".equals(key) ? "支付密码错误" : "密码错误");
		return pwd;
	}

	/** The user with a new token (kept until logout), without passwords, as seen by the user. */
	JSONObject login(JSONObject u, Req r) {
		if (!u.has("token"))
			set(u, "token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		if (r.has("lastloginversion"))
			set(u, "lastloginversion", r.get("lastloginversion"));
		JSONObject v = store.find("villages", u.optString("village_id"));
		return set(copy(u, "password", "paypassword"), "village_name", v == null ? "" : v.optString("name"));
	}

	JSONObject user(String username) {
		List<JSONObject> users = store.where("users", "username", username);
		return users.isEmpty() ? null : users.get(0);
	}

	/** The user holding a valid temp_token of code_verify. */
	JSONObject verified(Req r) {
		for (JSONObject u : store.table("codes"))
			if (r.need("temp_token").equals(u.optString("temp_token")))
				return u;
		throw new Fail(1, "验证已失效，请重新获取验证码");
	}

	// ---------------------------------------------------------------- endpoints

	Object call(String name, Req r) throws Exception {
		JSONObject u;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (name) {
		case "init":
			return new JSONArray().put(set(copy(store.init), "sys_web_service", r.base + SERVICE, "sys_plugins", r.base + "plugins/"));
		case "client_login":
			u = user(r.need("username"));
			if (u == null)
				throw new Fail(1, "用户不存在");
			password(u, r.need("password"), "password");
			return new JSONArray().put(login(u, r));
		case "third_save":
			u = store.where("users", "thirduid", r.need("thirduid")).isEmpty() ? null : store.where("users", "thirduid", r.get("thirduid")).get(0);
			if (u == null) {
				u = store.add("users", o("thirdtype", r.get("thirdtype"), "thirduid", r.get("thirduid"), "nickname", r.get("nickname"), "avatar",
						r.get("avatar"), "sex", r.get("sex"), "password", Long.toHexString(random.nextLong()), "feeaccount", "0.00", "score", "0", "village_id", "0"));
				createChatAccount(u);
			}
			return new JSONArray().put(login(u, r));
		case "client_verify":
			if (user(r.need("username")) != null)
				throw new Fail(1, "该手机号已注册");
			return null;
		case "code_get": {
			// The code is only printed on this server's console, not texted to the phone number
			// given as username as a real verification service does; code_verify later matches it
			// against the codes kept in the store.
			String code = String.format("%04d", random.nextInt(10000));
			store.table("codes").add(o("username", r.need("username"), "code", code));
			System.out.println("Backend stand-in: code " + code + " for " + r.get("username"));
			return null;
		}
		case "code_verify":
			for (JSONObject c : store.where("codes", "username", r.need("username")))
				if (c.optString("code").equals(r.need("code")))
					return new JSONArray().put(o("temp_token", set(c, "temp_token", Long.toHexString(random.nextLong())).optString("temp_token")));
			throw new Fail(1, "验证码错误");
		case "client_add":
			if (user(verified(r).optString("username")) != null)
				throw new Fail(1, "该手机号已注册");
			u = store.add("users", o("username", verified(r).optString("username"), "password", r.need("password"), "nickname",
					r.get("nickname"), "sex", r.get("sex"), "feeaccount", "0.00", "score", "0", "village_id", "0", "village_checkflag", "0",
					"person_checkflag", "0", "p2p_checkflag", "0"));
			createChatAccount(u);
			return new JSONArray().put(login(u, r));
		case "password_reset":
			u = user(verified(r).optString("username"));
			if (u == null)
				throw new Fail(1, "用户不存在");
			set(u, "2".equals(r.get("keytype")) ? "paypassword" : "password", r.need("new_password"));
			return null;
		case "mobile_change":
			u = r.user();
			if (user(verified(r).optString("username")) != null)
				throw new Fail(1, "该手机号已注册");
			set(u, "username", verified(r).optString("username"));
			return null;
		case "device_save":
			set(r.user(), "deviceid", r.get("deviceid"), "devicetype", r.get("devicetype"), "channelid", r.get("channelid"));
			return null;
		case "client_get":
			u = r.user();
			if (r.get("id").isEmpty() || r.get("id").equals(u.optString("id")))
				return new JSONArray().put(login(u, r));
			return new JSONArray().put(open(row("users", r.get("id"))));
		case "client_list":
			u = r.user();
			for (JSONObject o : store.table("users"))
				if (o != u)
					rows.add(open(o));
			order(rows, set(r, "orderby", "6"));
			return page(rows, r);
		case "position_save":
			set(r.user(), "lng", r.need("lng"), "lat", r.need("lat"));
			return null;
		case "advice_add":
			store.add("advices", o("client_id", r.user().optString("id"), "content", r.need("content")));
			return null;
		case "password_save":
			u = r.user();
			String key = "2".equals(r.get("keytype")) ? "paypassword" : "password";
			password(u, r.get("old_password"), key);
			set(u, key, r.need("new_password"));
			return null;
		case "paypassword_set":
			set(r.user(), "paypassword", r.need("paypassword"));
			return null;
		case "client_loginout":
			r.user().remove("token");
			return null;
		case "client_save":
			u = r.user();
			for (String k : new String[] { "nickname", "sex", "avatar", "district_name" })
				if (r.has(k))
					set(u, k, r.get(k));
			return null;
		case "bank_save":
			set(r.user(), "bankuser", r.need("bankuser"), "bankname", r.need("bankname"), "bankcard", r.need("bankcard"), "bankaddress", r.get("bankaddress"));
			return null;
		case "ali_save":
			set(r.user(), "aliuser", r.need("aliuser"));
			return null;
		case "person_check_add":
			set(r.user(), "person_checkflag", "1", "realname", r.need("realname"), "idcard", r.need("idcard"));
			return null;
		case "cash_add": {
			u = r.user();
			password(u, r.need("paypassword"), "paypassword");
			double fee = Double.parseDouble(r.need("applyfee"));
			if (fee <= 0 || fee > num(u, "feeaccount"))
				throw new Fail(1, "余额不足");
			set(u, "feeaccount", money(num(u, "feeaccount") - fee));
			store.add("cashes", o("client_id", u.optString("id"), "keytype", r.get("keytype"), "content", "提现", "score", money(fee)));
			return null;
		}
		case "cash_list":
		case "pay_list":
		case "score_list":
		case "property_pay_list":
			return page(store.where(name.equals("cash_list") ? "cashes" : name.equals("pay_list") ? "pays"
					: name.equals("score_list") ? "scores" : "property_bills", "client_id", r.user().optString("id")), r);
		case "bank_list":
			return all(store.table("banks"));
		case "hotword_list":
			return all(store.table("hotwords"));
		case "seek_little_level_list":
			return all(store.table("levels"));
		case "distribute_time_list":
			return all(store.table("distribute_times"));
		case "order_type_list":
			return all(store.table("order_types"));
		case "price_list":
			return all(store.table("prices"));
		case "district_list":
			return all(store.where("districts", "parentid", r.has("parentid") ? r.get("parentid") : "0"));
		case "module_list":
			return all(store.where("modules", "keytype", r.need("keytype")));
		case "ad_list":
			return all(store.where("ads", "keytype", r.need("keytype")));
		case "type_list":
			for (JSONObject t : store.where("types", "tpltype", r.get("keytype")))
				if (!r.has("keyid") || !t.has("parentid") || is(t, "parentid", r.get("keyid")))
					rows.add(t);
			return all(rows);
		case "marque_list":
			return all(store.where("marques", "goods_id", r.need("goods_id")));
		case "village_list":
			return page(r.has("district_id") ? store.where("villages", "district_id", r.get("district_id")) : store.table("villages"), r);
		case "village_infor_list":
			for (JSONObject v : store.where("village_infors", "village_id", r.need("id")))
				if (is(v, "keytype", r.need("keytype")))
					rows.add(v);
			return all(rows);
		case "house_add":
			u = r.user();
			row("villages", r.need("village_id"));
			store.add("houses", o("client_id", u.optString("id"), "village_id", r.get("village_id"), "building", r.need("building"), "cell",
					r.need("cell"), "room", r.need("room"), "client_name", r.need("client_name"), "client_phone", r.need("client_phone")));
			set(u, "village_id", r.get("village_id"), "village_checkflag", "0");
			return null;
		case "land_add":
			store.add("lands", o("client_id", r.user().optString("id"), "district", r.need("district"), "num", r.need("num"), "content",
					r.get("content"), "telphone", r.need("telphone")));
			return null;
		case "neighborhood_notice_list":
		case "property_notice_list":
			u = r.user();
			for (JSONObject n : store.where(name.startsWith("p") ? "property_notices" : "neighborhood_notices", "village_id", u.optString("village_id")))
				if (!r.has("keytype") || is(n, "keytype", r.get("keytype")))
					rows.add(n);
			return page(rows, r);
		case "neighborhood_notice_get":
			return new JSONArray().put(row("1".equals(r.get("tpltype")) ? "property_notices" : "neighborhood_notices", r.need("id")));
		case "property_pay_get":
			u = r.user();
			if (r.has("keyid"))
				return new JSONArray().put(mine("property_bills", r.get("keyid"), u));
			for (JSONObject b : store.where("property_bills", "client_id", u.optString("id")))
				if (is(b, "tradetype", "0") && (!r.has("keytype") || is(b, "keytype", r.get("keytype"))))
					return new JSONArray().put(b);
			throw new Fail(1, "暂无待缴费用");
		case "housekeeping_list":
			for (JSONObject h : filter(store.table("housekeeping"), r))
				rows.add(set(h, "replycount", String.valueOf(replies("1", h.optString("id")).size())));
			return page(rows, r);
		case "housekeeping_get": {
			JSONObject h = copy(row("housekeeping", r.need("id")));
			return new JSONArray().put(set(h, "replycount", String.valueOf(replies("1", h.optString("id")).size()), "imgItems",
					array(images("3", h.optString("id")))));
		}
		case "goods_list":
			return goodsList(r);
		case "goods_get": {
			JSONObject g = row("goods", r.need("id"));
			set(g, "clickcount", String.valueOf((int) num(g, "clickcount") + 1));
			JSONObject c = goods(g);
			if (g.has("client_id"))
				withClient(c, "client_id");
			return new JSONArray().put(replyCounts(set(c, "loveflag", loved(r.userOrNull(), "2", g.optString("id")) ? "1" : "0", "imgItems",
					array(images("12", g.optString("id")))), "1"));
		}
		case "shop_list":
			if ("2".equals(r.get("keytype")) && store.find("modules", r.get("type_id")) != null) {
				// a map module picked as a whole: its shops
				set(r, "tpltype", store.find("modules", r.get("type_id")).optString("tpltype"));
				set(r, "type_id", "0");
			}
			if ("2".equals(r.get("keytype")) && r.get("keyid").contains(",")) {
				// nearest to the map's centre "lng,lat"
				set(r, "lng", r.get("keyid").split(",")[0]);
				set(r, "lat", r.get("keyid").split(",")[1]);
			}
			if ("3".equals(r.get("keytype")))
				rows = lovedRows("shops", "3", r);
			else
				for (JSONObject s : store.table("shops"))
					if ((!r.has("tpltype") || is(s, "tpltype", r.get("tpltype"))) && (!"1".equals(r.get("keytype")) || !r.has("tplid") || is(s, "tplid", r.get("tplid"))))
						rows.add(s);
			if ("2".equals(r.get("keytype")))
				set(r, "orderby", "6");
			rows = filter(rows, r);
			for (JSONObject s : rows)
				if (s.has("mapimgurl"))
					set(s, "mapimgurl", r.base + s.optString("mapimgurl"));
			return page(rows, r);
		case "shop_get": {
			JSONObject s = copy(row("shops", r.need("id")));
			return new JSONArray().put(replyCounts(set(s, "loveflag", loved(r.userOrNull(), "3", s.optString("id")) ? "1" : "0"), "2"));
		}
		case "goods_person_list":
			String keytype = r.get("keytype");
			if ("3".equals(keytype))
				rows = lovedRows("goods_person", "1", r);
			else if ("5".equals(keytype))
				rows = store.where("goods_person", "client_id", r.user().optString("id"));
			else
				rows = store.table("goods_person");
			if (r.get("orderby").equals("0"))
				set(r, "orderby", "1");
			return page(filter(rows, r), r);
		case "goods_person_get": {
			JSONObject g = withClient(copy(row("goods_person", r.need("id"))), "client_id");
			return new JSONArray().put(set(g, "loveflag", loved(r.userOrNull(), "1", g.optString("id")) ? "1" : "0"));
		}
		case "goods_person_add":
			u = r.user();
			if (!is(u, "person_checkflag", "2"))
				throw new Fail(1, "您的私人定制资格尚未通过审核");
			return new JSONArray().put(o("id", store.add("goods_person", o("client_id", u.optString("id"), "name", r.need("name"), "type_id",
					r.need("type_id"), "price", r.need("price"), "content", r.get("content"), "district", r.get("district"), "lng",
					u.optString("lng"), "lat", u.optString("lat"), "score", "0", "clickcount", "0")).optString("id")));
		case "remove":
			if (!"1".equals(r.need("keytype")) || !store.remove("goods_person", row("goods_person", r.need("id"))))
				throw new Fail(1, "删除失败");
			return null;
		case "seek_little_add":
			u = r.user();
			return new JSONArray().put(o("id", store.add("goods", o("client_id", u.optString("id"), "name", r.need("name"), "type_id",
					r.need("type_id"), "level", r.get("level"), "price", r.need("price"), "content", r.get("content"), "address",
					r.get("address"), "district", r.get("district"), "sec_hand_district", r.get("district"), "lxr_name", r.need("lxr_name"),
					"telphone", r.need("telphone"), "othertelphone", r.get("othertelphone"), "tpltype", "6", "tplid", "106", "paycount", "0",
					"clickcount", "0", "score", "0", "remaincount", "1", "entityflag", "1")).optString("id")));
		case "ship_add":
			u = r.user();
			if (loved(u, r.need("keytype"), r.need("keyid")))
				throw new Fail(1, "您已收藏过了");
			store.add("loves", o("client_id", u.optString("id"), "keytype", r.get("keytype"), "keyid", r.get("keyid")));
			return null;
		case "ship_remove":
			if (!store.remove("loves", love(r.user(), r.need("keytype"), r.need("keyid"))))
				throw new Fail(1, "您尚未收藏");
			return null;
		case "love_list":
			return page(lovedRows("3".equals(r.need("keytype")) ? "shops" : "2".equals(r.get("keytype")) ? "goods" : "goods_person", r.get("keytype"), r), r);
		case "reply_list":
			return page(replies(r.need("keytype"), r.need("keyid")), r);
		case "reply_add":
			return new JSONArray().put(o("id", replyAdd(r).optString("id")));
		case "file_upload":
			return new JSONArray().put(upload(r));
		case "cart_add": {
			u = r.user();
			JSONObject g = row("goods", r.need("goods_id"));
			int count = Integer.parseInt(r.need("buycount"));
			for (JSONObject c : store.where("carts", "client_id", u.optString("id")))
				if (is(c, "goods_id", g.optString("id")) && is(c, "marque_id", r.get("marque_id")))
					count += c.optInt("buycount");
			if (count <= 0 || count > num(g, "remaincount"))
				throw new Fail(1, "库存不足");
			for (JSONObject c : store.where("carts", "client_id", u.optString("id")))
				if (is(c, "goods_id", g.optString("id")) && is(c, "marque_id", r.get("marque_id")))
{
					set(c, "buycount", String.valueOf(count));
					return null;
				}
			store.add("carts", o("client_id", u.optString("id"), "goods_id", g.optString("id"), "marque_id", r.get("marque_id"), "buycount",
					String.valueOf(count)));
			return null;
		}
		case "cart_list":
			return all(cart(r.user()));
		case "cart_saveoperate":
			u = r.user();
			if ("2".equals(r.need("keytype")))
				store.table("carts").removeAll(store.where("carts", "client_id", u.optString("id")));
			else
				for (String id : r.need("id").split(",")) {
					JSONObject c = mine("carts", id, u);
					if ("1".equals(r.get("keytype")))
						store.remove("carts", c);
					else if (Integer.parseInt(r.need("buycount")) <= 0)
						throw new Fail(1, "数量不能小于1");
					else
						set(c, "buycount", r.get("buycount"));
				}
			return null;
		case "address_list":
			return all(store.where("addresses", "client_id", r.user().optString("id")));
		case "address_save": {
			u = r.user();
			JSONObject a = r.has("id") ? mine("addresses", r.get("id"), u) : store.add("addresses", o("client_id", u.optString("id")));
			List<String> names = new ArrayList<String>();
			for (String k : new String[] { "province_id", "city_id", "district_id" }) {
				JSONObject d = store.find("districts", r.need(k));
				names.add(d == null ? "" : d.optString("name"));
			}
			// namepath "province,city,district" as the address editor splits it; position the names run together
			set(a, "name", r.need("name"), "tel", r.need("tel"), "province_id", r.get("province_id"), "city_id", r.get("city_id"),
					"district_id", r.get("district_id"), "namepath", String.join(",", names), "address", r.need("address"), "zipcode",
					r.get("zipcode"), "position", String.join("", names));
			return null;
		}
		case "coupon_list":
			return page(coupons(r), r);
		case "coupon_gain": {
			u = r.user();
			JSONObject c = row("coupons", r.need("id"));
			for (JSONObject h : store.where("coupon_histories", "client_id", u.optString("id")))
				if (is(h, "coupon_id", c.optString("id")))
					throw new Fail(1, "您已领取过该优惠券");
			store.add("coupon_histories", o("client_id", u.optString("id"), "coupon_id", c.optString("id"), "useflag", "0"));
			return null;
		}
		case "coupon_saveoperate":
			store.remove("coupon_histories", mine("coupon_histories", r.need("id"), r.user()));
			return null;
		case "order_add":
			return new JSONArray().put(orderAdd(r));
		case "order_list": {
			u = r.user();
			for (JSONObject o : store.where("orders", "client_id", u.optString("id")))
				if ("9".equals(r.get("tradetype")) || r.get("tradetype").isEmpty() || is(o, "tradetype", r.get("tradetype")))
					rows.add(0, order(o));
			return page(rows, r);
		}
		case "order_get":
			return new JSONArray().put(order(mine("orders", r.need("id"), r.user())));
		case "order_tradetype_list":
			u = r.user();
			for (JSONObject s : store.table("order_status")) {
				int count = 0;
				for (JSONObject o : store.where("orders", "client_id", u.optString("id")))
					count += "9".equals(s.optString("code")) || is(o, "tradetype", s.optString("code")) ? 1 : 0;
				rows.add(set(copy(s), "count", String.valueOf(count)));
			}
			return all(rows);
		case "order_saveoperate": {
			JSONObject o = mine("orders", r.need("id"), r.user());
			if ("2".equals(r.need("keytype")) && is(o, "tradetype", "1", "2"))
				set(o, "tradetype", "3");
			else if ("1".equals(r.get("keytype")) && is(o, "tradetype", "0"))
				set(o, "tradetype", "4");
			else if ("1".equals(r.get("keytype")) && is(o, "tradetype", "3", "4"))
				store.remove("orders", o);
			else
				throw new Fail(1, "订单当前状态不能进行该操作");
			return null;
		}
		case "order_map_get": {
			JSONObject m = row("order_maps", r.need("id"));
			mine("orders", m.optString("order_id"), r.user());
			return new JSONArray().put(map(m));
		}
		case "order_map_list":
			for (JSONObject o : store.where("orders", "client_id", r.user().optString("id")))
				for (JSONObject m : store.where("order_maps", "order_id", o.optString("id")))
					if (!is(m, "returntype", "0"))
						rows.add(map(m));
			return page(rows, r);
		case "goods_return": {
			JSONObject m = row("order_maps", r.need("id"));
			JSONObject o = mine("orders", m.optString("order_id"), r.user());
			if (!is(o, "tradetype", "1", "2", "3"))
				throw new Fail(1, "该订单不能退货");
			set(m, "returntype", "1", "reason", r.need("reason"), "teturndate", Store.now());
			set(o, "tradetype", "5");
			return null;
		}
		case "feeaccount_remove":
			pay(r);
			return null;
		case "alipaysign_get":
		case "unionpay_get": {
			u = r.user();
			double total = 0;
			String no = r.need("keyid");
			if ("0".equals(no)) { // a recharge of total_fee
				total = Double.parseDouble(r.need("total_fee"));
				if (total <= 0)
					throw new Fail(1, "请输入正确的充值金额");
				no = "C" + store.add("charges", o("client_id", u.optString("id"), "total_fee", money(total), "paid", "0")).optString("id");
			} else
				for (JSONObject o : payable(u, no))
					total += num(o, "totalmoney");
			// The Alipay string here carries only out_trade_no, total_fee and notify_url, without
			// the partner, seller and signature fields that Alipay's client requires of a real
			// signed order. The UnionPay tn is made locally from the ids rather than obtained from
			// UnionPay.
			return new JSONArray().put(name.startsWith("ali") ? o("alipaysign", "out_trade_no=\"" + no + "\"&total_fee=\"" + money(total)
					+ "\"&notify_url=\"" + r.base + "plugins/OnlinePay/Alipay/alipay_notify.php\"") : o("tn", "TN" + no.replace(',', '_')));
		}
		case "alipay_notify": {
			// Alipay's notice of a paid trade: a recharge credits the account, orders and bills become paid.
			String no = r.need("out_trade_no");
			if (!"TRADE_SUCCESS".equals(r.get("trade_status")))
				return null;
			if (no.startsWith("C")) {
				JSONObject c = row("charges", no.substring(1));
				if (is(c, "paid", "0")) {
					u = row("users", c.optString("client_id"));
					set(c, "paid", "1");
					set(u, "feeaccount", money(num(u, "feeaccount") + num(c, "total_fee")));
					store.add("pays", o("client_id", u.optString("id"), "content", "账户充值", "score", c.optString("total_fee")));
				}
			} else {
				JSONObject first = store.find("orders", no.split(",")[0]);
				u = row("users", (first != null ? first : row("property_bills", no.split(",")[0])).optString("client_id"));
				settle(payable(u, no), "1");
			}
			return null;
		}
		case "notice_list":
			// keytype is the app's load mode (1 first page or refresh, 2 load more), not a kind of notice
			for (JSONObject n : store.where("notices", "client_id", r.user().optString("id")))
				rows.add(0, n);
			return page(rows, r);
		case "notice_saveoperate": {
			u = r.user();
			String op = r.need("operatetype");
			for (JSONObject n : store.where("notices", "client_id", u.optString("id")))
				if ("2".equals(op) || "4".equals(op) || is(n, "id", r.get("id")))
					if ("1".equals(op) || "2".equals(op))
						set(n, "looktype", "1");
					else
						store.remove("notices", n);
			return null;
		}
		case "chatpush_add":
			u = r.user();
			row("users", r.need("recv_id"));
			store.add("notices", o("client_id", r.get("recv_id"), "keytype", "2", "keyid", u.optString("id"), "content", r.need("content"),
					"msgtype", r.get("msgtype"), "group_id", r.get("group_id"), "group_name", r.get("group_name"), "looktype", "0"));
			return null;
		case "msg_add":
			u = r.user();
			row("users", r.need("to_id"));
			store.add("msgs", o("client_id", u.optString("id"), "to_id", r.get("to_id"), "msgtype", r.get("msgtype"), "content",
					r.need("content"), "looktype", "0"));
			return null;
		case "msg_list":
			u = r.user();
			for (JSONObject m : store.table("msgs"))
				if (between(m, u.optString("id"), r.need("to_id")))
					rows.add(0, withClient(copy(m), "client_id"));
			return page(rows, r);
		case "msg_read":
			u = r.user();
			for (JSONObject m : store.where("msgs", "to_id", u.optString("id")))
				if (is(m, "client_id", r.need("to_id")))
					set(m, "looktype", "1");
			return null;
		case "new_msg_list":
			return page(conversations(r.user()), r);
		case "new_msg_saveoperate":
			u = r.user();
			String peer = null;
			if ("1".equals(r.need("keytype"))) {
				for (JSONObject c : conversations(u))
					if (is(c, "id", r.need("keyid")))
						peer = c.optString("to_id");
				if (peer == null)
					throw new Fail(1, "该信息不存在");
			}
			for (JSONObject m : new ArrayList<JSONObject>(store.table("msgs")))
				if (between(m, u.optString("id"), peer))
					store.remove("msgs", m);
			return null;
		case "delivery_save": {
			u = r.user();
			JSONObject d = store.add("deliveries", o("client_id", u.optString("id"), "district", r.need("start_district"), "start_address",
					r.get("start_district"), "end_address", r.need("end_district"), "price", r.need("price"), "pay", r.get("price"),
					"delivery_time", r.need("delivery_time"), "deadline", r.get("deadline"), "typename", r.get("typename"), "name",
					r.need("name"), "value", r.get("value"), "weight", r.get("weight"), "num", r.get("num"), "status", "0"));
			return new JSONArray().put(delivery(set(d, "delivery_account_id", d.optString("id"))));
		}
		case "delivery_info":
			set(mine("deliveries", r.need("delivery_account_id"), r.user()), "sendname", r.need("sendname"), "sendphone",
					r.need("sendphone"), "consignee", r.need("consignee"), "consignee_phone", r.need("consignee_phone"), "content",
					r.get("content"), "delivery_paytype", r.get("delivery_paytype"));
			return null;
		case "delivery_application": {
			u = r.user();
			JSONObject a = store.add("applications", o("client_id", u.optString("id"), "district", r.need("district"), "name",
					r.need("name"), "idcard", r.need("idcard"), "telphone", r.need("telphone"), "time", r.get("time"), "workdistrict",
					r.get("workdistrict")));
			set(u, "p2p_checkflag", "1");
			return new JSONArray().put(set(copy(a), "application_id", a.optString("id")));
		}
		case "delivery_list":
			u = "".equals(r.get("keytype")) ? null : r.user();
			for (JSONObject d : store.table("deliveries")) {
				// 5, and the sender's 1 (配送中): taken or on its way
				boolean status = "5".equals(r.get("status")) || "1".equals(r.get("status")) && "1".equals(r.get("keytype"))
						? is(d, "status", "1", "2") : r.get("status").isEmpty() || is(d, "status", r.get("status"));
				boolean who = u == null || is(d, "1".equals(r.get("keytype")) ? "client_id" : "delivery_id", u.optString("id"));
				if (status && who && inDistrict(d, r.get("district")) && (!r.has("typename") || is(d, "typename", r.get("typename"))))
					rows.add(0, delivery(d));
			}
			return page(rows, r);
		case "delivery_get": {
			// the id of a delivery, or of the order paying its fee
			JSONObject order = store.find("orders", r.need("id"));
			return new JSONArray().put(delivery(row("deliveries", order != null && order.has("delivery_id") ? order.optString("delivery_id") : r.get("id"))));
		}
		case "rush":
		case "distribute":
		case "delivery_confirm":
		case "delivery_cancel":
		case "complaints":
			deliveryOperate(name, row("deliveries", r.need("id")), r.user(), r);
			return null;
		default:
			throw new Fail(1, "未知接口" + name);
		}
	}

	static Req set(Req r, String k, String v) {
		r.p.put(k, v);
		return r;
	}

	JSONObject goodsList(Req r) {
		String keytype = r.get("keytype");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("3".equals(keytype))
			rows = lovedRows("goods", "2", r);
		else
			for (JSONObject g : store.table("goods")) {
				if ("4".equals(keytype) && !is(g, "recommend", "1") || "5".equals(keytype) && !is(g, "shop_id", r.get("keyid"))
						|| "6".equals(keytype) && !is(g, "shangmen", "1"))
					continue;
				if ("8".equals(keytype) && (is(g, "id", r.get("keyid")) || !is(g, "type_id", row("goods", r.get("keyid")).optString("type_id"))))
					continue;
				if ("1".equals(keytype) && (r.has("tpltype") && !is(g, "tpltype", r.get("tpltype")) || r.has("tplid") && !is(g, "tplid", r.get("tplid"))))
					continue;
				rows.add(goods(g));
			}
		return page(filter(rows, r), r);
	}

	/** Sets the item's reply count and good (4 or 5 star) reply count. */
	JSONObject replyCounts(JSONObject item, String keytype) {
		List<JSONObject> all = replies(keytype, item.optString("id"));
		int good = 0;
		for (JSONObject rp : all)
			if (num(rp, "score") >= 4)
				good++;
		return set(item, "replycount", String.valueOf(all.size()), "goodcount", String.valueOf(good));
	}

		List<JSONObject> replies(String keytype, String keyid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rp : store.where("replies", "keyid", keyid))
			if (is(rp, "keytype", keytype))
				rows.add(0, withClient(copy(rp), "client_id"));
		return rows;
	}

	/** A reply on an item (keytype 1) or the evaluation of a goods line keyid of a finished order (keytype 2, on its shop). */
	JSONObject replyAdd(Req r) {
		JSONObject u = r.user();
		String keytype = r.need("keytype"), keyid = r.need("keyid");
		if ("2".equals(keytype)) {
			JSONObject m = row("order_maps", keyid), o = mine("orders", m.optString("order_id"), u);
			if (!is(o, "tradetype", "3"))
				throw new Fail(1, "订单完成后才能评价");
			set(m, "replyflag", "1", "replytype", r.get("replytype"));
			keyid = o.optString("shop_id");
		}
		return store.add("replies", o("client_id", u.optString("id"), "keytype", keytype, "keyid", keyid, "replytype",
				r.get("replytype"), "score", r.get("score"), "content", r.need("content")));
	}

	/** Stores the file and hands back its URL (item1) and the big image URL or the duration (item2). */
	JSONObject upload(Req r) {
		JSONObject u = r.user();
		File file = r.f.isEmpty() ? null : r.f.values().iterator().next();
		if (file == null)
			throw new Fail(2, "缺少参数temp_file");
		String url = r.base + "uploads/" + file.getName(), keytype = r.need("keytype"), keyid = r.get("keyid");
		store.add("files", o("client_id", u.optString("id"), "keytype", keytype, "keyid", keyid, "orderby", r.get("orderby"), "url", url,
				"duration", r.get("duration"), "content", r.get("content")));
		JSONObject target = "2".equals(keytype) ? store.find("replies", keyid) : "12".equals(keytype) ? store.find("goods", keyid)
				: "13".equals(keytype) ? store.find("applications", keyid) : "14".equals(keytype) ? store.find("deliveries", keyid)
				: "1".equals(keytype) ? u : null;
		if (target != null && "2".equals(keytype))
			set(target, "imgurl" + r.get("orderby"), url, "imgurl" + r.get("orderby") + "big", url);
		else if (target != null && (!target.has("imgurl") || "0".equals(r.get("orderby"))))
			set(target, "1".equals(keytype) ? "avatar" : "imgurl", url);
		return o("item1", url, "item2", "7".equals(keytype) ? url : r.get("duration"));
	}

	/** The user's cart, one entry per shop holding its items. */
	List<JSONObject> cart(JSONObject u) {
		Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : store.where("carts", "client_id", u.optString("id"))) {
			JSONObject g = goods(row("goods", c.optString("goods_id")));
			JSONObject s = shops.get(g.optString("shop_id"));
			if (s == null) {
				JSONObject shop = row("shops", g.optString("shop_id"));
				shops.put(g.optString("shop_id"), s = o("shop_id", shop.optString("id"), "shop_name", shop.optString("name"), "merchant_address",
						shop.optString("address"), "sendfee", shop.optString("sendfee"), "sendfee_free", shop.optString("sendfee_free"),
						"cartItems", new JSONArray()));
			}
			JSONObject m = store.find("marques", c.optString("marque_id"));
			s.optJSONArray("cartItems").put(o("id", c.optString("id"), "client_id", u.optString("id"), "goods_id", g.optString("id"), "name",
					g.optString("name") + (m == null ? "" : " " + m.optString("name")), "price", m == null ? g.optString("price") : m.optString("price"),
					"buycount", c.optString("buycount"), "content", g.optString("content"), "imgurl", g.optString("imgurl"), "payflag", "0",
					"regdate", c.optString("regdate"), "remaincount", g.optString("remaincount")));
		}
		return new ArrayList<JSONObject>(shops.values());
	}

	/** keytype 1: every coupon of the type (gainflag marks those taken); 2: the user's; 3: the user's usable ones of shop type_id. */
	List<JSONObject> coupons(Req r) {
		JSONObject u = "1".equals(r.get("keytype")) ? r.userOrNull() : r.user();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("coupons")) {
			JSONObject h = null;
			if (u != null)
				for (JSONObject x : store.where("coupon_histories", "client_id", u.optString("id")))
					if (is(x, "coupon_id", c.optString("id")))
						h = x;
			boolean valid = c.optString("enddate").compareTo(Store.now()) >= 0;
			if ("1".equals(r.get("keytype")) ? r.has("type_id") && !is(c, "type_id", r.get("type_id"))
					: h == null || "3".equals(r.get("keytype")) && (!is(c, "shop_id", r.get("type_id")) || !is(h, "useflag", "0") || !valid))
				continue;
			JSONObject shop = store.find("shops", c.optString("shop_id"));
			rows.add(set(copy(c), "history_id", h == null ? "0" : h.optString("id"), "gainflag", h == null ? "0" : "1", "useflag",
					h == null ? "0" : h.optString("useflag"), "validflag", valid ? "0" : "1", "shop_name", shop.optString("name"),
					"shop_tpltype", shop.optString("tpltype"), "shop_tplid", shop.optString("tplid")));
		}
		return rows;
	}

	/**
	 * keytype 1 (goods ids) or 2 (cart row ids): keyid is a JSON array of one entry per shop; 6: a transfer
	 * [{total_fee, to_client_id, content}]; 7: the fee of a delivery [{delivery_account_id, feeaccount_pay}].
	 * Answers the orders made: pubid (their ids joined by commas) and totalmoney.
	 */
	JSONObject orderAdd(Req r) throws JSONException {
		JSONObject u = r.user();
		String keytype = r.need("keytype");
		JSONArray entries = new JSONArray(r.need("keyid"));
		JSONObject address = r.has("address_id") ? mine("addresses", r.get("address_id"), u) : new JSONObject();
		double score = r.has("score") ? Double.parseDouble(r.get("score")) : 0, total = 0;
		if (score * 100 > num(u, "score"))
			throw new Fail(1, "积分不足");
		String pubid = "";
		JSONArray cartItems = new JSONArray();
		JSONObject shop = new JSONObject();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			JSONObject o = o("client_id", u.optString("id"), "keytype", keytype, "paytype", r.get("paytype"), "tradetype", "0", "trade_no",
					"T" + System.currentTimeMillis() + i, "consignee", e.optString("linkman", e.optString("linkname", address.optString("name"))),
					"phone", e.optString("telphone", address.optString("tel")), "address", address.optString("position") + address.optString("address"), "content",
					e.optString("content"), "servicetype", e.optString("service_type", e.optString("servicetype")), "servicecontent",
					e.optString("servicecontent"));
			double money = 0;
			List<JSONObject> maps = new ArrayList<JSONObject>();
			if ("6".equals(keytype)) {
				row("users", e.getString("to_client_id"));
				money = Double.parseDouble(e.getString("total_fee"));
				set(o, "to_client_id", e.getString("to_client_id"));
			} else if ("7".equals(keytype)) {
				JSONObject d = mine("deliveries", e.getString("delivery_account_id"), u);
				money = num(d, "pay");
				set(o, "delivery_id", d.optString("id"));
			} else {
				shop = row("shops", e.getString("shop_id"));
				String[] ids = e.getString("keyids").split(","), counts = e.getString("buycount").split(",");
				for (int j = 0; j < ids.length; j++) {
					JSONObject c = "2".equals(keytype) ? mine("carts", ids[j], u) : null;
					JSONObject g = row("goods", c == null ? ids[j] : c.optString("goods_id"));
					int count = Integer.parseInt(c == null ? counts[j] : c.optString("buycount"));
					if (count <= 0 || count > num(g, "remaincount"))
						throw new Fail(1, g.optString("name") + "库存不足");
					// a cart row's spec gives its name and its price
					JSONObject m = c == null ? null : store.find("marques", c.optString("marque_id")), priced = m == null ? g : m;
					money += num(priced, "price") * count;
					maps.add(o("goods_id", g.optString("id"), "name", g.optString("name"), "price", priced.optString("price"), "buycount",
							String.valueOf(count), "imgurl", g.optString("imgurl"), "marque", m == null ? "" : m.optString("name"),
							"replyflag", "0", "returntype", "0", "cart_id", c == null ? "" : c.optString("id")));
				}
				if (num(shop, "sendfee_free") <= 0 || money < num(shop, "sendfee_free"))
					money += num(shop, "sendfee");
				for (JSONObject h : store.where("coupon_histories", "client_id", u.optString("id")))
					if (is(h, "id", e.optString("coupon_id")) || is(h, "coupon_id", e.optString("coupon_id"))) {
						JSONObject c = row("coupons", h.optString("coupon_id"));
						if (!is(h, "useflag", "0") || !is(c, "shop_id", shop.optString("id")) || money < num(c, "minmoney"))
							throw new Fail(1, "该优惠券不能使用");
						set(h, "useflag", "1");
						money -= num(c, "money");
					}
				set(o, "shop_id", shop.optString("id"), "shop_name", shop.optString("name"), "shop_address", shop.optString("address"),
						"tpltype", shop.optString("tpltype"), "entityflag", "1");
			}
			if (i == 0) {
				money = Math.max(0, money - score);
				set(u, "score", String.valueOf((int) (num(u, "score") - score * 100)));
			}
			if ("4".equals(r.get("paytype")) && maps.size() > 0)
				set(o, "tradetype", "1");
			store.add("orders", set(o, "totalmoney", money(money)));
			for (JSONObject m : maps) {
				store.add("order_maps", set(m, "order_id", o.optString("id")));
				JSONObject g = row("goods", m.optString("goods_id"));
				set(g, "remaincount", String.valueOf((int) num(g, "remaincount") - m.optInt("buycount")), "paycount",
						String.valueOf((int) num(g, "paycount") + m.optInt("buycount")));
				if (store.find("carts", m.optString("cart_id")) != null)
					store.remove("carts", store.find("carts", m.optString("cart_id")));
				cartItems.put(m);
			}
			pubid += (pubid.isEmpty() ? "" : ",") + o.optString("id");
			total += money;
		}
		return o("pubid", pubid, "totalmoney", money(total), "merchant_name", shop.optString("name"), "sendfee", shop.optString("sendfee"),
				"sendfee_free", shop.optString("sendfee_free"), "cartItems", cartItems);
	}

	JSONObject order(JSONObject o) {
		JSONObject c = copy(o);
		List<JSONObject> maps = new ArrayList<JSONObject>();
		for (JSONObject m : store.where("order_maps", "order_id", o.optString("id")))
			maps.add(map(m));
		return set(c, "mapItems", array(maps));
	}

	/** One goods line of an order, carrying its order's fields too. */
	JSONObject map(JSONObject m) {
		JSONObject c = copy(store.find("orders", m.optString("order_id")));
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			String k = it.next();
			set(c, k, m.opt(k));
		}
		return c;
	}

	/** The unpaid orders or property bills of the user named by the ids joined with commas. */
	List<JSONObject> payable(JSONObject u, String ids) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject o = store.find("orders", id) != null ? mine("orders", id, u) : mine("property_bills", id, u);
			if (!is(o, "tradetype", "0"))
				throw new Fail(1, "该订单已支付或已取消");
			rows.add(o);
		}
		return rows;
	}

	/** Pays by the account balance: a transfer moves the money to its receiver, a delivery fee waits for the courier. */
	void pay(Req r) {
		JSONObject u = r.user();
		password(u, r.need("paypassword"), "paypassword");
		List<JSONObject> rows = payable(u, r.need("keyid"));
		double total = 0;
		for (JSONObject o : rows)
			total += num(o, "totalmoney");
		if (total > num(u, "feeaccount"))
			throw new Fail(107, "账户余额不足");
		set(u, "feeaccount", money(num(u, "feeaccount") - total));
		settle(rows, "3");
	}

	/** Marks the orders or bills paid by paytype (1 Alipay, 3 balance). */
	void settle(List<JSONObject> rows, String paytype) {
		for (JSONObject o : rows) {
			set(o, "tradetype", is(o, "keytype", "6", "7") ? "3" : "1", "paytype", paytype);
			JSONObject to = store.find("users", o.optString("to_client_id"));
			if (to != null)
				set(to, "feeaccount", money(num(to, "feeaccount") + num(o, "totalmoney")));
			if (store.find("deliveries", o.optString("delivery_id")) != null)
				set(store.find("deliveries", o.optString("delivery_id")), "paid", "1");
		}
	}

	static boolean between(JSONObject m, String me, String peer) {
		return is(m, "client_id", me) && (peer == null || is(m, "to_id", peer)) || is(m, "to_id", me) && (peer == null || is(m, "client_id", peer));
	}

	/** The user's chats, the newest message of each peer first, with the count of unread ones. */
	List<JSONObject> conversations(JSONObject u) {
		Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		String me = u.optString("id");
		for (JSONObject m : store.table("msgs"))
			if (between(m, me, null)) {
				String peer = is(m, "client_id", me) ? m.optString("to_id") : m.optString("client_id");
				last.remove(peer);
				last.put(peer, m);
				unread.put(peer, (unread.containsKey(peer) ? unread.get(peer) : 0) + (is(m, "to_id", me) && is(m, "looktype", "0") ? 1 : 0));
			}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, JSONObject> e : last.entrySet()) {
			JSONObject peer = store.find("users", e.getKey());
			rows.add(0, o("id", e.getValue().optString("id"), "to_id", e.getKey(), "keytype", "1", "keyid", e.getKey(), "content",
					e.getValue().optString("content"), "regdate", e.getValue().optString("regdate"), "nickname", peer.optString("nickname"),
					"image_url", peer.optString("avatar"), "looktype", unread.get(e.getKey()) > 0 ? "0" : "1", "count",
					String.valueOf(unread.get(e.getKey()))));
		}
		return rows;
	}

	JSONObject delivery(JSONObject d) {
		JSONObject c = withClient(set(copy(d), "delivery_account_id", d.optString("id")), "client_id");
		JSONObject courier = store.find("users", d.optString("delivery_id"));
		if (courier != null)
			set(c, "delivery_name", courier.optString("nickname"), "delivery_phone", courier.optString("username"), "delivery_avatar",
					courier.optString("avatar"));
		return c;
	}

	/** Status: 0 waiting for a courier, 1 taken, 2 on its way, 3 received, 4 cancelled. A courier has p2p_checkflag "2" (1: under review). */
	void deliveryOperate(String name, JSONObject d, JSONObject u, Req r) {
		boolean sender = is(d, "client_id", u.optString("id")), courier = is(d, "delivery_id", u.optString("id"));
		if ("rush".equals(name)) {
			if (!is(u, "p2p_checkflag", "2"))
				throw new Fail(1, "您还不是快递员，请先申请");
			if (sender || !is(d, "status", "0"))
				throw new Fail(1, "该订单已被抢");
			set(d, "status", "1", "delivery_id", u.optString("id"));
		} else if ("distribute".equals(name) && courier && is(d, "status", "1"))
			set(d, "status", "2");
		else if ("delivery_confirm".equals(name) && sender && is(d, "status", "1", "2")) {
			set(d, "status", "3");
			JSONObject c = store.find("users", d.optString("delivery_id"));
			if (is(d, "paid", "1") && c != null)
				set(c, "feeaccount", money(num(c, "feeaccount") + num(d, "pay")));
		} else if ("delivery_cancel".equals(name) && sender && is(d, "status", "0")) {
			set(d, "status", "4");
			if (is(d, "paid", "1"))
				set(u, "feeaccount", money(num(u, "feeaccount") + num(d, "pay")));
		} else if ("complaints".equals(name) && (sender || courier))
			store.add("complaints", o("client_id", u.optString("id"), "delivery_id", d.optString("id"), "content", r.need("content")));
		else
			throw new Fail(1, "该订单当前状态不能进行该操作");
	}
}
