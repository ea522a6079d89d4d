// Stand-in for the app's back-end server: every job posted to /apis/app/, the pictures, the apphtml pages and the
// update package (stubs/www). Data in memory, seeded from stubs/server/data.json; answers computed from it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final String BASE = "http://www.shop.example/";
	static final String OUT_OF_AREA = "该地址不在配送范围之内";
	static final int PAGE = 10;
	static JSONObject db;
	static Path www;
	static int seq = 1000;
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	/** Jobs whose password came over plain HTTP or in the URL. */
	public static final List<String> passwordsInClear = Collections.synchronizedList(new ArrayList<>());
	static final Random rnd = new Random();

	public static void main(String[] args) {
		start();
		System.out.println("stub server: http://www.shop.example/ (port 80) and https://www.shop.example/ (port 443), data from " + www);
	}

	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) return;
		try {
			www = Paths.get(System.getProperty("stub.www", "stubs/www")).toAbsolutePath().normalize();
			Path data = Paths.get(System.getProperty("stub.data", www.resolveSibling("server/data.json").toString()));
			db = new JSONObject(new String(Files.readAllBytes(data), UTF_8));
			seed(db);
			InetAddress addr = InetAddress.getByName("www.shop.example");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			for (HttpServer s : new HttpServer[] { HttpServer.create(new InetSocketAddress(addr, 80), 50), https }) {
				s.createContext("/", StubServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
				s.start();
			}
			System.setProperty("stubserver.started", "1");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	static SSLContext ssl() throws Exception {
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** Seed times written "-Nd" become N days ago; derived values are computed. */
	static void seed(JSONObject d) throws Exception {
		for (String table : new String[] { "coupons", "addresses", "orders", "reviews", "recharges", "spends", "scores" })
			for (JSONObject o : rows(table)) ago(o);
		for (JSONObject o : rows("orders")) for (JSONObject g : list(o.getJSONArray("genzong"))) ago(g);
		for (JSONObject a : rows("addresses")) a.put("sendtime", sendtime(a.optString("lat"), a.optString("lon")));
		for (JSONObject f : rows("foods")) {
			JSONObject parent = find("foods", "id", f.optString("parent"));
			if (parent != null) for (String k : names(parent)) if (!f.has(k) && !k.equals("specs") && !k.equals("hot")) f.put(k, parent.get(k));
		}
	}

	static void ago(JSONObject o) throws Exception {
		for (String k : names(o)) {
			Matcher m = Pattern.compile("-(\\d+)d").matcher(o.optString(k));
			if (m.matches()) o.put(k, time(System.currentTimeMillis() - Long.parseLong(m.group(1)) * 86400000L));
		}
	}

	// ---- HTTP

	static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/apis/app")) {
				Map<String, String> p = new HashMap<>();
				byte[][] file = new byte[1][];
				form(p, ex.getRequestURI().getRawQuery());
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/")) multipart(p, file, body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
				else form(p, new String(body, ISO_8859_1));
				if ((p.containsKey("loginpwd") || p.containsKey("newpassword")) && (!(ex instanceof HttpsExchange)
						|| String.valueOf(ex.getRequestURI().getRawQuery()).matches(".*(loginpwd|newpassword)=.*"))) passwordsInClear.add(p.get("job"));
				JSONObject r;
				synchronized (StubServer.class) {
					r = api(p, file[0]);
				}
				reply(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
			} else {
				file(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	static void file(HttpExchange ex, String path) throws IOException {
		String name = path.substring(1);
		byte[] b = uploads.get(name);
		Path f = www.resolve(name).normalize();
		if (b == null && f.startsWith(www) && Files.isRegularFile(f)) b = Files.readAllBytes(f);
		if (b == null) {
			reply(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		String range = String.valueOf(ex.getRequestHeaders().getFirst("Range"));
		int from = range.matches("bytes=\\d+-") ? (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), b.length) : 0;
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		if (name.endsWith(".apk")) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getFileName() + "\"");
		if (uploads.containsKey(name)) { // users' pictures are streamed, without a length
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(b);
			return;
		}
		reply(ex, from > 0 ? 206 : 200, type, Arrays.copyOfRange(b, from, b.length));
	}

	static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	static void multipart(Map<String, String> p, byte[][] file, byte[] body, String boundary) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher m = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				if (file[0] == null) file[0] = val.getBytes(ISO_8859_1);
			} else if (m.find()) {
				p.put(m.group(1), new String(val.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}

	// ---- the API: one method per group of jobs, each answering null for a job it does not know

	static JSONObject api(Map<String, String> p, byte[] file) throws Exception {
		String job = s(p, "job");
		try {
			JSONObject r = account(job, p, file);
			if (r == null) r = places(job, p);
			if (r == null) r = catalogue(job, p);
			if (r == null) r = orders(job, p);
			if (r == null) r = money(job, p);
			if (r == null) r = points(job, p);
			if (r == null) r = misc(job, p);
			return r != null ? r : err("未知接口:" + job);
		} catch (Fail f) {
			return f.reply;
		}
	}

	static JSONObject account(String job, Map<String, String> p, byte[] file) throws Exception {
		JSONObject u;
		switch (job) {
		case "login":
			return summary(user(p), "agentname");
		case "login_weixin":
			// The code is used as the openid itself. In WeChat sign-in, by contrast, the server
			// trades the code for an access token and openid through WeChat's OAuth endpoint.
			u = find("users", "openid", s(p, "code"));
			if (u == null) return ok().put("logined", "0").put("openid", s(p, "code"));
			return summary(u, "loginname").put("logined", "200").put("loginpwd", u.getString("pwd"));
		case "login_weixin_verifycode":
			return sendCode("wx", mobile(s(p, "mobile")));
		case "login_weixin_bund":
			checkCode("wx", s(p, "mobile"), s(p, "verifycode"));
			if (s(p, "openid").isEmpty()) throw new Fail("缺少微信身份");
			u = find("users", "mobile", s(p, "mobile"));
			if (u == null) u = newUser(s(p, "mobile"), md5(Long.toHexString(rnd.nextLong())), "微信用户");
			u.put("openid", s(p, "openid"));
			codes.remove("wx:" + s(p, "mobile"));
			return ok().put("loginname", u.getString("mobile")).put("loginpwd", u.getString("pwd"));
		case "registration_verifycode":
			if (find("users", "mobile", mobile(s(p, "mobile"))) != null) throw new Fail("该手机号已注册");
			return sendCode("reg", s(p, "mobile"));
		case "registration":
			if (find("users", "mobile", mobile(s(p, "loginname"))) != null) throw new Fail("该手机号已注册");
			if ("1".equals(s(p, "step"))) return ok();
			checkCode("reg", s(p, "loginname"), s(p, "verifycode"));
			if (!"3".equals(s(p, "step"))) return ok("验证码正确");
			if (s(p, "loginpwd").isEmpty() || s(p, "username").isEmpty()) throw new Fail("请填写密码和昵称");
			newUser(s(p, "loginname"), s(p, "loginpwd"), s(p, "username"));
			codes.remove("reg:" + s(p, "loginname"));
			return ok("注册成功");
		case "password_forget_verifycode":
			if (find("users", "mobile", s(p, "loginname")) == null) throw new Fail("该手机号未注册");
			return sendCode("pwd", s(p, "loginname"));
		case "password_forget":
			u = find("users", "mobile", s(p, "loginname"));
			if (u == null) throw new Fail("该手机号未注册");
			checkCode("pwd", s(p, "loginname"), s(p, "verifycode"));
			u.put("pwd", required(p, "newpassword"));
			codes.remove("pwd:" + s(p, "loginname"));
			return ok("密码修改成功");
		case "passwordchange":
			user(p).put("pwd", required(p, "newpassword"));
			return ok("修改密码成功");
		case "usernamechange":
			user(p).put("username", required(p, "username"));
			return ok("修改成功");
		case "change_mobile_verifycode":
			u = user(p);
			if (!u.getString("mobile").equals(s(p, "mobile_old"))) throw new Fail("原手机号不正确");
			if (find("users", "mobile", mobile(s(p, "mobile"))) != null) throw new Fail("该手机号已注册");
			return sendCode("mob", s(p, "mobile"));
		case "change_mobile":
			u = user(p);
			if (!u.getString("mobile").equals(s(p, "mobile_old"))) throw new Fail("原手机号不正确");
			checkCode("mob", s(p, "mobile_new"), s(p, "verifycode"));
			if (find("users", "mobile", s(p, "mobile_new")) != null) throw new Fail("该手机号已注册");
			u.put("mobile", s(p, "mobile_new"));
			codes.remove("mob:" + s(p, "mobile_new"));
			return ok("手机号修改成功");
		case "uploadheaderimage":
			u = user(p);
			if (file == null || file.length == 0) throw new Fail("没有收到图片");
			String name = "upload/head" + u.getString("id") + "_" + next() + ".jpg";
			uploads.put(name, file);
			u.put("headerimages", name);
			return ok("头像上传成功");
		}
		return null;
	}

	static JSONObject places(String job, Map<String, String> p) throws Exception {
		JSONObject u, a, k;
		switch (job) {
		case "hotcity":
			return ok(db.getJSONObject("hotcity"));
		case "get_kitchen_from_coordinate":
			k = kitchenAt(s(p, "lat"), s(p, "lon"));
			if (k == null) throw new Fail("当前位置附近暂无门店");
			return ok().put("kid", k.getString("id"));
		case "get_kitchen":
			JSONArray tree = new JSONArray();
			for (JSONObject kk : rows("kitchens"))
				child(child(child(tree, kk.getString("province")), kk.getString("city")), kk.getString("district"))
						.put(pick(kk, "name", "lat", "lon", "range", "open_area"));
			return ok(tree);
		case "common_contact":
			u = user(p);
			JSONArray out = new JSONArray();
			for (JSONObject c : rows("addresses")) if (c.getString("user").equals(u.getString("id")))
				out.put(pick(c, "id", "address", "addtime", "mobile", "username", "lon", "lat", "sendtime"));
			return out.length() == 0 ? ok("暂无记录").put("data", "") : ok(out);
		case "common_contact_add":
		case "common_contact_change":
			u = user(p);
			if (s(p, "username").isEmpty() || s(p, "address").isEmpty() || s(p, "mobile").isEmpty()) throw new Fail("请填写联系人、地址和电话");
			if (job.equals("common_contact_add")) {
				a = obj("id", next(), "user", u.getString("id"), "addtime", now());
				db.getJSONArray("addresses").put(a);
				if (address(u, u.getString("common")) == null) u.put("common", a.getString("id"));
			} else {
				a = address(u, s(p, "id"));
				if (a == null) throw new Fail("地址不存在");
			}
			for (String key : new String[] { "username", "address", "mobile", "lat", "lon" }) a.put(key, s(p, key));
			a.put("sex", "1".equals(s(p, "sex")) ? "1" : "0").put("sendtime", sendtime(s(p, "lat"), s(p, "lon")));
			return ok("地址保存成功");
		case "common_contact_del":
		case "common_contact_setdefault":
		case "common_contact_check":
			u = user(p);
			a = address(u, s(p, "id"));
			if (a == null) throw new Fail("地址不存在");
			if (job.equals("common_contact_check")) {
				k = kitchenAt(a.getString("lat"), a.getString("lon"));
				if (k == null) throw new Fail(OUT_OF_AREA);
				return ok().put("kid", k.getString("id"));
			}
			if (job.equals("common_contact_setdefault")) {
				u.put("common", a.getString("id"));
				return ok("设置成功");
			}
			remove("addresses", a);
			if (u.getString("common").equals(a.getString("id"))) u.put("common", "");
			return ok("删除成功");
		}
		return null;
	}

	static JSONObject catalogue(String job, Map<String, String> p) throws Exception {
		String kid = s(p, "kid");
		List<JSONObject> out = new ArrayList<>();
		JSONObject f;
		switch (job) {
		case "gettype":
			for (JSONObject t : rows("types")) if (t.getString("kid").equals(kid)) out.add(pick(t, "id", "name"));
			return ok(new JSONArray(out));
		case "getlist":
		case "getlist_search":
			for (JSONObject ff : rows("foods"))
				if (listed(ff, kid) && (job.equals("getlist") ? ff.getString("clsid").equals(s(p, "tid")) : ff.getString("name").contains(s(p, "name"))))
					out.add(product(ff));
			return ok(page(out, "id", s(p, "lastid")));
		case "getlist_hot":
			JSONArray groups = new JSONArray();
			for (JSONObject t : rows("types")) {
				if (!t.getString("kid").equals(kid)) continue;
				JSONArray items = new JSONArray();
				for (JSONObject ff : rows("foods")) if (listed(ff, kid) && "1".equals(ff.optString("hot")) && ff.getString("clsid").equals(t.getString("id"))) items.put(product(ff));
				if (items.length() > 0) groups.put(obj("type", t.getString("name"), "data", items));
			}
			return ok(groups);
		case "getcontent":
			f = find("foods", "id", s(p, "id"));
			if (f == null) throw new Fail("商品不存在");
			JSONObject d = product(f).put("praise", f.getString("praise"));
			return ok(d.put("images", d.getJSONArray("imagess")));
		case "get_spec_pro":
			Set<String> want = new HashSet<>(Arrays.asList(s(p, "params").split(",")));
			for (JSONObject ff : rows("foods"))
				if (ff.optString("parent").equals(s(p, "id")) && ff.getString("kid").equals(kid)
						&& want.equals(new HashSet<>(Arrays.asList(ff.getString("params").split(",")))))
					out.add(product(ff));
			if (out.isEmpty()) throw new Fail("该规格暂无商品");
			return ok(new JSONArray(out));
		case "advert":
			for (JSONObject a : rows("adverts")) out.add(urls(pick(a, "contents", "imagesurl", "title", "url"), "imagesurl", "url"));
			return ok(new JSONArray(out));
		case "advert_index_news":
			for (JSONObject a : rows("tiles")) out.add(urls(pick(a, "title", "title_1", "width", "height", "imagesurl", "url"), "imagesurl", "url"));
			return ok(new JSONArray(out));
		case "get_compound":
			BigDecimal cart = dec(s(p, "money"));
			for (JSONObject c : rows("compounds")) {
				if (cart.compareTo(dec(c.getString("min_amount"))) < 0) continue;
				JSONArray items = new JSONArray();
				for (JSONObject i : list(c.getJSONArray("data"))) items.put(pick(i, "id", "name", "defaultprice", "saleprice"));
				out.add(pick(c, "id", "name", "min_amount", "max_num").put("count", String.valueOf(items.length())).put("data", items));
			}
			return ok(new JSONArray(out));
		}
		return null;
	}

	static JSONObject orders(String job, Map<String, String> p) throws Exception {
		JSONObject u = null, o = null;
		if (Arrays.asList("food", "order_food", "order_food_content", "order_food_cancel", "order_food_del",
				"order_notpay_topay", "get_paytype_youhui", "order_food_noscore", "food_score").contains(job)) {
			u = user(p);
			if (!s(p, "ordername").isEmpty()) {
				o = find("orders", "ordername", s(p, "ordername"));
				if (o == null || !o.getString("user").equals(u.getString("id")) || "1".equals(o.getString("deleted"))) throw new Fail("订单不存在");
			}
		}
		List<JSONObject> out = new ArrayList<>();
		switch (job) {
		case "food":
			return placeOrder(u, p);
		case "order_food":
			for (JSONObject oo : mine("orders", u))
				if (!"1".equals(oo.getString("deleted")) && inSlot(oo.getString("time"), s(p, "timesolt")))
					out.add(pick(oo, "address", "alltotal", "mobile", "ordername", "paytime", "paytype", "state", "time", "username"));
			if (out.isEmpty()) return ok("暂无订单").put("count", "0").put("data", "");
			return ok(page(out, "ordername", s(p, "lastordername"))).put("count", String.valueOf(out.size()));
		case "order_food_content":
			if (o == null) throw new Fail("订单不存在");
			JSONObject r = ok();
			for (String k : new String[] { "ordername", "alltotal", "username", "mobile", "address", "time", "paytype", "paytime", "state", "remark", "arrivetime", "sendtime" })
				r.put(k, o.getString(k));
			JSONArray track = new JSONArray();
			for (int i = o.getJSONArray("genzong").length() - 1; i >= 0; i--) track.put(o.getJSONArray("genzong").get(i));
			JSONArray lines = new JSONArray();
			for (JSONObject l : list(o.getJSONArray("lines"))) lines.put(urls(pick(l, "id", "productid", "name", "num", "saleprice", "images"), "images"));
			return r.put("genzong", track).put("data", lines);
		case "order_food_cancel":
			if (o == null || !"9".equals(o.getString("state"))) throw new Fail("该订单不能取消");
			o.put("state", "4");
			track(o, "订单已取消");
			stock(o.getJSONArray("lines"), 1);
			JSONObject cp = find("coupons", "id", o.getString("coupon"));
			if (cp != null) cp.put("used", "0");
			return ok("订单已取消");
		case "order_food_del":
			if (o == null || !Arrays.asList("3", "4", "7", "8", "10").contains(o.getString("state"))) throw new Fail("该订单不能删除");
			o.put("deleted", "1");
			return ok("订单已删除");
		case "order_notpay_topay":
			if (o == null || !"9".equals(o.getString("state"))) throw new Fail("该订单不是待支付订单");
			return pay(u, o, s(p, "paytype"));
		case "get_paytype_youhui":
			for (JSONObject y : rows("paytype_youhui")) out.add(pick(y, "content", "isfirst", "money", "paytype"));
			return ok(new JSONArray(out));
		case "order_food_noscore":
			for (JSONObject oo : mine("orders", u))
				if ("3".equals(oo.getString("state")) && inSlot(oo.getString("time"), s(p, "timesolt")))
					for (JSONObject l : list(oo.getJSONArray("lines")))
						if ("0".equals(l.getString("scored")))
							out.add(urls(obj("id", l.getString("id"), "ordername", oo.getString("ordername"), "productid", l.getString("productid"), "productname", l.getString("name"),
									"saleprice", l.getString("saleprice"), "num", l.getString("num"), "images", l.getString("images")), "images"));
			return ok(page(out, "id", s(p, "lastid"))).put("count", String.valueOf(out.size()));
		case "food_score":
			if (o == null || !"3".equals(o.getString("state"))) throw new Fail("订单未完成，不能评价");
			int score = (int) dec(s(p, "score")).doubleValue();
			if (score < 1 || score > 5) throw new Fail("请选择评分");
			for (JSONObject l : list(o.getJSONArray("lines")))
				if (l.getString("productid").equals(s(p, "id")) && "0".equals(l.getString("scored"))) {
					l.put("scored", "1");
					db.getJSONArray("reviews").put(obj("id", next(), "user", u.getString("id"), "productid", s(p, "id"), "score", String.valueOf(score), "content", s(p, "content"), "time", now()));
					return ok("评价成功");
				}
			throw new Fail("该商品已评价");
		case "food_score_show":
			for (JSONObject v : rows("reviews"))
				if (v.getString("productid").equals(s(p, "id"))) out.add(pick(v, "id", "score", "content", "time").put("username", find("users", "id", v.getString("user")).getString("username")));
			Collections.reverse(out);
			String[] sc = score(s(p, "id"));
			return ok(new JSONArray(out)).put("score", sc[0]).put("scorenum", sc[1]);
		}
		return null;
	}

	static JSONObject placeOrder(JSONObject u, Map<String, String> p) throws Exception {
		JSONObject k = find("kitchens", "id", s(p, "kid"));
		if (k == null) throw new Fail("门店不存在");
		JSONObject a = address(u, s(p, "common_contact_id"));
		String lat = a != null ? a.getString("lat") : s(p, "lat"), lon = a != null ? a.getString("lon") : s(p, "lon");
		if (kitchenAt(lat, lon) != k) throw new Fail(OUT_OF_AREA);
		String paytype = s(p, "paytype");
		if (!Arrays.asList("Balance", "After", "Alipay", "Weixin").contains(paytype)) throw new Fail("不支持的支付方式");
		if (!s(p, "arrivetime").isEmpty() && !s(p, "arrivetime").matches("\\d{1,2}:\\d{2}")) throw new Fail("送达时间不正确");
		List<String> closed = new ArrayList<>(), nostock = new ArrayList<>();
		JSONArray lines = new JSONArray();
		BigDecimal goods = BigDecimal.ZERO, extra = BigDecimal.ZERO;
		Map<JSONObject, Integer> perCompound = new HashMap<>();
		for (int i = 0; p.containsKey("data[" + i + "][id]"); i++) {
			String id = s(p, "data[" + i + "][id]");
			int num = (int) dec(s(p, "data[" + i + "][num]")).doubleValue();
			if (num < 1) throw new Fail("商品数量不正确");
			JSONObject item = null, comp = null;
			if ("1".equals(s(p, "data[" + i + "][is_compound]"))) {
				for (JSONObject c : rows("compounds")) for (JSONObject ci : list(c.getJSONArray("data"))) if (ci.getString("id").equals(id)) { item = ci; comp = c; }
				if (comp == null) { closed.add(id); continue; }
				perCompound.merge(comp, num, Integer::sum);
				extra = extra.add(dec(item.getString("saleprice")).multiply(BigDecimal.valueOf(num)));
			} else {
				item = find("foods", "id", id);
				if (item == null || !"1".equals(item.getString("onsale")) || !item.getString("kid").equals(k.getString("id")) || item.has("specs")) { closed.add(id); continue; }
				if (Integer.parseInt(item.getString("stock")) < num) nostock.add(id);
				goods = goods.add(dec(item.getString("saleprice")).multiply(BigDecimal.valueOf(num)));
			}
			lines.put(obj("id", next(), "productid", id, "name", item.getString("name"), "num", String.valueOf(num), "saleprice", item.getString("saleprice"),
					"images", item.optString("images"), "scored", "0", "compound", comp == null ? "0" : "1"));
		}
		if (!closed.isEmpty()) throw new Fail("部分商品已下架", "productidclose", String.join(",", closed));
		if (!nostock.isEmpty()) throw new Fail("部分商品库存不足", "productidnostock", String.join(",", nostock));
		if (lines.length() == 0) throw new Fail("购物车是空的");
		for (Map.Entry<JSONObject, Integer> e : perCompound.entrySet()) {
			int max = Integer.parseInt(e.getKey().getString("max_num"));
			if (goods.compareTo(dec(e.getKey().getString("min_amount"))) < 0 || max > 0 && e.getValue() > max) throw new Fail("不满足优惠条件:" + e.getKey().getString("name"));
		}
		BigDecimal total = goods.add(extra), off = BigDecimal.ZERO;
		JSONObject coupon = null;
		if (!s(p, "couponnum").isEmpty() && !Arrays.asList("0", "false").contains(s(p, "iscoupon"))) {
			coupon = find("coupons", "id", s(p, "couponnum"));
			if (coupon == null || !usable(coupon, u)) throw new Fail("优惠券不可用");
			if (total.compareTo(dec(coupon.getString("min_money"))) < 0) throw new Fail("未达到优惠券的使用金额");
			off = dec(coupon.getString("money"));
			coupon.put("used", "1");
		} else {
			for (JSONObject y : rows("paytype_youhui")) if (y.getString("paytype").equals(paytype) && "0".equals(y.getString("isfirst"))) off = off.add(dec(y.getString("money")));
		}
		stock(lines, -1);
		String on = orderName("");
		JSONObject o = obj("ordername", on, "user", u.getString("id"), "kid", k.getString("id"), "username", s(p, "username"), "mobile", s(p, "mobile"),
				"address", s(p, "address"), "lat", lat, "lon", lon, "lines", lines, "alltotal", money(total.subtract(off).max(BigDecimal.ZERO)),
				"coupon", coupon == null ? "" : coupon.getString("id"), "paytype", paytype, "state", "9", "time", now(), "paytime", "", "arrivetime", s(p, "arrivetime"),
				"remark", s(p, "remark"), "sendtime", sendtime(lat, lon), "deleted", "0", "genzong", new JSONArray());
		db.getJSONArray("orders").put(o);
		track(o, "订单已提交");
		return pay(u, o, paytype);
	}

	/** Balance pays at once, After hands the order to the kitchen, Alipay and Weixin leave it unpaid. */
	static JSONObject pay(JSONObject u, JSONObject o, String paytype) throws Exception {
		String on = o.getString("ordername");
		BigDecimal total = dec(o.getString("alltotal"));
		JSONObject r = ok().put("ordername", on).put("ordername_show", on).put("alltotal", o.getString("alltotal"));
		switch (paytype) {
		case "Balance":
			BigDecimal balance = dec(u.getString("balance"));
			if (balance.compareTo(total) < 0) throw new Fail("余额不足", "ordername_show", on);
			u.put("balance", money(balance.subtract(total))).put("totalspending", money(dec(u.getString("totalspending")).add(total)));
			db.getJSONArray("spends").put(obj("id", next(), "user", u.getString("id"), "way", "余额支付", "money", money(total), "ordername", on, "time", now(), "else", ""));
			int earned = total.intValue();
			u.put("score", String.valueOf(Integer.parseInt(u.getString("score")) + earned));
			db.getJSONArray("scores").put(obj("id", next(), "user", u.getString("id"), "ordername", on, "score", String.valueOf(earned), "time", now(), "else", "消费送积分"));
			o.put("state", "0").put("paytype", "Balance").put("paytime", now());
			track(o, "订单已支付(余额支付)，等待配餐");
			return r.put("info", "支付成功");
		case "After":
			o.put("state", "0").put("paytype", "After");
			track(o, "货到付款，等待配餐");
			return r.put("info", "下单成功");
		case "Alipay":
			o.put("paytype", "Alipay");
			// The sign is an MD5 of the order name and total alone, with no merchant key. Alipay's
			// order strings are signed with the merchant's key, so Alipay could not verify this
			// one.
			return r.put("str", "partner=\"" + db.getJSONObject("alipay").getString("partner") + "\"&out_trade_no=\"" + on + "\"&subject=\"订单" + on
					+ "\"&total_fee=\"" + o.getString("alltotal") + "\"&sign=\"" + md5(on + o.getString("alltotal")) + "\"&sign_type=\"MD5\"");
		case "Weixin":
			o.put("paytype", "Weixin");
			return weixin(r, on);
		}
		throw new Fail("不支持的支付方式");
	}

	static JSONObject money(String job, Map<String, String> p) throws Exception {
		if (!Arrays.asList("recharge_order_add", "get_recharge_history", "get_records_history", "get_coupon").contains(job)) {
			return job.equals("get_weixin_appid") ? ok().put("appid", db.getJSONObject("weixin").getString("appid")) : null;
		}
		JSONObject u = user(p);
		List<JSONObject> out = new ArrayList<>();
		switch (job) {
		case "recharge_order_add":
			String type = s(p, "type"), m = s(p, "money");
			if (!type.equals("Alipay") && !type.equals("Weixin")) throw new Fail("不支持的支付方式");
			if (!m.matches("\\d+(\\.\\d{1,2})?") || dec(m).signum() <= 0) throw new Fail("充值金额不正确");
			String on = orderName("CZ");
			db.getJSONArray("recharges").put(obj("id", next(), "user", u.getString("id"), "ordername", on, "money", money(dec(m)), "else", "", "overtime", "", "paid", "0", "type", type));
			JSONObject r = ok().put("ordername", on);
			// As for orders, the sign hashes only the recharge name and the amount as typed, with
			// no merchant key, unlike an Alipay signature.
			if (type.equals("Alipay")) return r.put("str", "partner=\"" + db.getJSONObject("alipay").getString("partner") + "\"&out_trade_no=\"" + on
					+ "\"&subject=\"账户充值\"&total_fee=\"" + money(dec(m)) + "\"&sign=\"" + md5(on + m) + "\"&sign_type=\"MD5\"");
			return weixin(r, on);
		case "get_recharge_history":
			for (JSONObject c : mine("recharges", u)) if ("1".equals(c.getString("paid"))) out.add(pick(c, "id", "money", "ordername", "else", "overtime"));
			return ok(page(out, "id", s(p, "lastid")));
		case "get_records_history":
			for (JSONObject c : mine("spends", u)) out.add(pick(c, "id", "way", "money", "ordername", "time", "else"));
			return ok(page(out, "id", s(p, "lastid")));
		default:
			for (JSONObject c : rows("coupons")) if (usable(c, u)) out.add(pick(c, "id", "title", "money", "time_add", "time_start", "time_end", "min_money"));
			return ok(new JSONArray(out));
		}
	}

	static JSONObject points(String job, Map<String, String> p) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONObject x = find("exchange", "id", s(p, "tid"));
		switch (job) {
		case "exchange_gethotlist":
		case "exchange_getlist":
			for (JSONObject e : rows("exchange"))
				if (job.equals("exchange_getlist") ? e.getString("type").equals(s(p, "type")) : "1".equals(e.getString("hot")))
					out.add(urls(pick(e, "id", "images", "title", "score", "type", "description").put("imagesa", e.getString("images")), "images", "imagesa"));
			if (job.equals("exchange_getlist")) return ok(new JSONArray(out)).put("count", String.valueOf(out.size()));
			return out.isEmpty() ? ok().put("data", "") : ok(new JSONArray(out));
		case "exchange_gameareaserver":
			if (x == null) throw new Fail("兑换商品不存在");
			if (x.optJSONArray("areas") == null || x.getJSONArray("areas").length() == 0) throw new Fail("该游戏无分区");
			return ok(x.getJSONArray("areas"));
		case "exchange":
			JSONObject u = user(p);
			if (x == null) throw new Fail("兑换商品不存在");
			String to;
			switch (x.getString("type")) {
			case "mobile":
				to = "话费充值到 " + mobile(s(p, "moblie"));
				break;
			case "game":
				if (s(p, "game_userid").isEmpty()) throw new Fail("请填写游戏账号");
				boolean zoned = x.optJSONArray("areas") != null && x.getJSONArray("areas").length() > 0;
				if (zoned && (s(p, "game_area").isEmpty() || s(p, "game_server").isEmpty())) throw new Fail("请选择游戏分区和服务器");
				to = "游戏账号 " + s(p, "game_userid") + " " + s(p, "game_area") + " " + s(p, "game_server");
				break;
			case "coupon":
				to = "优惠券已放入账户";
				break;
			default:
				throw new Fail("该商品暂不支持兑换");
			}
			int cost = Integer.parseInt(x.getString("score")), have = Integer.parseInt(u.getString("score"));
			if (have < cost) throw new Fail("积分不足");
			if (x.getString("type").equals("coupon")) {
				JSONObject c = x.getJSONObject("coupon");
				db.getJSONArray("coupons").put(obj("id", next(), "user", u.getString("id"), "title", x.getString("title"), "money", c.getString("money"), "min_money", c.getString("min_money"),
						"time_add", now(), "time_start", now(), "time_end", time(System.currentTimeMillis() + Long.parseLong(c.getString("days")) * 86400000L), "used", "0"));
			}
			u.put("score", String.valueOf(have - cost));
			String on = orderName("DH");
			db.getJSONArray("scores").put(obj("id", next(), "user", u.getString("id"), "ordername", on, "score", String.valueOf(-cost), "time", now(), "else", "兑换" + x.getString("title")));
			System.out.println("exchange " + on + ": " + x.getString("title") + " -> " + to);
			return ok("兑换成功");
		case "score_history":
		case "score_use_history":
			for (JSONObject c : mine("scores", user(p)))
				if (c.getString("score").startsWith("-") == job.equals("score_use_history")) out.add(pick(c, "id", "ordername", "score", "time", "else"));
			int from = Math.max(0, (int) dec(s(p, "page")).doubleValue() - 1) * PAGE;
			return ok(new JSONArray(out.subList(Math.min(from, out.size()), Math.min(from + PAGE, out.size()))));
		}
		return null;
	}

	static JSONObject misc(String job, Map<String, String> p) throws Exception {
		switch (job) {
		case "welcome":
			JSONObject w = new JSONObject(db.getJSONObject("welcome").toString());
			return ok().put("service", w.get("service")).put("bgcolor", w.get("bgcolor")).put("login", w.get("login")).put("pay", w.get("pay"))
					.put("url", url(w.getString("url"))).put("isdetail", w.get("isdetail")).put("ispj", w.get("ispj")).put("score_shop", w.get("score_shop"));
		case "version_check":
			return ok().put("version", db.getJSONObject("version").getString("version")).put("downloadurl", url(db.getJSONObject("version").getString("downloadurl")));
		case "get_share":
			return urls(pick(db.getJSONObject("share"), "share_title", "share_content", "share_images", "share_url"), "share_images", "share_url")
					.put("code", "200").put("info", "成功");
		case "get_server_time":
			return ok().put("time", now());
		case "feedback":
			JSONObject u = user(p);
			db.getJSONArray("feedback").put(obj("user", u.getString("id"), "contact", s(p, "contact"), "content", required(p, "content"), "time", now()));
			System.out.println("feedback from " + u.getString("mobile") + ": " + s(p, "content"));
			return ok("感谢您的反馈");
		case "debug":
			db.getJSONArray("crashes").put(obj("content", s(p, "content"), "time", now()));
			System.out.println("crash report: " + s(p, "content").split("\n")[0]);
			return ok();
		}
		return null;
	}

	// ---- helpers

	static class Fail extends RuntimeException {
		final JSONObject reply;

		Fail(String info, String... kv) {
			super(info);
			try {
				reply = err(info);
				for (int i = 0; i < kv.length; i += 2) reply.put(kv[i], kv[i + 1]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static JSONObject ok() throws Exception { return obj("code", "200", "info", "成功"); }

	static JSONObject ok(String info) throws Exception { return ok().put("info", info); }

	static JSONObject ok(Object data) throws Exception { return ok().put("data", data); }

	static JSONObject err(String info) throws Exception { return obj("code", "400", "info", info); }

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, from.optString(k));
		return o;
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static String required(Map<String, String> p, String k) {
		if (s(p, k).isEmpty()) throw new Fail("请填写完整信息");
		return s(p, k);
	}

	static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<>();
		o.keys().forEachRemaining(l::add);
		return l;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static List<JSONObject> rows(String table) { return list(db.optJSONArray(table)); }

	/** The user's rows of a table, newest first. */
	static List<JSONObject> mine(String table, JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : rows(table)) if (o.optString("user").equals(u.optString("id"))) l.add(0, o);
		return l;
	}

	static JSONObject find(String table, String k, String v) {
		for (JSONObject o : rows(table)) if (!v.isEmpty() && o.optString(k).equals(v)) return o;
		return null;
	}

	static void remove(String table, JSONObject o) {
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) a.remove(i);
	}

	static JSONArray page(List<JSONObject> l, String key, String last) {
		int from = 0;
		for (int i = 0; i < l.size() && !last.isEmpty(); i++) if (l.get(i).optString(key).equals(last)) from = i + 1;
		return new JSONArray(l.subList(from, Math.min(from + PAGE, l.size())));
	}

	/** The content array of the node called name in a, added when missing. */
	static JSONArray child(JSONArray a, String name) throws Exception {
		for (JSONObject o : list(a)) if (o.getString("name").equals(name)) return o.getJSONArray("content");
		a.put(obj("name", name, "content", new JSONArray()));
		return a.getJSONObject(a.length() - 1).getJSONArray("content");
	}

	static String next() { return String.valueOf(++seq); }

	static String orderName(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next(); }

	static String now() { return time(Long.getLong("stub.clock", System.currentTimeMillis())); }

	static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

	static long age(String time) {
		try {
			return System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean inSlot(String time, String slot) {
		long days = age(time) / 86400000L;
		return slot.equals("month") ? days <= 30 : slot.equals("halfyear") ? days <= 183 : !slot.equals("halfyearago") || days > 183;
	}

	static BigDecimal dec(String v) {
		try {
			return new BigDecimal(v.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static String url(String path) { return path.isEmpty() || path.startsWith("http") ? path : BASE + path; }

	static JSONObject urls(JSONObject o, String... keys) throws Exception {
		for (String k : keys) o.put(k, url(o.getString(k)));
		return o;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static JSONObject user(Map<String, String> p) {
		JSONObject u = find("users", "mobile", s(p, "loginname"));
		if (s(p, "loginname").isEmpty()) throw new Fail("请先登录");
		if (u == null || !u.optString("pwd").equalsIgnoreCase(s(p, "loginpwd"))) throw new Fail("用户名或密码错误");
		return u;
	}

	static JSONObject newUser(String mobile, String pwd, String name) throws Exception {
		JSONObject u = obj("id", next(), "mobile", mobile, "pwd", pwd.toLowerCase(), "username", name, "level", "普通会员", "balance", "0.00", "totalspending", "0.00",
				"score", "0", "headerimages", "", "openid", "", "common", "");
		db.getJSONArray("users").put(u);
		return u;
	}

	static JSONObject summary(JSONObject u, String nameKey) throws Exception {
		int coupons = 0;
		for (JSONObject c : rows("coupons")) if (usable(c, u)) coupons++;
		JSONObject a = address(u, u.getString("common"));
		return ok().put(nameKey, u.getString("mobile")).put("username", u.getString("username")).put("level", u.getString("level")).put("balance", u.getString("balance"))
				.put("totalspending", u.getString("totalspending")).put("score", u.getString("score")).put("mobile", u.getString("mobile"))
				.put("coupon_num", String.valueOf(coupons)).put("common", a == null ? "" : pick(a, "id", "username", "address", "mobile", "lon", "lat", "sendtime"))
				.put("headerimages", url(u.getString("headerimages")));
	}

	static JSONObject address(JSONObject u, String id) {
		JSONObject a = find("addresses", "id", id);
		return a != null && a.optString("user").equals(u.optString("id")) ? a : null;
	}

	static boolean usable(JSONObject c, JSONObject u) {
		return c.optString("user").equals(u.optString("id")) && "0".equals(c.optString("used")) && age(c.optString("time_end")) < 0;
	}

	static String mobile(String m) {
		if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		return m;
	}

	static JSONObject sendCode(String purpose, String mobile) throws Exception {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(purpose + ":" + mobile(mobile), code);
		System.out.println("SMS to " + mobile + ": code " + code);
		return ok("验证码发送成功");
	}

	static void checkCode(String purpose, String mobile, String code) {
		if (code.isEmpty() || !code.equals(codes.get(purpose + ":" + mobile))) throw new Fail("验证码错误");
	}

	static boolean listed(JSONObject f, String kid) {
		return f.optString("kid").equals(kid) && "1".equals(f.optString("onsale")) && !f.has("parent");
	}

	/** A list item: every key the client reads; a product with specs shows the stock of its variants. */
	static JSONObject product(JSONObject f) throws Exception {
		JSONObject o = pick(f, "id", "name", "unit", "defaultprice", "saleprice", "content", "stock", "size", "clsid");
		JSONArray specs = f.optJSONArray("specs");
		if (specs != null) {
			int stock = 0;
			for (JSONObject v : rows("foods")) if (v.optString("parent").equals(f.getString("id"))) stock += Integer.parseInt(v.getString("stock"));
			o.put("stock", String.valueOf(stock));
		}
		JSONObject type = find("types", "id", f.getString("clsid"));
		String[] sc = score(f.getString("id"));
		return o.put("score", sc[0]).put("scorenum", sc[1]).put("is_spec", specs == null ? "0" : "1").put("specs", specs == null ? new JSONArray() : specs)
				.put("clsname", type == null ? "" : type.getString("name")).put("images", url(f.getString("images")))
				.put("imagess", new JSONArray().put(url(f.getString("images")))).put("showurl", BASE + "apphtml/food.html?id=" + f.getString("id"));
	}

	/** Average review score ("4.5") and number of reviews of a product. */
	static String[] score(String id) {
		int n = 0, sum = 0;
		for (JSONObject v : rows("reviews")) if (v.optString("productid").equals(id)) { n++; sum += Integer.parseInt(v.optString("score")); }
		return new String[] { n == 0 ? "0.0" : BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(n), 1, RoundingMode.HALF_UP).toPlainString(), String.valueOf(n) };
	}

	/** The kitchen whose delivery area ("lat,lon;lat,lon" corners) holds the point. */
	static JSONObject kitchenAt(String lat, String lon) {
		try {
			double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
			for (JSONObject k : rows("kitchens")) {
				String[] c = k.getString("range").split("[,;]");
				if (la >= Double.parseDouble(c[0]) && la <= Double.parseDouble(c[2]) && lo >= Double.parseDouble(c[1]) && lo <= Double.parseDouble(c[3])) return k;
			}
		} catch (Exception e) {
			// no position: no kitchen
		}
		return null;
	}

	/** Delivery minutes: the kitchen's time plus 3 minutes a kilometre; 60 outside every area. */
	static String sendtime(String lat, String lon) {
		JSONObject k = kitchenAt(lat, lon);
		if (k == null) return "60";
		double km = Math.hypot((Double.parseDouble(lat) - Double.parseDouble(k.optString("lat"))) * 111, (Double.parseDouble(lon) - Double.parseDouble(k.optString("lon"))) * 85);
		return String.valueOf(Integer.parseInt(k.optString("sendtime")) + Math.round(km * 3));
	}

	/** Puts the foods of an order's lines back (sign 1) or takes them from stock (sign -1). */
	static void stock(JSONArray lines, int sign) throws Exception {
		for (JSONObject l : list(lines)) {
			JSONObject f = "1".equals(l.optString("compound")) ? null : find("foods", "id", l.getString("productid"));
			if (f != null) f.put("stock", String.valueOf(Integer.parseInt(f.getString("stock")) + sign * Integer.parseInt(l.getString("num"))));
		}
	}

	static void track(JSONObject o, String title) throws Exception {
		o.getJSONArray("genzong").put(obj("title", title, "time", now()));
	}

	static JSONObject weixin(JSONObject r, String trade) throws Exception {
		JSONObject w = db.getJSONObject("weixin");
		// The prepay id is built here from the trade name. In WeChat Pay it comes back from the
		// unified-order call to WeChat's servers.
		String nonce = Long.toHexString(rnd.nextLong()), stamp = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + trade;
		// The fields are hashed in sorted order, as WeChat Pay does for its APP sign, but WeChat
		// Pay appends &key= and the merchant API key before hashing, and this sign has no key.
		String sign = md5("appid=" + w.getString("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + w.getString("partnerid") + "&prepayid=" + prepay + "&timestamp=" + stamp);
		return r.put("appid", w.getString("appid")).put("partnerid", w.getString("partnerid")).put("noncestr", nonce).put("package", "Sign=WXPay")
				.put("prepayid", prepay).put("timestamp", stamp).put("sign", sign.toUpperCase());
	}
}
