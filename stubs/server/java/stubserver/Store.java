package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Part;
import stubserver.Server.Raw;
import stubserver.Server.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the operator's account, fee, billing, message and update services: the state of
 * the server replacement (accounts, tokens, SMS codes, cards, orders, messages, uploads) and the
 * endpoints that read and change it. Every method runs under the server's lock on this object.
 */
final class Store {
    static final String SALT = "PASSWORD_SALT_PLACEHOLDER";
    static final ZoneId ZONE = ZoneId.systemDefault();
    private static final SecureRandom RND = new SecureRandom();

    /** One subscriber. Money is in fen. */
    static final class Account {
        String phone, pwd, token, realName, randomKey, cid = "";
        boolean initialPassword, profileUploaded;
        long balance;
        Map<String, Object> profile = new LinkedHashMap<>();
        List<String> offers = new ArrayList<>();
        List<Map<String, Object>> monthFee = new ArrayList<>(), bills = new ArrayList<>(),
                payments = new ArrayList<>(), records = new ArrayList<>(), inbox = new ArrayList<>();
    }

    /** A payment order; only the /stub/pay hook marks one paid. */
    static final class Order {
        String id, channel, payer, rechNumber, mobile;
        long fen;
        boolean paid;
    }

    final Path dataFile, uploadDir;
    final String base;
    final Network net;
    Map<String, Object> data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> retired = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    List<Map<String, Object>> cards = new ArrayList<>();
    long seq = System.currentTimeMillis();

    Store(Path dataFile, Path uploadDir, int port) throws IOException {
        this.dataFile = dataFile;
        this.uploadDir = uploadDir;
        this.base = "http://server.example:" + port;
        this.net = new Network(this);
        load();
    }

    /** (Re)reads the data file and drops every change made since. */
    synchronized void load() throws IOException {
        data = Json.map(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
        accounts.clear();
        retired.clear();
        codes.clear();
        lastCode.clear();
        orders.clear();
        net.sessions.clear();
        cards = new ArrayList<>();
        for (Object c : Json.list(data.get("cards"))) cards.add(new LinkedHashMap<>(Json.map(c)));
        for (Object o : Json.list(data.get("accounts"))) {
            Map<String, Object> m = Json.map(o);
            Account a = new Account();
            a.phone = Json.str(m.get("phone"));
            a.pwd = Json.str(m.get("password")).toLowerCase();
            a.token = m.get("token") == null ? null : Json.str(m.get("token"));
            a.realName = Json.str(m.get("realName"));
            a.initialPassword = Boolean.TRUE.equals(m.get("initialPassword"));
            a.profileUploaded = !Boolean.FALSE.equals(m.get("profileUploaded"));
            a.balance = Json.num(m.get("balance"), 0);
            a.profile.putAll(Json.map(m.get("profile")));
            for (Object x : Json.list(m.get("offers"))) a.offers.add(Json.str(x));
            for (Object x : Json.list(m.get("monthFee"))) a.monthFee.add(new LinkedHashMap<>(Json.map(x)));
            for (Object x : Json.list(m.get("bills"))) {
                Map<String, Object> b = new LinkedHashMap<>(Json.map(x));
                b.put("month", YearMonth.now().minusMonths(Json.num(b.remove("monthsAgo"), 1)).format(DateTimeFormatter.ofPattern("yyyyMM")));
                a.bills.add(b);
            }
            for (Object x : Json.list(m.get("payments"))) a.payments.add(dated(x));
            for (Object x : Json.list(m.get("records"))) a.records.add(dated(x));
            for (Object x : Json.list(m.get("messages"))) {
                Map<String, Object> msg = Json.map(x);
                message(a, Json.str(msg.get("msgType")), "text", "", Json.str(msg.get("title")),
                        Json.str(msg.get("content")), url(Json.str(msg.get("redirectUrl"))));
            }
            accounts.put(a.phone, a);
        }
    }

    /** Turns "daysAgo" + "at" (HH:mm:ss) of a seeded row into "time" (epoch ms). */
    private static Map<String, Object> dated(Object x) {
        Map<String, Object> r = new LinkedHashMap<>(Json.map(x));
        LocalDate day = LocalDate.now().minusDays(Json.num(r.remove("daysAgo"), 0));
        Object at = r.remove("at");
        long ms = day.atTime(at == null ? LocalTime.NOON : LocalTime.parse(Json.str(at))).atZone(ZONE).toInstant().toEpochMilli();
        r.put("time", Math.min(ms, System.currentTimeMillis()));
        return r;
    }

    long setting(String key, long dflt) {
        return Json.num(Json.map(data.get("settings")).get(key), dflt);
    }

    /** An absolute URL on this server for a path, other links unchanged. */
    String url(String link) {
        return link.startsWith("/") ? base + link : link;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** Resolves a token: an issued tmsi, else the phone of an account that holds one (api.md 0.4). */
    Account auth(String token, boolean allowInitial) {
        Account a = null;
        for (Account x : accounts.values()) if (token.equals(x.token)) a = x;
        if (a == null && retired.containsKey(token)) throw new Fail(671, "您的帐号在别处登录，请重新登录！");
        if (a == null && accounts.containsKey(token) && accounts.get(token).token != null) a = accounts.get(token);
        if (a == null) throw new Fail(674, "登录信息已失效，请重新登录！");
        if (a.initialPassword && !allowInitial) throw new Fail(906, "您正使用初始密码进行操作，请重置密码！");
        return a;
    }

    /** The catalogue entry of an offer (package or business), or an empty map. */
    Map<String, Object> offer(String id) {
        for (Object o : Json.list(data.get("offers"))) if (id.equals(Json.str(Json.map(o).get("id")))) return Json.map(o);
        return new LinkedHashMap<>();
    }

    Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) throw new Fail(907, "用户" + phone + "不存在");
        return a;
    }

    // ---- SMS codes -------------------------------------------------------------------------

    /** "Sends" a six-digit code: prints it, keeps it under key until it is used or expires. */
    String sendCode(String key, String phone, String purpose) {
        String code = String.format("%06d", RND.nextInt(1000000));
        long until = System.currentTimeMillis() + setting("codeTtlSeconds", 300) * 1000;
        codes.put(key, new String[]{code, String.valueOf(until)});
        lastCode.put(phone, code);
        System.out.println("[stub sms] to " + phone + ": " + purpose + "验证码 " + code);
        return code;
    }

    void checkCode(String key, String code) {
        String[] c = codes.get(key);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            throw new Fail(615, "验证码错误或已过期");
        }
    }

    void useCode(String key, String code) {
        checkCode(key, code);
        codes.remove(key);
    }

    // ---- user / account --------------------------------------------------------------------

    Object login(Req r) {
        Account a = account(r.s("userId"));
        if (!a.pwd.equals(r.s("password").toLowerCase())) throw new Fail(614, "密码错误");
        return loggedIn(a);
    }

    Object codeLogin(Req r) {
        Account a = account(r.s("userId"));
        useCode(a.phone, r.s("authCode"));
        return loggedIn(a);
    }

    private Object loggedIn(Account a) {
        if (!a.profileUploaded) {
            a.randomKey = nextId("rk");
            throw new Fail(905, "请先上传身份资料").with("randomKey", a.randomKey);
        }
        if (a.initialPassword) return Json.obj("code", 200, "msg", "请修改初始密码", "type", "2", "state", "2");
        if (a.token != null) retired.put(a.token, a.phone);
        a.token = String.valueOf(1_000_000_000L + (RND.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
        return Json.obj("code", 200, "msg", "登录成功", "type", "0", "state", "0", "tmsi", a.token,
                "realName", a.realName, "cityCode", Json.str(a.profile.get("cityCode")));
    }

    Object authCode(Req r) {
        Account a = account(r.s("userId"));
        if (!a.profileUploaded) {
            a.randomKey = nextId("rk");
            throw new Fail(905, "请先上传身份资料").with("randomKey", a.randomKey);
        }
        sendCode(a.phone, a.phone, "");
        return Json.obj("code", 200, "msg", "验证码已发送");
    }

    private static String newPassword(Req r) {
        String p1 = r.s("newPwd1");
        if (p1.isEmpty() || !p1.equals(r.s("newPwd2"))) throw new Fail(904, "两次输入的新密码不一致");
        return md5(p1 + SALT);
    }

    Object resetPwd(Req r) {
        Account a = account(r.s("userId"));
        String pwd = newPassword(r);
        useCode(a.phone, r.s("authCode"));
        a.pwd = pwd;
        a.initialPassword = false;
        return Json.obj("code", 200, "msg", "密码重置成功");
    }

    Object modPwd(Req r) {
        Account a = auth(r.p.getOrDefault("token", ""), true);
        if (!a.pwd.equals(md5(r.s("oldPwd") + SALT))) throw new Fail(614, "原密码错误");
        a.pwd = newPassword(r);
        a.initialPassword = false;
        return Json.obj("code", 200, "msg", "密码修改成功");
    }

    Object setPwd(Req r) {
        Account a = auth(r.p.getOrDefault("token", ""), true);
        a.pwd = newPassword(r);
        a.initialPassword = false;
        return Json.obj("code", 200, "msg", "密码设置成功");
    }

    Object userInfo(Req r) {
        Account a = auth(r.s("token"), false);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"custName", "cityCode", "custServiceGrade", "customerType", "serviceStartDate",
                "custManager", "managerPhone", "hcustKindName", "hcustPropsName", "brandIndName", "customerTypeName", "starLevel"}) {
            d.put(k, Json.str(a.profile.get(k)));
        }
        return Json.obj("code", 200, "msg", "ok", "data", d);
    }

    Object bind(Req r) {
        Account a = auth(r.p.getOrDefault("token", ""), true);
        a.cid = r.s("cid");
        return Json.obj("code", 200, "msg", "绑定成功");
    }

    Object material(Req r) throws IOException {
        Account a = accounts.get(r.s("userPhone"));
        if (a == null || a.randomKey == null || !a.randomKey.equals(r.s("randomKey"))) throw new Fail(607, "资料已失效，请重新登录");
        byte[] img = Base64.getMimeDecoder().decode(r.s("papersImage"));
        save("photos", a.phone + "-papers.png", img);
        a.realName = r.s("userName");
        a.profile.put("papersType", r.s("papersType"));
        a.profile.put("papersCode", r.s("papersCode"));
        a.profile.put("userAddress", r.s("userAddress"));
        a.profileUploaded = true;
        a.randomKey = null;
        return Json.obj("code", 200, "msg", "资料已提交");
    }

    long monthFee(Account a) {
        long sum = 0;
        for (Map<String, Object> f : a.monthFee) sum += Json.num(f.get("fee"), 0);
        return sum;
    }

    Object firstFee(Req r) {
        Account a = auth(r.s("token"), false);
        return Json.obj("code", 200, "msg", "ok", "remainFee", String.valueOf(a.balance), "curMonthFee", String.valueOf(monthFee(a)));
    }

    Object getUrl(Req r) {
        auth(r.s("token"), false);
        return Json.obj("code", 200, "msg", "ok", "url", base + "/eas/packageList.html");
    }

    Object bannerList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : Json.list(data.get("banners"))) {
            Map<String, Object> b = new LinkedHashMap<>(Json.map(o));
            b.put("linkAddress", url(Json.str(b.get("linkAddress"))));
            list.add(b);
        }
        return Json.obj("code", 200, "msg", "ok", "data", list);
    }

    // ---- money -----------------------------------------------------------------------------

    /** Takes fen from the balance and books it on this month's fee item. */
    void charge(Account a, long fen, String item) {
        if (fen == 0) return;
        a.balance -= fen;
        for (Map<String, Object> f : a.monthFee) {
            if (item.equals(f.get("name"))) {
                f.put("fee", Json.num(f.get("fee"), 0) + fen);
                return;
            }
        }
        a.monthFee.add(Json.obj("name", item, "fee", fen));
    }

    void credit(Account a, long fen, String channel, String ref) {
        a.balance += fen;
        a.payments.add(Json.obj("time", System.currentTimeMillis(), "amount", fen, "channel", channel, "ref", ref));
        message(a, "200", "210", channel, "充值成功", "您的号码" + a.phone + "已充值" + yuan(fen) + "元，当前余额" + yuan(a.balance) + "元。", "");
    }

    void message(Account a, String msgType, String type, String channel, String title, String text, String link) {
        a.inbox.add(Json.obj("msgId", String.valueOf(++seq), "msgType", msgType, "sender", "0", "recipient", a.phone,
                "createTime", String.valueOf(System.currentTimeMillis()), "expTime", "", "unread", "1",
                "content", Json.obj("type", type, "channel", channel, "title", title, "content", text, "redirectUrl", link)));
    }

    private Map<String, Object> useCard(String type, String cardnum, String password) {
        for (Map<String, Object> c : cards) {
            if (type.equals(Json.str(c.get("cardType"))) && password.equals(Json.str(c.get("password")))
                    && (cardnum.isEmpty() || cardnum.equals(Json.str(c.get("cardnum"))))) {
                if (Boolean.TRUE.equals(c.get("used"))) throw new Fail(904, "该卡已被使用");
                return c;
            }
        }
        throw new Fail(904, "卡号或密码错误");
    }

    Object cardRecharge(Req r) {
        auth(r.s("token"), false);
        Account target = account(r.s("rechNumber"));
        if (r.s("cardnum").isEmpty()) throw new Fail(904, "卡号或密码错误");
        Map<String, Object> card = useCard(r.s("cardType"), r.s("cardnum"), r.s("password"));
        long value = Json.num(card.get("value"), 0);
        if (value != Json.num(r.s("amount"), -1)) throw new Fail(904, "充值卡面值为" + value + "元，与所选面值不符");
        card.put("used", true);
        credit(target, value * 100, r.s("cardType"), r.s("cardnum"));
        return Json.obj("code", 200, "msg", "充值成功");
    }

    Object yuantelRecharge(Req r) {
        auth(r.s("token"), false);
        Account target = account(r.s("rechargenum"));
        Map<String, Object> card = useCard("8", r.s("cardnum"), r.s("password"));
        card.put("used", true);
        credit(target, Json.num(card.get("value"), 0) * 100, "8", Json.str(card.get("cardnum")));
        return Json.obj("code", 200, "msg", "充值成功");
    }

    private Order order(Account payer, String channel, String rechNumber, String amountYuan, long fen) {
        account(rechNumber);
        if (amountYuan != null) {
            try {
                fen = Math.round(Double.parseDouble(amountYuan) * 100);
            } catch (NumberFormatException e) {
                fen = 0;
            }
        }
        if (fen <= 0) throw new Fail(904, "充值金额无效");
        Order o = new Order();
        o.id = nextId(channel.equals("5") ? "A" : channel.equals("4") ? "U" : channel.equals("13") ? "W" : "Q");
        o.channel = channel;
        o.payer = payer.phone;
        o.rechNumber = rechNumber;
        o.fen = fen;
        orders.put(o.id, o);
        return o;
    }

    private String sign(Order o) {
        return md5(o.id + "|" + o.fen + "|" + o.rechNumber + "|" + Json.str(Json.map(data.get("settings")).get("signKey")));
    }

    private String merchant(String key) {
        return Json.str(Json.map(data.get("settings")).get(key));
    }

    Object aliPay(Req r) {
        Order o = order(auth(r.s("token"), false), "5", r.s("rechNumber"), r.s("amount"), 0);
        return Json.obj("code", 200, "msg", "ok", "tn", o.id, "rechAmount", yuan(o.fen), "notifyUrl", base + "/ocs/alipaynotify", "sign", sign(o));
    }

    Object unionPay(Req r) {
        Order o = order(auth(r.s("token"), false), "4", r.s("rechNumber"), r.s("amount"), 0);
        return Json.obj("code", 200, "msg", "ok", "Amount", yuan(o.fen), "MerchOrderId", o.id, "MerchantId", merchant("merchantId"),
                "Sign", sign(o), "OrderId", o.id, "TradeTime", DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(java.time.LocalDateTime.now()),
                "Version", "2.0.0");
    }

    Object weixinPay(Req r) {
        Order o = order(auth(r.s("token"), false), "13", r.s("rechargePhone"), null, Json.num(r.s("totalFee"), 0));
        return Json.obj("code", 200, "msg", "ok", "data", Json.obj("appid", merchant("wechatAppId"), "partnerid", merchant("wechatPartnerId"),
                "prepayid", o.id, "noncestr", md5(o.id).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "packages", "Sign=WXPay", "sign", sign(o)));
    }

    Object quickPayOrder(Req r) {
        Account payer = auth(r.s("token"), false);
        String mobile = r.s("mobile");
        if (r.s("bank_card_num").isEmpty() || !mobile.matches("1\\d{10}")) throw new Fail(904, "银行卡号或预留手机号无效");
        Order o = order(payer, "7", r.s("phone").isEmpty() ? payer.phone : r.s("phone"), r.s("amount"), 0);
        o.mobile = mobile;
        sendCode("order:" + o.id, mobile, "快捷支付");
        return Json.obj("code", 200, "msg", "验证码已发送", "order_id", o.id);
    }

    Object quickPay(Req r) {
        Account payer = auth(r.s("token"), false);
        Order o = orders.get(r.s("order_id"));
        if (o == null || !o.payer.equals(payer.phone)) throw new Fail(904, "订单不存在");
        checkCode("order:" + o.id, r.s("verifyCode"));
        if (!o.paid) throw new Fail(10004, "银行未确认扣款，订单未支付");
        codes.remove("order:" + o.id);
        return Json.obj("code", 200, "msg", "支付成功");
    }

    // ---- messages, update, uploads ---------------------------------------------------------

    Object pull(Req r) {
        Account a = auth(r.s("token"), true);
        List<Object> out = new ArrayList<>(a.inbox);
        a.inbox.clear();
        return Json.obj("code", 200, "msg", "ok", "uid", a.phone, "count", out.size(), "data", out);
    }

    Object installUpdate(Req r) {
        Map<String, Object> u = Json.map(data.get("update"));
        long version = Json.num(r.s("version"), 0), target = Json.num(u.get("targetVersion"), 0);
        Map<String, Object> reply = Json.obj("code", 204, "msg", "已是最新版本", "serverTime", String.valueOf(System.currentTimeMillis()));
        if (r.s("packageName").equals(Json.str(u.get("packageName"))) && version < target) {
            Map<String, Object> pkg = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : u.entrySet()) pkg.put(e.getKey(), Json.str(e.getValue()));
            pkg.put("filepath", base + "/omc/download/" + r.s("packageName") + "-" + target + ".apk");
            pkg.put("validTag", version >= Json.num(u.get("minVersion"), 0) ? 1 : 0);
            reply.put("code", 200);
            reply.put("msg", "发现新版本");
            reply.put("packageInfo", pkg);
        }
        String listTime = Json.str(data.get("serverListTime"));
        if (!listTime.equals(r.s("time"))) {
            List<Object> list = new ArrayList<>();
            for (Object o : Json.list(data.get("servers"))) {
                Map<String, Object> s = Json.map(o);
                list.add(Json.obj("name", Json.str(s.get("name")), "domain", "server.example", "ip", "127.0.0.1",
                        "port1", base.substring(base.lastIndexOf(':') + 1), "port2", "0", "port3", "0", "port4", "0", "type", Json.str(s.get("type"))));
            }
            reply.put("serverListTime", listTime);
            reply.put("serverList", list);
        }
        return reply;
    }

    Object download(Req r) throws IOException {
        Path f = uploadDir.resolve("download").resolve(safe(r.path.substring(r.path.lastIndexOf('/') + 1)));
        return Files.isRegularFile(f) ? new Raw(200, "application/vnd.android.package-archive", Files.readAllBytes(f))
                : new Raw(404, "text/plain", new byte[0]);
    }

    static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    Path save(String folder, String name, byte[] bytes) throws IOException {
        Path dir = uploadDir.resolve(folder);
        Files.createDirectories(dir);
        Path f = dir.resolve(safe(name));
        Files.write(f, bytes);
        return f;
    }

    Object logUpload(Req r) throws IOException {
        Part f = r.parts.get("fileData");
        if (f == null) throw new Fail(904, "没有文件");
        String name = (++seq) + "-" + f.filename;
        save("logs", name, f.data);
        StringBuilder meta = new StringBuilder();
        for (Map.Entry<String, String> e : r.p.entrySet()) meta.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        save("logs", name + ".meta", meta.toString().getBytes(StandardCharsets.UTF_8));
        return Json.obj("code", 200);
    }

    Object deedUpload(Req r) throws IOException {
        Part f = r.parts.get("fileData");
        if (f == null) throw new Fail(904, "没有文件");
        save("stats", (++seq) + "-" + f.filename, f.data);
        return Json.obj("code", 200);
    }

    // ---- test hooks ------------------------------------------------------------------------

    Object lastCodeHook(Req r) {
        String code = lastCode.get(r.s("phone"));
        if (code == null) throw new Fail(404, "no code sent to " + r.s("phone"));
        return Json.obj("code", 200, "phone", r.s("phone"), "authCode", code);
    }

    /** The test's own call that makes the payment provider answer "paid" for one order. */
    Object payHook(Req r) {
        Order o = orders.get(r.s("order"));
        if (o == null) throw new Fail(404, "no order " + r.s("order"));
        if (!o.paid) {
            o.paid = true;
            credit(accounts.get(o.rechNumber), o.fen, o.channel, o.id);
        }
        return Json.obj("code", 200, "order", o.id, "paid", true, "balance", accounts.get(o.rechNumber).balance);
    }
}
