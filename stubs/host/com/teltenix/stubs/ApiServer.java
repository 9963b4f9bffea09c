// Stand-in for the call service's API server (sign-in, billing and call switching): a local HTTP
// server the app reaches through the http.proxyHost/http.proxyPort settings. Accounts live in
// memory; settings, packages, cards and the notice come from server.json on the class path.
package com.teltenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	public static final String HOST = "api.callservice.example";

	/** Keys of server.json that m_check returns. */
	private static final String[] CHECK_KEYS = { "version", "url", "alipay", "cmcc", "ctc",
			"unicom", "weixin", "forward_msg", "callback_interval", "uas", "uas_port" };

	private final HttpServer server;
	private final JSONObject settings;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
	private final Map<String, String> urlQueries = new HashMap<String, String>();
	private final Set<String> usedCards = new HashSet<String>();
	private final Random random = new SecureRandom();
	private boolean billingPaid = false;
	private int nextUid = 10001;

	private static class Account {
		String password;// MD5 hex
		int uid;
		double amount;
		int duration;
		String expired;
		boolean enableShow;
	}

	private ApiServer(HttpServer server, JSONObject settings) {
		this.server = server;
		this.settings = settings;
	}

	/**
	 * Starts the server on a free local port with the settings of server.json, and points the
	 * JVM's HTTP proxy at it.
	 */
	public static ApiServer start() throws IOException {
		JSONObject settings;
		try {
			settings = new JSONObject(readResource("server.json"));
		} catch (JSONException e) {
			throw new IOException("bad server.json", e);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ApiServer api = new ApiServer(http, settings);
		http.createContext("/", api::handle);
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		return api;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	public synchronized void addAccount(String telephone, String password, double amount, int duration,
			String expired) {
		Account account = new Account();
		account.password = md5(password);
		account.uid = nextUid++;
		account.amount = amount;
		account.duration = duration;
		account.expired = expired;
		accounts.put(telephone, account);
	}

	/**
	 * The verification code last made for this number by m_order flow=4200, or null.
	 */
	public synchronized String lastCode(String telephone) {
		return codes.get(telephone);
	}

	/**
	 * Whether card charges are paid and credited (true) or refused (false, the default).
	 */
	public synchronized void setBillingPaid(boolean paid) {
		billingPaid = paid;
	}

	public synchronized double amountOf(String telephone) {
		Account account = accounts.get(telephone);
		if (account == null) {
			throw new IllegalArgumentException("no account " + telephone);
		}
		return account.amount;
	}

	/**
	 * Whether the account may choose its caller display (enable_show); false when created.
	 */
	public synchronized void setCallerEnabled(String telephone, boolean enabled) {
		accounts.get(telephone).enableShow = enabled;
	}

	public synchronized boolean hasAccount(String telephone) {
		return accounts.containsKey(telephone);
	}

	/**
	 * How many requests came for a command, e.g. "m_check".
	 */
	public synchronized int requestCount(String cmd) {
		Integer count = requestCounts.get(cmd);
		return count == null ? 0 : count;
	}

	/**
	 * The query part of the URL of the last request for a command, or null when it had none.
	 */
	public synchronized String urlQuery(String cmd) {
		return urlQueries.get(cmd);
	}

	/**
	 * Changes one setting of server.json, e.g. setSetting("uas", "sip.example").
	 */
	public synchronized void setSetting(String key, Object value) {
		try {
			settings.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Through a proxy the request URI is absolute: http://host/path?query
			URI uri = exchange.getRequestURI();
			if (uri.getHost() != null && !HOST.equalsIgnoreCase(uri.getHost())) {
				send(exchange, 502, "text/plain; charset=utf-8", ("unknown host " + uri.getHost()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
			String cmd = path.substring(1);
			Map<String, String> params = parseQuery(uri.getRawQuery());
			// Form fields of a POST body count as parameters too.
			params.putAll(parseQuery(body));
			JSONObject reply;
			boolean download;
			synchronized (this) {
				Integer count = requestCounts.get(cmd);
				requestCounts.put(cmd, count == null ? 1 : count + 1);
				urlQueries.put(cmd, uri.getRawQuery());
				download = path.equals(URI.create(settings.optString("url", "")).getPath());
				reply = download ? null : answer(cmd, params);
			}
			if (download) {
				send(exchange, 200, "application/vnd.android.package-archive", updateFile());
			} else if (reply != null) {
				send(exchange, 200, "application/json; charset=utf-8", ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII));
			} else {
				String page = "<html><head><meta charset=\"utf-8\"><title>" + cmd + "</title></head><body><h1>"
						+ cmd + "</h1></body></html>";
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/**
	 * The JSON reply to a command, or null for a web page.
	 */
	private JSONObject answer(String cmd, Map<String, String> params) throws JSONException {
		switch (cmd) {
		case "m_check":
			return check();
		case "m_query":
			return query(params.get("telephone"));
		case "m_login":
			return login(params.get("telephone"), params.get("password"));
		case "m_order":
			return order(params);
		case "m_register":
			return register(params.get("telephone"), params.get("password"), params.get("code"));
		case "m_cancel":
			return new JSONObject().put("error", 0);
		case "m_changepwd":
			return changePassword(params.get("telephone"), params.get("old"), params.get("new"));
		case "m_charge":
			return charge(params.get("card"), params.get("password"), params.get("telephone"));
		case "m_get_paylist":
			return payList();
		case "m_pay":
			return pay(params);
		case "m_get_notify":
			return notice();
		default:
			return null;
		}
	}

	private JSONObject check() throws JSONException {
		JSONObject reply = new JSONObject().put("error", 0);
		for (String key : CHECK_KEYS) {
			if (settings.has(key)) {
				reply.put(key, settings.get(key));
			}
		}
		return reply;
	}

	private JSONObject query(String telephone) throws JSONException {
		Account account = telephone == null ? null : accounts.get(telephone);
		if (account == null) {
			return error("该号码尚未注册");
		}
		return accountReply(account);
	}

	private JSONObject login(String telephone, String password) throws JSONException {
		Account account = telephone == null ? null : accounts.get(telephone);
		if (account == null || !account.password.equalsIgnoreCase(String.valueOf(password))) {
			return error("号码或密码错误");
		}
		return accountReply(account);
	}

	private JSONObject order(Map<String, String> params) throws JSONException {
		String caller = params.get("caller");
		String flow = params.get("flow");
		if (caller == null || caller.length() == 0) {
			return error("主叫号码不能为空");
		}
		if ("4200".equals(flow)) {
			// The code would be spoken to the caller by phone; here it goes to the console.
			int digits = 4 + random.nextInt(3);
			int low = (int) Math.pow(10, digits - 1);
			String code = String.valueOf(low + random.nextInt(9 * low));
			codes.put(caller, code);
			System.out.println("verification code for " + caller + ": " + code);
			return new JSONObject().put("error", 0);
		}
		if (!accounts.containsKey(caller)) {
			return error("该号码尚未注册");
		}
		if ("4006".equals(flow)) {
			// The call that would tell the password.
			return new JSONObject().put("error", 0);
		}
		if (flow != null) {
			return error("不支持的业务类型");
		}
		String callee = params.get("callee");
		if (callee == null || callee.length() == 0) {
			return error("被叫号码不能为空");
		}
		// The callback order is taken; no phone rings here.
		return new JSONObject().put("error", 0);
	}

	private JSONObject register(String telephone, String password, String code) throws JSONException {
		if (telephone == null || telephone.length() == 0 || password == null || password.length() == 0) {
			return error("号码和密码不能为空");
		}
		if (accounts.containsKey(telephone)) {
			return error("该号码已注册");
		}
		String expected = codes.get(telephone);
		if (expected == null || !expected.equals(code)) {
			return error("验证码错误");
		}
		codes.remove(telephone);
		Account account = new Account();
		account.password = md5(password);
		account.uid = nextUid++;
		account.expired = "";
		accounts.put(telephone, account);
		return accountReply(account);
	}

	private JSONObject changePassword(String telephone, String oldPassword, String newPassword)
			throws JSONException {
		Account account = telephone == null ? null : accounts.get(telephone);
		if (account == null) {
			return error("该号码尚未注册");
		}
		if (!account.password.equalsIgnoreCase(String.valueOf(oldPassword))) {
			return error("原密码错误");
		}
		if (newPassword == null || newPassword.length() == 0) {
			return error("新密码不能为空");
		}
		account.password = md5(newPassword);
		return new JSONObject().put("error", 0);
	}

	private JSONObject charge(String card, String password, String telephone) throws JSONException {
		if (!billingPaid) {
			return error("充值卡无效或支付未完成");
		}
		Account account = telephone == null ? null : accounts.get(telephone);
		if (account == null) {
			return error("该号码尚未注册");
		}
		JSONArray cards = settings.optJSONArray("cards");
		if (cards == null || usedCards.contains(card)) {
			return error("充值卡无效或支付未完成");
		}
		for (int i = 0; i < cards.length(); i++) {
			JSONObject item = cards.getJSONObject(i);
			if (item.getString("number").equals(card) && item.getString("password").equals(password)) {
				usedCards.add(card);
				account.amount += item.getDouble("value");
				return accountReply(account);
			}
		}
		return error("充值卡无效或支付未完成");
	}

	private JSONObject payList() throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray packages = settings.optJSONArray("paylist");
		for (int i = 0; packages != null && i < packages.length(); i++) {
			JSONObject item = packages.getJSONObject(i);
			list.put(new JSONObject().put("title", item.getString("title")).put("payid", item.getInt("payid")));
		}
		return new JSONObject().put("error", 0).put("paylist", list);
	}

	private JSONObject pay(Map<String, String> params) throws JSONException {
		String telephone = params.get("telephone");
		String dealId = params.get("deal_id");
		if (telephone == null || !accounts.containsKey(telephone)) {
			return error("该号码尚未注册");
		}
		if (dealId == null || dealId.length() == 0) {
			return error("订单号不能为空");
		}
		JSONArray packages = settings.optJSONArray("paylist");
		for (int i = 0; packages != null && i < packages.length(); i++) {
			JSONObject item = packages.getJSONObject(i);
			if (String.valueOf(item.getInt("payid")).equals(params.get("payid"))) {
				String title = item.getString("title");
				String order = "partner=\"" + params.get("partner") + "\"&out_trade_no=\"" + dealId
						+ "\"&subject=\"" + title + "\"&body=\"" + title + "\"&total_fee=\""
						+ String.format(Locale.ROOT, "%.2f", item.getDouble("price")) + "\"&telephone=\"" + telephone + "\"";
				return new JSONObject().put("error", 0).put("order", order);
			}
		}
		return error("充值套餐不存在");
	}

	private JSONObject notice() throws JSONException {
		JSONObject notify = settings.optJSONObject("notify");
		if (notify == null) {
			return error("暂无通知");
		}
		JSONObject reply = new JSONObject().put("error", 0)
				.put("subject", notify.getString("subject"))
				.put("content", notify.getString("content"));
		if (notify.has("url")) {
			reply.put("url", notify.getString("url"));
		}
		return reply;
	}

	private static JSONObject accountReply(Account account) throws JSONException {
		return new JSONObject().put("error", 0)
				.put("uid", account.uid)
				.put("amount", account.amount)
				.put("duration", account.duration)
				.put("expired", account.expired)
				.put("enable_show", account.enableShow);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", 1).put("errmsg", message);
	}

	/**
	 * The file served at the settings url: a small archive that is not an app package.
	 */
	private static byte[] updateFile() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("update file of the API server stand-in\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/**
	 * Escapes non-ASCII characters as \\uXXXX, so the reply reads the same in any charset.
	 */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String readResource(String name) throws IOException {
		try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new FileNotFoundException(name + " not on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
