/*
 * Stand-in for the platform's servers, which can't be had here: the sign-in server (passport: accounts, guests, phone
 * codes, third-party login, pages), the pay servers (pay host, its test. host and the Taiwan host: loginkey, channel
 * tables, gateway, secure-pay check, pages), the statistics and ad-tracking servers, the update service and the
 * customer-care page. One server on 127.0.0.1:80 (http) and :443 (https, certificate in stubs/tls) keeps all state in
 * memory and answers what the SDK reads. Payments stay unpaid. Not shipped: it runs with the tests and the start.
 */
package stub.server;

import com.ixlero.sdk.services.PPSGameApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {

	/** 服务器收到的一次请求 */
	public static class Request {
		public final String method, host, path;
		public final Map<String, String> params;
		/** 是否经 https 到达 */
		public final boolean secure;

		Request(String method, String host, String path, Map<String, String> params, boolean secure) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
			this.secure = secure;
		}

		@Override
		public String toString() {
			return method + " " + host + "/" + path + " " + params;
		}
	}

	/** 帐号: 邮箱或手机号注册的正式帐号、游客、第三方帐号 */
	static class Account {
		String uid, name, email, passwd, nickname;
		boolean guest;
	}

	/** 支付渠道 (台湾渠道的 pic 为 bank_code) */
	static class Channel {
		final String id, name, payType, dlink, payMoney, pic;

		Channel(String id, String name, String payType, String dlink, String payMoney, String pic) {
			this.id = id;
			this.name = name;
			this.payType = payType;
			this.dlink = dlink;
			this.payMoney = payMoney;
			this.pic = pic;
			channelById.put(id, this);
		}
	}

	static final String[] EVENTS = { "open", "activate", "guest_activate", "togame", "guest_togame", "register",
			"login", "fastlogin", "guest_login" };
	static final String[] AD_ACTIONS = { "start", "activate", "register", "login" };

	private static boolean started;
	private static final List<Request> requests = new ArrayList<Request>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextUid = 10000001, nextOrder = 1;

	private static final Map<String, Account> accounts = new HashMap<String, Account>(); // e-mail / phone
	private static final Map<String, Account> cookies = new HashMap<String, Account>();
	private static final Map<String, String> macIds = new HashMap<String, String>(); // device_id -> macid
	private static final Map<String, Account> guests = new HashMap<String, Account>(); // macid
	private static final Map<String, Account> thirdParty = new HashMap<String, Account>(); // login type
	private static final Map<String, String> phoneCodes = new HashMap<String, String>();
	private static String lastPhoneCode;
	private static final List<String> questions = new ArrayList<String>(); // 客服收到的问题

	private static int payStatus = 1, maxMoney = 5000, defaultMoney = 0;
	private static Integer minMoney = 1; // null: left out of the channel tables
	private static final Map<String, Channel> channelById = new HashMap<String, Channel>();
	private static final List<Object> channels = new ArrayList<Object>(); // Channel, or Channel[] for "czk"
	private static final Map<String, List<Channel>> twChannels = new LinkedHashMap<String, List<Channel>>();
	private static final Map<String, JSONObject> versions = new HashMap<String, JSONObject>(); // game_id
	private static final Map<String, byte[]> packages = new HashMap<String, byte[]>(); // file name

	static {
		channels.add(new Channel("ALIPAYWAP", "支付宝网页支付", "ALIPAYWAP", "open", "10,30,50,100", "ppsgame_alipay_wap"));
		channels.add(new Channel[] {
				new Channel("YDCZKHT", "移动充值卡", "YDCZKHT", "", "10,20,30,50,100,300,500", "ppsgame_payment"),
				new Channel("LTCZKHT", "联通充值卡", "LTCZKHT", "", "20,30,50,100,300,500", "ppsgame_payment") });
		channels.add(new Channel("UPMP", "银联卡支付", "UPMP", "", "10,30,50,100", "ppsgame_yinlian"));
		channels.add(new Channel("ALIPAYSECURE", "支付宝快捷支付", "ALIPAYSECURE", "", "10,30,50,100", "ppsgame_alipay"));
		twChannels.put("信用卡", Arrays.asList(new Channel("TWCARD", "信用卡支付", "CREDITCARD", "open", "150,300,500,1000", "")));
		twChannels.put("超商代碼", Arrays.asList(new Channel("TWCVS", "7-11 ibon", "CVS", "open", "300,500,1000", "711"),
				new Channel("TWFAMI", "全家 FamiPort", "CVS", "open", "300,500,1000", "FAMI")));
	}

	/** 启动服务器(每个JVM一次, 守护线程) */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStoreFile());
		ks.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", PlatformServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "platform-stand-in");
				t.setDaemon(true);
				return t;
			}));
		}
		// 服务器的分发线程继承启动线程的守护属性
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		started = true;
	}

	private static File keyStoreFile() {
		String trust = System.getProperty("javax.net.ssl.trustStore");
		File f = trust == null ? null : new File(new File(trust).getParentFile(), "keystore.p12");
		return f != null && f.exists() ? f : new File("stubs/tls/keystore.p12");
	}

	/** 收到的请求, 先到的在前 */
	public static synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public static synchronized void clearRequests() {
		requests.clear();
	}

	/** 测试用: 注册一个邮箱帐号(已存在时不变) */
	public static synchronized void register(String email, String passwd) throws Exception {
		register(email, email, passwd, null, "");
	}

	/** 最近一次发出的手机验证码 */
	public static synchronized String lastPhoneCode() {
		return lastPhoneCode;
	}

	/** 支付通道状态: 1 开放, 2 关闭, 3 维护中 */
	public static synchronized void setPayStatus(int status) {
		payStatus = status;
	}

	/** 最小充值金额, null 时通道表里没有这一项 */
	public static synchronized void setMinMoney(Integer min) {
		minMoney = min;
	}

	/** 更新服务为该游戏保存一个新版本, 安装包此时生成 */
	public static synchronized void setNewVersion(String gameId, String version, boolean force, String desc)
			throws Exception {
		String file = gameId.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + version + ".apk";
		packages.put(file, ("PK package of game " + gameId + " version " + version + " made "
				+ System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
		versions.put(gameId, new JSONObject().put("version", version).put("url", "http://update.game-site.example/"
				+ file).put("force", force ? 1 : 0).put("desc", desc));
	}

	private static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 0) {
				parse(new String(body, StandardCharsets.UTF_8), params);
			}
			Request r = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath().substring(1), params,
					ex instanceof HttpsExchange);
			Object answer;
			synchronized (PlatformServer.class) {
				requests.add(r);
				answer = answer(r);
			}
			int status = 200;
			String type = "application/json; charset=utf-8";
			byte[] bytes;
			if (answer == null) {
				status = 404;
				bytes = error("A00404", "无此接口").toString().getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof byte[]) {
				type = "application/vnd.android.package-archive";
				bytes = (byte[]) answer;
			} else {
				String s = answer.toString();
				if (s.startsWith("<")) {
					type = "text/html; charset=utf-8";
				}
				bytes = s.getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** 按主机和路径作答: JSONObject / HTML 字符串 / 安装包字节; null 为 404 */
	private static Object answer(Request r) throws Exception {
		Map<String, String> p = r.params;
		String site = r.host.startsWith("test.") ? r.host.substring(5) : r.host;
		switch (site + "/" + r.path) {
		case "passport.video-site.example/apis/user/register.action":
			return register(p.get("email"), p.get("email"), p.get("passwd"), null, "该邮箱已被注册");
		case "passport.video-site.example/apis/user/login.action":
			return login(p);
		case "passport.video-site.example/apis/user/info.action":
			Account a = cookies.get(p.get("authcookie"));
			return a == null ? error("A00001", "登录已失效，请重新登录") : loginShape(a, p.get("authcookie"));
		case "passport.video-site.example/apis/user/logout.action":
			cookies.remove(p.get("authcookie"));
			return new JSONObject().put("code", "A00000");
		case "passport.video-site.example/apis/subaccount/generate_macid.action":
			return ok(new JSONObject().put("macid", macIds.computeIfAbsent(p.get("device_id"), k -> hex(8))));
		case "passport.video-site.example/apis/subaccount/login.action":
			return signIn(guests.computeIfAbsent(p.get("macid"), k -> guest()));
		case "passport.video-site.example/apis/subaccount/set_email_password.action":
			return bind(p);
		case "passport.video-site.example/apis/phone/send_cellphone_authcode.action":
			String phone = p.get("cellphone"), code = String.format("%06d", random.nextInt(1000000));
			phoneCodes.put(phone, code);
			lastPhoneCode = code;
			System.out.println("[短信] " + phone + " 收到: 您的注册验证码是 " + code);
			return new JSONObject().put("code", "A00000");
		case "passport.video-site.example/apis/phone/cellphone_reg.action":
			return register(p.get("cellphone"), "", p.get("passwd"), p.get("authcode"), "该手机号已被注册");
		case "passport.video-site.example/oauth/login.php":
			return page("第三方登录", signIn(third(p.get("type"))).toString());
		case "passport.login.example/apis/thirdparty/facebook_login.action":
			return page("Facebook 登入", "<a href=\"http://i.game-site.example/oauth/iqiyi_oauth_callback.php?type=11&agenttype="
					+ p.get("agenttype") + "\">使用 Facebook 帳號登入</a>");
		case "i.game-site.example/oauth/iqiyi_oauth_callback.php":
			return signIn(third(p.get("type")));
		case "passport.video-site.example/user/backpwd.php":
			return findPassword(p.get("email"));
		case "pay.game-site.example/interface/pay/loginkey":
		case "pay.tw-game-site.example/mobile/api/loginkey":
			long time = System.currentTimeMillis() / 1000;
			return new JSONObject().put("time", time).put("sign", md5(p.get("uid") + time + PPSGameApi.paymentKey));
		case "pay.game-site.example/interface/pay/paytype":
			return payTable(p, false);
		case "pay.tw-game-site.example/mobile/api/paytype":
			return payTable(p, true);
		case "pay.game-site.example/interface/pay/gateway":
		case "pay.tw-game-site.example/mobile/api/pay":
			return order(r);
		case "pay.game-site.example/interface/pay/checkSecurePay":
			String result = new String(Base64.getMimeDecoder().decode(p.get("content")), StandardCharsets.UTF_8);
			return new JSONObject().put("is_success", result.contains("resultStatus={9000}") ? "T" : "F");
		case "pay.game-site.example/interface/pay/about":
			return page("关于", "<p>游戏充值服务由平台提供。当前可用充值渠道 " + channels.size() + " 个，单笔 " + minMoney
					+ " 至 " + maxMoney + " 元。</p>");
		case "pay.game-site.example/interface/pay/detail":
			return page("充值协议", "<p>充值成功后元宝即时到账，单笔充值 " + minMoney + " 至 " + maxMoney
					+ " 元，充值卡面额须与所选金额一致。</p>");
		case "faq.game-site.example/tp/front/service.htm":
			if (p.containsKey("question")) {
				questions.add(p.get("question"));
				return page("客服中心", "<p>您的问题已提交，编号 " + questions.size() + "，客服将尽快答复。</p>");
			}
			return page("客服中心", "<p>请留下您的问题，客服将尽快答复。</p><form method=\"post\"><textarea name=\"question\">"
					+ "</textarea><input type=\"submit\" value=\"提交\"></form>");
		case "count.game-site.example/stat.gif":
			return new JSONObject().put("code", "A00000");
		case "count.game-site.example/mobile/event":
			return Arrays.asList(EVENTS).contains(p.get("action")) ? new JSONObject().put("code", "A00000")
					: error("A00002", "未知的事件");
		case "ad.game-site.example/track":
			return Arrays.asList(AD_ACTIONS).contains(p.get("action")) ? new JSONObject().put("code", "A00000")
					: error("A00002", "未知的事件");
		case "update.game-site.example/interface/app/version":
			JSONObject v = versions.get(p.get("game_id"));
			return ok(v != null && newer(v.getString("version"), p.get("version")) ? v : new JSONObject());
		default:
			return "update.game-site.example".equals(site) ? packages.get(r.path) : null;
		}
	}

	// ---- 帐号 ----

	private static Account account(String name, String email, String passwd, String nickname) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.name = name;
		a.email = email;
		a.passwd = passwd;
		a.nickname = nickname;
		return a;
	}

	private static Account guest() {
		Account a = account("", "", null, "");
		a.nickname = "游客" + a.uid;
		a.guest = true;
		return a;
	}

	private static Account third(String type) {
		return thirdParty.computeIfAbsent(type, k -> {
			Account a = account("", "", null, "");
			a.name = a.nickname = "用户" + a.uid;
			return a;
		});
	}

	/** 邮箱注册(code 为 null)或手机号注册(校验验证码) */
	private static JSONObject register(String name, String email, String passwd, String code, String taken)
			throws Exception {
		if (code != null && !code.equals(phoneCodes.get(name))) {
			return error("A00005", "验证码错误");
		}
		if (accounts.containsKey(name)) {
			return error("A00002", taken);
		}
		phoneCodes.remove(name);
		Account a = account(name, email, passwd, nickname(name));
		accounts.put(name, a);
		return signIn(a);
	}

	/** 昵称: 邮箱@之前的部分, 手机号本身 */
	private static String nickname(String name) {
		return name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
	}

	private static JSONObject login(Map<String, String> p) throws Exception {
		Account a = accounts.get(p.get("account"));
		if (a == null) {
			return error("A00003", "帐号不存在");
		}
		return a.passwd.equals(p.get("passwd")) ? signIn(a) : error("A00004", "密码错误");
	}

	/** 游客绑定为正式帐号(uid 不变) */
	private static JSONObject bind(Map<String, String> p) throws Exception {
		String cookie = p.get("authcookie"), email = p.get("email");
		Account a = cookies.get(cookie);
		if (a == null) {
			return error("A00001", "登录已失效，请重新登录");
		}
		if (!a.guest) {
			return error("A00006", "该帐号已是正式帐号");
		}
		if (accounts.containsKey(email)) {
			return error("A00002", "该邮箱已被注册");
		}
		a.guest = false;
		a.name = a.email = email;
		a.passwd = p.get("passwd");
		a.nickname = nickname(email);
		accounts.put(email, a);
		guests.values().remove(a); // 该设备下次游客登录得到新的游客帐号
		return loginShape(a, cookie);
	}

	/** 登录: 发一个新的 authcookie */
	private static JSONObject signIn(Account a) throws Exception {
		String cookie = hex(16);
		cookies.put(cookie, a);
		return loginShape(a, cookie);
	}

	private static JSONObject loginShape(Account a, String cookie) throws Exception {
		JSONObject info = new JSONObject().put("uid", a.uid).put("icon", "http://passport.video-site.example/face/"
				+ a.uid + ".png").put("user_name", a.name).put("email", a.email).put("nickname", a.nickname);
		return ok(new JSONObject().put("authcookie", cookie).put("userinfo", info));
	}

	private static String findPassword(String email) {
		if (email == null) {
			return page("找回密码", "<form method=\"post\">注册邮箱 <input name=\"email\"><input type=\"submit\" value=\"找回密码\"></form>");
		}
		Account a = accounts.get(email);
		return page("找回密码", a == null || a.email.isEmpty() ? "<p>该邮箱未注册</p>"
				: "<p>重设密码的邮件已发送到 " + email + "，请查收。</p>");
	}

	// ---- 支付 ----

	private static JSONObject payTable(Map<String, String> p, boolean tw) throws Exception {
		if (!md5(p.get("game_id") + PPSGameApi.paymentKey).equals(p.get("sign"))) {
			return error("A00003", "签名错误");
		}
		JSONArray table = new JSONArray();
		if (tw) {
			for (Map.Entry<String, List<Channel>> group : twChannels.entrySet()) {
				JSONArray list = new JSONArray();
				for (Channel c : group.getValue()) {
					list.put(new JSONObject().put("name", c.name).put("bi_name", "點").put("bi_per_rmb", "1")
							.put("dlink", c.dlink).put("pay_type", c.payType).put("pay_money", c.payMoney)
							.put("bank_code", c.pic).put("qudao_id", c.id).put("pay_rate", "1"));
				}
				table.put(new JSONObject().put("name", group.getKey()).put("list", list));
			}
			return new JSONObject().put("status", payStatus).put("min_money", minMoney).put("max_money", maxMoney)
					.put("default_money", defaultMoney).put("data", table);
		}
		for (Object o : channels) {
			if (o instanceof Channel) {
				table.put(channel((Channel) o));
			} else {
				JSONArray czk = new JSONArray();
				for (Channel c : (Channel[]) o) {
					czk.put(channel(c));
				}
				table.put(new JSONObject().put("czk", czk));
			}
		}
		return new JSONObject().put("STATUS", payStatus).put("MIN_MONEY", minMoney).put("MAX_MONEY", maxMoney)
				.put("DEFAULT_MONEY", defaultMoney).put("QUDAO", table);
	}

	private static JSONObject channel(Channel c) throws Exception {
		return new JSONObject().put("QUDAO_ID", c.id).put("PAY_MONEY", c.payMoney).put("QUDAO_NAME", c.name)
				.put("BI_PER_RMB", "10").put("QUDAO_PIC", c.pic).put("BI_NAME", "元宝").put("PAY_TYPE", c.payType)
				.put("DLINK", c.dlink);
	}

	/** 网关: POST 下单(JSON), GET 支付页面(HTML) */
	private static Object order(Request r) throws Exception {
		Map<String, String> p = r.params;
		boolean json = "POST".equals(r.method);
		Channel c = channelById.get(p.get("qudao_id"));
		String fail = null;
		if (!md5(p.get("user_id") + p.get("game_id") + p.get("money") + p.get("time") + PPSGameApi.paymentKey)
				.equals(p.get("sign"))) {
			fail = "签名错误";
		} else if (c == null) {
			fail = "支付渠道不存在";
		} else if (c.id.endsWith("CZKHT")) {
			fail = "充值卡未被受理，请核对卡号和密码后重试";
		}
		if (fail != null) {
			return json ? new JSONObject().put("is_success", "F").put("message", fail) : page("支付", "<p>" + fail + "</p>");
		}
		String orderNo = String.format("%d%06d", System.currentTimeMillis(), nextOrder++);
		String content = orderNo;
		if ("ALIPAYSECURE".equals(c.payType)) {
			content = "partner=\"2088" + md5(p.get("game_id")).substring(0, 12) + "\"&seller=\"pay@game-site.example\""
					+ "&out_trade_no=\"" + orderNo + "\"&subject=\"元宝\"&body=\"" + p.get("money") + "元充值\"&total_fee=\""
					+ p.get("money") + "\"&notify_url=\"http://pay.game-site.example/interface/pay/notify\"";
			content += "&sign=\"" + md5(content + PPSGameApi.paymentKey) + "\"&sign_type=\"MD5\"";
		}
		if (json) {
			return new JSONObject().put("is_success", "T").put("content", content);
		}
		return page("支付", "<p>订单号 " + orderNo + "</p><p>渠道 " + c.name + "</p><p>金额 " + p.get("money")
				+ " 元</p><p>帐号 " + p.get("user_id") + "</p><p>状态 等待支付</p><a href=\"#\">确认支付</a>");
	}

	// ---- 工具 ----

	private static boolean newer(String held, String asked) {
		String[] a = held.split("\\D+"), b = (asked == null ? "" : asked).split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("code", "A00000").put("data", data);
	}

	private static JSONObject error(String code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String hex(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}
}
