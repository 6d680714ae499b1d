package stubserver;

/*
 * Stand-in for the operator's servers and the telephone network behind them, for the app in
 * /work/main: the account, fee, payment-order and page service (/eas), call control (/ccs, whose
 * telephone network moves call members through their states), billing and recharge (/ocs),
 * update check, server list and uploads (/omc) and the message service (/mnc). JDK only; it binds
 * 127.0.0.1 and keeps its state in memory, seeded from stubs/server/data.json.
 * Test hooks: GET /stub/lastCode?phone=, GET /stub/pay?order=, GET /stub/reset.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Server {
    /** CommonConstants.appKey of the app: the DES key of its encrypted bodies and queries. */
    public static final String APP_KEY = "YOUR_KEY";
    public static final int DEFAULT_PORT = 8080;
    public static final Path DEFAULT_DATA = Paths.get("stubs/server/data.json");

    private static Server shared;

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;

    /** A request the handlers refuse: answered as {"code":code,"msg":msg} with HTTP 200. */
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

    /** A non-JSON answer (pages, downloads). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] data;

        Raw(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        static Raw html(String s) {
            return new Raw(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One uploaded multipart field. */
    static final class Part {
        final String name, filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    /** One request with its query, form, decrypted JSON body or multipart fields decoded. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        Map<String, Object> json = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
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

    private final Map<String, Handler> routes = new HashMap<>();

    private Server(int port, Path dataFile, Path uploadDir) throws IOException {
        store = new Store(dataFile, uploadDir, port);
        Network net = store.net;
        Pages pages = new Pages(store);
        route("POST /eas/c/user/login", store::login);
        route("POST /eas/c/user/codeLogin", store::codeLogin);
        route("GET /eas/c/user/authCode", store::authCode);
        route("POST /eas/c/user/resetPwd", store::resetPwd);
        route("POST /eas/c/user/modPwd", store::modPwd);
        route("POST /eas/c/user/setPwd", store::setPwd);
        route("GET /eas/c/user/userInfo", store::userInfo);
        route("POST /eas/c/user/bind", store::bind);
        route("POST /eas/c/user/material", store::material);
        route("POST /eas/c/user/getUrl", store::getUrl);
        route("GET /eas/c/fee/firstFee", store::firstFee);
        route("GET /eas/c/banner/bannerList", store::bannerList);
        route("GET /eas/c/pay/weixinpay", store::weixinPay);
        route("POST /ocs/19payrecharge", store::cardRecharge);
        route("POST /ocs/yuantelrecharge", store::yuantelRecharge);
        route("GET /ocs/alipayrecharge", store::aliPay);
        route("GET /ocs/unionpayrecharge", store::unionPay);
        route("POST /ocs/quickpay19orderGet", store::quickPayOrder);
        route("POST /ocs/quickpay19pay", store::quickPay);
        route("GET /mnc/c/user/pull", store::pull);
        route("GET /omc/installupdate", store::installUpdate);
        route("POST /omc/logUpload", store::logUpload);
        route("POST /omc/deedupload", store::deedUpload);
        route("GET /ccs/call", net::call);
        route("GET /ccs/callStatus", net::callStatus);
        route("POST /ccs/callControl", net::callControl);
        route("POST /ccs/hangupMember", net::hangupMember);
        route("POST /ccs/callOfflineMember", net::callOfflineMember);
        route("GET /ccs/setConfMute", net::setConfMute);
        route("GET /ccs/playPartyCount", net::playPartyCount);
        route("GET /ccs/setConfRecord", net::setConfRecord);
        route("POST /ccs/callinternational", net::callInternational);
        route("POST /eas/c/page/order", pages::order);
        route("POST /eas/c/page/advice", pages::advice);
        route("POST /eas/c/page/realname", pages::realName);
        for (String page : Pages.PAGES.keySet()) route("GET " + page, r -> pages.html(r.path));
        route("GET /stub/lastCode", store::lastCodeHook);
        route("GET /stub/pay", store::payHook);
        route("GET /stub/reset", r -> { store.load(); return Json.obj("code", 200, "msg", "state reloaded"); });

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "stub-server");
            t.setDaemon(true);
            return t;
        });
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

    private void route(String key, Handler h) {
        routes.put(key, h);
    }

    /** Starts a server on 127.0.0.1:port seeded from dataFile, keeping uploads under uploadDir. */
    public static Server start(int port, Path dataFile, Path uploadDir) throws IOException {
        return new Server(port, dataFile, uploadDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Where uploads (logs/, stats/, photos/, feedback/) are kept and downloads (download/) are served from. */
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

    /** Starts (once per JVM) the shared instance the tests use: 127.0.0.1:8080, default data file. */
    public static synchronized Server ensureStarted() throws IOException {
        if (shared == null) {
            shared = start(DEFAULT_PORT, DEFAULT_DATA, Files.createTempDirectory("stub-uploads"));
        }
        return shared;
    }

    /** Arguments (all optional): port, data file, upload folder. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        Path up = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("stub-uploads");
        Server s = start(port, data, up);
        System.out.println("stub server on 127.0.0.1:" + s.port() + ", data " + data + ", uploads " + up);
    }

    private void serve(HttpExchange ex, Pages pages) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Req r = new Req(method, path);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Object out;
        try {
            decode(r, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            Handler h = routes.get(method + " " + path);
            if (h == null && method.equals("GET") && path.startsWith("/eas/c/page/")) {
                h = rr -> pages.data(rr.path.substring("/eas/c/page/".length()), rr);
            }
            if (h == null && method.equals("GET") && path.startsWith("/omc/download/")) {
                h = store::download;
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
            Map<String, Object> m = Json.obj("code", f.code, "msg", f.getMessage());
            m.putAll(f.extra);
            out = m;
        } catch (Exception e) {
            e.printStackTrace();
            out = Json.obj("code", 904, "msg", "请求无效: " + e.getMessage());
        }
        if (out instanceof Map && path.startsWith("/ccs/")) {
            Json.map(out).putIfAbsent("timestamp", String.valueOf(Network.stamp()));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=UTF-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        System.out.println("[stub] " + method + " " + path + " -> "
                + (out instanceof Map ? "code " + Json.map(out).get("code") : "HTTP " + raw.status));
        send(ex, raw);
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
        if (raw.data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.data);
            }
        }
    }

    /** Fills r from the query (plain, or one DES ciphertext) and the body (DES text, JSON, form, multipart). */
    static void decode(Req r, String query, String contentType, byte[] body) throws Exception {
        if (query != null && !query.isEmpty()) {
            if (query.contains("=")) pairs(r.p, query, true);
            else pairs(r.p, decrypt(query), false);
        }
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]*)").matcher(contentType);
            multipart(r, body, m.find() ? m.group(1).trim() : "");
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            pairs(r.p, new String(body, StandardCharsets.UTF_8), true);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.matches("[A-Za-z0-9_*-]+")) text = decrypt(text);
            if (text.startsWith("{")) r.json = Json.map(Json.parse(text));
        }
    }

    private static void pairs(Map<String, String> into, String s, boolean urlEncoded) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (urlEncoded) {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            into.put(k, v);
        }
    }

    /** DES/ECB/PKCS5 with APP_KEY, URL-safe Base64 with '*' padding (the app's RegistrationCrypto). */
    public static String decrypt(String s) throws Exception {
        byte[] raw = Base64.getUrlDecoder().decode(s.trim().replace('*', '='));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
    }

    /** The same scheme in the other direction, for tests that speak like the app. */
    public static String encrypt(String s) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().encodeToString(enc).replace('=', '*');
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(APP_KEY.getBytes(StandardCharsets.US_ASCII))));
        return c;
    }

    /**
     * Multipart fields. The app's uploader uses an empty boundary, so a file part's data there
     * runs to the last delimiter of the body; with a real boundary each part ends at the next one.
     */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int hs = pos + delim.length;
            if (hs + 1 < body.length && body[hs] == '-' && body[hs + 1] == '-') break;
            if (hs + 1 < body.length && body[hs] == '\r') hs += 2;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), hs);
            if (he < 0) break;
            String head = new String(body, hs, he - hs, StandardCharsets.UTF_8);
            String name = attr(head, "name"), file = attr(head, "filename");
            int ds = he + 4;
            int de = file != null && boundary.isEmpty() ? lastIndexOf(body, next) : indexOf(body, next, ds);
            if (de < ds) de = body.length;
            byte[] data = Arrays.copyOfRange(body, ds, de);
            if (name != null) {
                r.parts.put(name, new Part(name, file, data));
                if (file == null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = de >= body.length ? -1 : de + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] a, byte[] b) {
        outer:
        for (int i = a.length - b.length; i >= 0; i--) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
