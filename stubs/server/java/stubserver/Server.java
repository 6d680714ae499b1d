package stubserver;

/*
 * Stand-in for the operator's servers and the telephone network behind them, for this app: accounts, fees, web pages and WeChat orders (/eas), call control and the phone
 * network (/ccs), recharge and payment orders (/ocs), update check, server list and uploads (/omc),
 * messages (/mnc) and banner pictures (/img). JDK only, binds 127.0.0.1, state in memory seeded from stubs/server/data.json.
 * Test hooks: GET /stub/lastCode?phone=, GET /stub/pay?order=, GET /stub/reset,
 * GET /stub/message?phone=&msgType=&type=&channel=&title=&content=&redirectUrl=, GET /stub/cid?phone=,
 * GET /stub/setting?name=&value= (a data.json setting such as callStepMillis, until the next reset),
 * GET /stub/update?name=&value= (a field of data.json "update", e.g. targetVersion, minVersion, until the next reset).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.*;
import javax.crypto.spec.DESKeySpec;

public final class Server {
	/** CommonConstants.appKey: the DES key of the app's encrypted bodies and queries. */
	public static final String APP_KEY = "YOUR_KEY";
	public static final int DEFAULT_PORT = 8080;
	public static final Path DEFAULT_DATA = Paths.get("stubs/server/data.json");
	private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
	private static Server shared;

	/** A refused request, answered with HTTP 200 as {"code":code,"msg":msg,...extra}. */
	static final class Fail extends RuntimeException {
		final int code;
		final Map<String, Object> extra = new LinkedHashMap<>();

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Fail with(String key, Object value) {
			extra.put(key, value);
			return this;
		}
	}

	/** A non-JSON answer (pages, downloads, errors). */
	record Raw(int status, String type, byte[] data) {
		static Raw html(String s) {
			return new Raw(200, "text/html; charset=UTF-8", s.getBytes(UTF8));
		}
	}

	record Part(String filename, byte[] data) {
	}

	/** A request with its query/form parameters, decrypted JSON body and multipart files. */
	static final class Req {
		final String path;
		final Map<String, String> p = new HashMap<>();
		Map<String, Object> json = new LinkedHashMap<>();
		final Map<String, Part> parts = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		/** A parameter from the query or form, else from the JSON body, else "". */
		String s(String key) {
			String v = p.get(key);
			return v != null ? v : Json.str(json.get(key));
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	private Server(int port, Path dataFile, Path uploadDir) throws IOException {
		store = new Store(dataFile, uploadDir, port);
		Network net = store.net;
		Pages pages = new Pages(store);
		routes.put("POST /eas/c/user/login", store::login);
		routes.put("POST /eas/c/user/codeLogin", store::codeLogin);
		routes.put("GET /eas/c/user/authCode", store::authCode);
		routes.put("POST /eas/c/user/resetPwd", store::resetPwd);
		routes.put("POST /eas/c/user/modPwd", store::modPwd);
		routes.put("POST /eas/c/user/setPwd", store::setPwd);
		routes.put("GET /eas/c/user/userInfo", store::userInfo);
		routes.put("POST /eas/c/user/bind", store::bind);
		routes.put("POST /eas/c/user/material", store::material);
		routes.put("POST /eas/c/user/getUrl", store::getUrl);
		routes.put("GET /eas/c/fee/firstFee", store::firstFee);
		routes.put("GET /eas/c/banner/bannerList", store::bannerList);
		routes.put("GET /eas/c/pay/weixinpay", store::weixinPay);
		routes.put("POST /ocs/19payrecharge", store::cardRecharge);
		routes.put("POST /ocs/yuantelrecharge", store::yuantelRecharge);
		routes.put("GET /ocs/alipayrecharge", store::aliPay);
		routes.put("GET /ocs/unionpayrecharge", store::unionPay);
		routes.put("POST /ocs/quickpay19orderGet", store::quickPayOrder);
		routes.put("POST /ocs/quickpay19pay", store::quickPay);
		routes.put("GET /mnc/c/user/pull", store::pull);
		routes.put("GET /omc/installupdate", store::installUpdate);
		routes.put("POST /omc/logUpload", r -> store.upload(r, "logs"));
		routes.put("POST /omc/deedupload", r -> store.upload(r, "stats"));
		routes.put("GET /ccs/call", net::call);
		routes.put("GET /ccs/callStatus", net::callStatus);
		routes.put("POST /ccs/callControl", net::ops);
		routes.put("POST /ccs/hangupMember", net::ops);
		routes.put("POST /ccs/callOfflineMember", net::ops);
		routes.put("GET /ccs/setConfMute", net::setConfMute);
		routes.put("GET /ccs/playPartyCount", net::playPartyCount);
		routes.put("GET /ccs/setConfRecord", net::setConfRecord);
		routes.put("POST /ccs/callinternational", net::callInternational);
		routes.put("POST /eas/c/page/order", pages::order);
		routes.put("POST /eas/c/page/advice", pages::advice);
		routes.put("POST /eas/c/page/realname", pages::realName);
		for (String page : Pages.PAGES.keySet()) routes.put("GET " + page, r -> pages.html(r.path));
		routes.put("GET /stub/lastCode", store::lastCodeHook);
		routes.put("GET /stub/message", store::messageHook);
		routes.put("GET /stub/cid", store::cidHook);
		routes.put("GET /stub/pay", store::payHook);
		routes.put("GET /stub/reset", r -> {
			store.load();
			return Json.obj("code", 200, "msg", "state reloaded");
		});
		routes.put("GET /stub/update", r -> {
			Json.map(store.data.get("update")).put(r.s("name"), r.s("value"));
			return Json.obj("code", 200, "msg", "update changed");
		});
		routes.put("GET /stub/setting", r -> {
			Json.map(store.data.get("settings")).put(r.s("name"), r.s("value"));
			return Json.obj("code", 200, "msg", "setting changed");
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(pool);
		http.createContext("/", ex -> {
			try {
				serve(ex, pages);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, new Raw(500, "text/plain", new byte[0]));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1:port seeded from dataFile, keeping uploads under uploadDir. */
	public static Server start(int port, Path dataFile, Path uploadDir) throws IOException {
		return new Server(port, dataFile, uploadDir);
	}

	/** Starts, once per JVM, the shared instance the tests use: 127.0.0.1:8080 with the default data file. */
	public static synchronized Server ensureStarted() throws IOException {
		if (shared == null) shared = start(DEFAULT_PORT, DEFAULT_DATA, Files.createTempDirectory("stub-uploads"));
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Uploads are kept in logs/, stats/, photos/, feedback/; download/ is served under /omc/download/. */
	public Path uploadDir() {
		return store.uploadDir;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		synchronized (Server.class) {
			if (shared == this) shared = null;
		}
	}

	/** Arguments (all optional): port, data file, upload folder. */
	public static void main(String[] args) throws IOException {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA,
				args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("stub-uploads"));
		System.out.println("stub server on 127.0.0.1:" + s.port() + ", uploads in " + s.uploadDir());
	}

	private void serve(HttpExchange ex, Pages pages) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
		Req r = new Req(path);
		Object out;
		try {
			decode(r, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody().readAllBytes());
			Handler h = routes.get(method + " " + path);
			if (h == null && method.equals("GET") && path.startsWith("/eas/c/page/")) {
				h = q -> pages.data(path.substring("/eas/c/page/".length()), q);
			} else if (h == null && method.equals("GET") && path.startsWith("/omc/download/")) {
				h = store::download;
			} else if (h == null && method.equals("GET") && path.startsWith("/img/")) {
				h = store::bannerImage;
			}
			if (h == null) {
				boolean known = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
				out = new Raw(known ? 405 : 404, "text/plain", new byte[0]);
			} else {
				synchronized (store) {
					out = h.handle(r);
				}
			}
		} catch (Fail f) {
			out = Json.obj("code", f.code, "msg", f.getMessage());
			Json.map(out).putAll(f.extra);
		} catch (Exception e) {
			out = Json.obj("code", 904, "msg", "请求无效: " + e);
		}
		if (out instanceof Map && path.startsWith("/ccs/")) {
			Json.map(out).putIfAbsent("timestamp", String.valueOf(Network.stamp()));
		}
		System.out.println("[stub] " + method + " " + path + " -> "
				+ (out instanceof Map ? "code " + Json.map(out).get("code") : "HTTP " + ((Raw) out).status()));
		send(ex, out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=UTF-8", Json.write(out).getBytes(UTF8)));
	}

	private static void send(HttpExchange ex, Raw raw) throws IOException {
		ex.getResponseHeaders().set("Content-Type", raw.type());
		ex.sendResponseHeaders(raw.status(), raw.data().length == 0 ? -1 : raw.data().length);
		if (raw.data().length > 0) ex.getResponseBody().write(raw.data());
	}

	/** Decodes the query (plain, or wholly one DES ciphertext) and the body (DES text, JSON, form, multipart). */
	static void decode(Req r, String query, String contentType, byte[] body) throws Exception {
		if (query != null && !query.isEmpty()) {
			pairs(r.p, query.contains("=") ? query : decrypt(query), query.contains("="));
		}
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]*)").matcher(contentType);
			multipart(r, body, m.find() ? m.group(1).trim() : "");
		} else if (ct.startsWith("application/x-www-form-urlencoded")) {
			pairs(r.p, new String(body, UTF8), true);
		} else {
			String text = new String(body, UTF8).trim();
			if (text.matches("[A-Za-z0-9_*-]+")) text = decrypt(text);
			if (text.startsWith("{")) r.json = Json.map(Json.parse(text));
		}
	}

	private static void pairs(Map<String, String> into, String s, boolean urlEncoded) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(urlEncoded ? URLDecoder.decode(k, UTF8) : k, urlEncoded ? URLDecoder.decode(v, UTF8) : v);
		}
	}

	/** The app's RegistrationCrypto reversed: DES/ECB/PKCS5 with APP_KEY, URL-safe Base64 with '*' padding. */
	public static String decrypt(String s) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(s.trim().replace('*', '='))), UTF8);
	}

	/** The same scheme forwards, for tests that speak like the app. */
	public static String encrypt(String s) throws Exception {
		return Base64.getUrlEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(UTF8))).replace('=', '*');
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(APP_KEY.getBytes(UTF8))));
		return c;
	}

	/**
	 * Multipart fields: each part ends at the next delimiter.
	 */
	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(UTF8), next = ("\r\n--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
			int hs = pos + delim.length + 2, he = indexOf(body, "\r\n\r\n".getBytes(UTF8), hs);
			if (he < 0) return;
			String head = new String(body, hs, he - hs, UTF8), name = attr(head, "name"), file = attr(head, "filename");
			int de = indexOf(body, next, he + 4);
			if (de < he + 4) de = body.length;
			byte[] data = Arrays.copyOfRange(body, he + 4, de);
			if (name != null && file != null) r.parts.put(name, new Part(file, data));
			else if (name != null) r.p.put(name, new String(data, UTF8));
			pos = de >= body.length ? -1 : de + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** First index of b in a at or after from. */
	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
