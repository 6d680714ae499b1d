package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Part;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Stand-in for the operator's account, fee, recharge, message and update services: the state of
 * the server replacement (accounts, tokens, SMS codes, cards, orders, messages, uploads) and the
 * endpoints that read and change it. Handlers run under the server's lock on this object.
 */
final class Store {
	static final String SALT = "PASSWORD_SALT_PLACEHOLDER";
	private static final SecureRandom RND = new SecureRandom();

	/** One subscriber. Money is in fen; rows (bills, payments, records, inbox) are JSON-like maps. */
	static final class Account {
		String phone, pwd, token, realName, randomKey, cid = "";
		boolean initialPassword, profileUploaded;
		long balance, appVersion = Long.MAX_VALUE;
		final Map<String, Object> profile = new LinkedHashMap<>();
		final List<String> offers = new ArrayList<>();
		final List<Map<String, Object>> monthFee = new ArrayList<>(), bills = new ArrayList<>(),
				payments = new ArrayList<>(), records = new ArrayList<>(), inbox = new ArrayList<>();
	}

	/** A payment order. The payment provider answers "unpaid" until the /stub/pay hook pays it. */
	static final class Order {
		String id, channel, payer, rechNumber;
		long fen;
		boolean paid;
	}

	final Path dataFile, uploadDir;
	final String base;
	final Network net = new Network(this);
	Map<String, Object> data;
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, String> retired = new HashMap<>(), lastCode = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final List<Map<String, Object>> cards = new ArrayList<>();
	long seq = System.currentTimeMillis();

	Store(Path dataFile, Path uploadDir, int port) throws IOException {
		this.dataFile = dataFile;
		this.uploadDir = uploadDir;
		this.base = "http://server.example:" + port;
		load();
	}

	/** (Re)reads the data file, dropping every change made since. */
	synchronized void load() throws IOException {
		data = Json.map(Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
		for (Map<?, ?> m : List.of(accounts, retired, lastCode, codes, orders, net.sessions)) m.clear();
		cards.clear();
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
				message(a, Json.str(msg.get("msgType")), "text", "", Json.str(msg.get("title")), Json.str(msg.get("content")),
						url(Json.str(msg.get("redirectUrl"))));
			}
			accounts.put(a.phone, a);
		}
	}

	/** A seeded row's "daysAgo" + "at" (HH:mm:ss) become "time" (epoch ms, not later than now). */
	private static Map<String, Object> dated(Object x) {
		Map<String, Object> r = new LinkedHashMap<>(Json.map(x));
		Object at = r.remove("at");
		long ms = LocalDate.now().minusDays(Json.num(r.remove("daysAgo"), 0)).atTime(at == null ? LocalTime.NOON : LocalTime.parse(Json.str(at)))
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		r.put("time", Math.min(ms, System.currentTimeMillis()));
		return r;
	}

	long setting(String key, long dflt) {
		return Json.num(Json.map(data.get("settings")).get(key), dflt);
	}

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

	/** The catalogue entry of an offer (package or business), or an empty map. */
	Map<String, Object> offer(String id) {
		for (Object o : Json.list(data.get("offers"))) if (id.equals(Json.str(Json.map(o).get("id")))) return Json.map(o);
		return new LinkedHashMap<>();
	}

	boolean holds(Account a, String kind) {
		for (String id : a.offers) if (kind.equals(offer(id).get("kind"))) return true;
		return false;
	}

	/** Resolves a token: an issued tmsi, else the phone of an account holding one (api.md 0.4). */
	Account auth(String token, boolean allowInitial) {
		Account a = null;
		for (Account x : accounts.values()) if (token.equals(x.token)) a = x;
		if (a == null && retired.containsKey(token)) throw new Fail(671, "您的帐号在别处登录，请重新登录！");
		if (a == null && accounts.containsKey(token) && accounts.get(token).token != null) a = accounts.get(token);
		if (a == null) throw new Fail(674, "登录信息已失效，请重新登录！");
		if (a.initialPassword && !allowInitial) throw new Fail(906, "您正使用初始密码进行操作，请重置密码！");
		Map<String, Object> u = Json.map(data.get("update"));
		if (a.appVersion < Json.num(u.get("minVersion"), 0)) {
			throw new Fail(2000, "当前版本已不可用，请更新").with("packageInfo", release(Json.str(u.get("packageName")), a.appVersion));
		}
		return a;
	}

	Account account(String phone) {
		Account a = accounts.get(phone);
		if (a == null) throw new Fail(907, "用户" + phone + "不存在");
		return a;
	}

	/** "Sends" a six-digit code: prints it and keeps it under key until used or expired. */
	void sendCode(String key, String phone, String purpose) {
		String code = String.format("%06d", RND.nextInt(1000000));
		codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + setting("codeTtlSeconds", 300) * 1000)});
		lastCode.put(phone, code);
		System.out.println("[stub sms] to " + phone + ": " + purpose + "验证码 " + code);
	}

	void checkCode(String key, String code, boolean use) {
		String[] c = codes.get(key);
		if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(615, "验证码错误或已过期");
		if (use) codes.remove(key);
	}

	// ---- user / account

	Object login(Req r) {
		Account a = account(r.s("userId"));
		if (!a.pwd.equals(r.s("password").toLowerCase())) throw new Fail(614, "密码错误");
		return loggedIn(a, r);
	}

	Object codeLogin(Req r) {
		Account a = account(r.s("userId"));
		checkCode(a.phone, r.s("authCode"), true);
		return loggedIn(a, r);
	}

	private void needProfile(Account a) {
		if (a.profileUploaded) return;
		a.randomKey = nextId("rk");
		throw new Fail(905, "请先上传身份资料").with("randomKey", a.randomKey);
	}

	/** Issues a new tmsi; the previous one now answers 671. */
	private Object loggedIn(Account a, Req r) {
		needProfile(a);
		if (a.initialPassword) return Json.obj("code", 200, "msg", "请修改初始密码", "type", "2", "state", "2");
		if (a.token != null) retired.put(a.token, a.phone);
		a.appVersion = Json.num(r.s("appVersion"), Long.MAX_VALUE);
		a.token = String.valueOf(1_000_000_000L + RND.nextInt(Integer.MAX_VALUE));
		return Json.obj("code", 200, "msg", "登录成功", "type", "0", "state", "0", "tmsi", a.token,
				"realName", a.realName, "cityCode", Json.str(a.profile.get("cityCode")));
	}

	Object authCode(Req r) {
		Account a = account(r.s("userId"));
		needProfile(a);
		sendCode(a.phone, a.phone, "");
		return Json.obj("code", 200, "msg", "验证码已发送");
	}

	private void setPassword(Account a, Req r) {
		String p1 = r.s("newPwd1");
		if (p1.isEmpty() || !p1.equals(r.s("newPwd2"))) throw new Fail(904, "两次输入的新密码不一致");
		a.pwd = md5(p1 + SALT);
		a.initialPassword = false;
	}

	Object resetPwd(Req r) {
		Account a = account(r.s("userId"));
		checkCode(a.phone, r.s("authCode"), false);
		setPassword(a, r);
		codes.remove(a.phone);
		return Json.obj("code", 200, "msg", "密码重置成功");
	}

	Object modPwd(Req r) {
		Account a = auth(r.s("token"), true);
		if (!a.pwd.equals(md5(r.s("oldPwd") + SALT))) throw new Fail(614, "原密码错误");
		setPassword(a, r);
		return Json.obj("code", 200, "msg", "密码修改成功");
	}

	Object setPwd(Req r) {
		setPassword(auth(r.s("token"), true), r);
		return Json.obj("code", 200, "msg", "密码设置成功");
	}

	Object userInfo(Req r) {
		Account a = auth(r.s("token"), false);
		Map<String, Object> d = new LinkedHashMap<>();
		for (String k : ("custName cityCode custServiceGrade customerType serviceStartDate custManager managerPhone"
				+ " hcustKindName hcustPropsName brandIndName customerTypeName starLevel").split(" ")) d.put(k, Json.str(a.profile.get(k)));
		return Json.obj("code", 200, "msg", "ok", "data", d);
	}

	Object bind(Req r) {
		Account a = auth(r.s("token"), true);
		if (r.s("cid").isEmpty()) throw new Fail(904, "推送客户端标识为空");
		a.cid = r.s("cid");
		return Json.obj("code", 200, "msg", "绑定成功");
	}

	Object material(Req r) throws IOException {
		Account a = accounts.get(r.s("userPhone"));
		if (a == null || a.randomKey == null || !a.randomKey.equals(r.s("randomKey"))) throw new Fail(607, "资料已失效，请重新登录");
		save("photos", a.phone + "-papers.png", Base64.getMimeDecoder().decode(r.s("papersImage")));
		a.realName = r.s("userName");
		for (String k : new String[]{"papersType", "papersCode", "userAddress"}) a.profile.put(k, r.s(k));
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

	// ---- money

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

	/** Uses up a prepaid card (cardnum "" matches by password alone) and credits its face value. */
	private Object useCard(Req r, String type, String cardnum, Account target, long amount) {
		for (Map<String, Object> c : cards) {
			if (!type.equals(Json.str(c.get("cardType"))) || !r.s("password").equals(Json.str(c.get("password")))
					|| !cardnum.isEmpty() && !cardnum.equals(Json.str(c.get("cardnum")))) continue;
			long value = Json.num(c.get("value"), 0);
			if (Boolean.TRUE.equals(c.get("used"))) throw new Fail(904, "该卡已被使用");
			if (amount >= 0 && amount != value) throw new Fail(904, "充值卡面值为" + value + "元，与所选面值不符");
			c.put("used", true);
			credit(target, value * 100, type, Json.str(c.get("cardnum")));
			return Json.obj("code", 200, "msg", "充值成功");
		}
		throw new Fail(904, "卡号或密码错误");
	}

	Object cardRecharge(Req r) {
		auth(r.s("token"), false);
		if (r.s("cardnum").isEmpty()) throw new Fail(904, "卡号或密码错误");
		return useCard(r, r.s("cardType"), r.s("cardnum"), account(r.s("rechNumber")), Json.num(r.s("amount"), -2));
	}

	Object yuantelRecharge(Req r) {
		auth(r.s("token"), false);
		return useCard(r, "8", r.s("cardnum"), account(r.s("rechargenum")), -1);
	}

	private Order order(Req r, String channel, String rechNumber, long fen) {
		Order o = new Order();
		o.payer = auth(r.s("token"), false).phone;
		o.rechNumber = account(rechNumber).phone;
		if (fen <= 0) throw new Fail(904, "充值金额无效");
		o.id = nextId("O");
		o.channel = channel;
		o.fen = fen;
		orders.put(o.id, o);
		return o;
	}

	private static long fen(String yuan) {
		try {
			return Math.round(Double.parseDouble(yuan) * 100);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String sign(Order o) {
		return md5(o.id + "|" + o.fen + "|" + o.rechNumber + "|" + Json.map(data.get("settings")).get("signKey"));
	}

	private String merchant(String key) {
		return Json.str(Json.map(data.get("settings")).get(key));
	}

	Object aliPay(Req r) {
		Order o = order(r, "5", r.s("rechNumber"), fen(r.s("amount")));
		return Json.obj("code", 200, "msg", "ok", "tn", o.id, "rechAmount", yuan(o.fen), "notifyUrl", base + "/ocs/alipaynotify", "sign", sign(o));
	}

	Object unionPay(Req r) {
		Order o = order(r, "4", r.s("rechNumber"), fen(r.s("amount")));
		return Json.obj("code", 200, "msg", "ok", "Amount", yuan(o.fen), "MerchOrderId", o.id, "MerchantId", merchant("merchantId"),
				"Sign", sign(o), "OrderId", o.id, "TradeTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), "Version", "2.0.0");
	}

	Object weixinPay(Req r) {
		Order o = order(r, "13", r.s("rechargePhone"), Json.num(r.s("totalFee"), 0));
		return Json.obj("code", 200, "msg", "ok", "data", Json.obj("appid", merchant("wechatAppId"), "partnerid", merchant("wechatPartnerId"),
				"prepayid", o.id, "noncestr", md5(o.id).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
				"packages", "Sign=WXPay", "sign", sign(o)));
	}

	/** Bank-card quick pay: makes the order and "sends" its code to the card's phone (mobile). */
	Object quickPayOrder(Req r) {
		if (r.s("bank_card_num").isEmpty() || !r.s("mobile").matches("1\\d{10}")) throw new Fail(904, "银行卡号或预留手机号无效");
		if (r.s("pc_id").isEmpty()) throw new Fail(904, "请选择支持的银行");
		Order o = order(r, "7", r.s("phone").isEmpty() ? auth(r.s("token"), false).phone : r.s("phone"), Json.num(r.s("amount"), 0));
		sendCode("order:" + o.id, r.s("mobile"), "快捷支付");
		return Json.obj("code", 200, "msg", "验证码已发送", "order_id", o.id);
	}

	Object quickPay(Req r) {
		Account payer = auth(r.s("token"), false);
		Order o = orders.get(r.s("order_id"));
		if (o == null || !o.payer.equals(payer.phone)) throw new Fail(904, "订单不存在");
		checkCode("order:" + o.id, r.s("verifyCode"), false);
		if (!o.paid) throw new Fail(10004, "银行未确认扣款，订单未支付");
		codes.remove("order:" + o.id);
		return Json.obj("code", 200, "msg", "支付成功");
	}

	// ---- messages, update, uploads, hooks

	Object pull(Req r) {
		Account a = auth(r.s("token"), true);
		List<Object> out = new ArrayList<>(a.inbox);
		a.inbox.clear();
		return Json.obj("code", 200, "msg", "ok", "uid", a.phone, "count", out.size(), "data", out);
	}

	/** Update check (data.json "update") and the server list, sent while the client's list time differs. */
	Object installUpdate(Req r) {
		Map<String, Object> u = Json.map(data.get("update"));
		long version = Json.num(r.s("version"), 0), target = Json.num(u.get("targetVersion"), 0);
		Map<String, Object> reply = Json.obj("code", 204, "msg", "已是最新版本", "serverTime", String.valueOf(System.currentTimeMillis()));
		if (r.s("packageName").equals(u.get("packageName")) && version < target) {
			reply.putAll(Json.obj("code", 200, "msg", "发现新版本", "packageInfo", release(r.s("packageName"), version)));
		}
		String listTime = Json.str(data.get("serverListTime"));
		if (!r.s("time").equals(listTime)) {
			List<Object> list = new ArrayList<>();
			for (Object o : Json.list(data.get("servers"))) {
				list.add(Json.obj("name", Json.map(o).get("name"), "domain", "server.example", "ip", "127.0.0.1",
						"port1", base.substring(base.lastIndexOf(':') + 1), "port2", "0", "port3", "0", "port4", "0", "type", Json.map(o).get("type")));
			}
			reply.putAll(Json.obj("serverListTime", listTime, "serverList", list));
		}
		return reply;
	}

	/** The latest release for a client of this version; validTag 0 when the version is below minVersion. */
	Map<String, Object> release(String packageName, long version) {
		Map<String, Object> u = Json.map(data.get("update"));
		Map<String, Object> pkg = new LinkedHashMap<>(u);
		pkg.put("filepath", base + "/omc/download/" + packageName + "-" + Json.str(u.get("targetVersion")) + ".apk");
		pkg.put("validTag", version >= Json.num(u.get("minVersion"), 0) ? 1 : 0);
		return pkg;
	}

	/** A banner's picture (its imageUrl path): a plain PNG in a colour of its own. */
	Object bannerImage(Req r) throws IOException {
		// No stored pictures are served. Each banner whose imageUrl equals the request path gets a
		// freshly drawn 720x340 PNG in one flat colour derived from its id; any other path gets a
		// 404.
		for (Object o : Json.list(data.get("banners"))) {
			Map<String, Object> b = Json.map(o);
			if (!r.path.equals(b.get("imageUrl"))) continue;
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(720, 340, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.getHSBColor((Json.str(b.get("id")).hashCode() % 12) / 12f, 0.6f, 0.7f));
			g.fillRect(0, 0, 720, 340);
			g.dispose();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return new Raw(200, "image/png", out.toByteArray());
		}
		return new Raw(404, "text/plain", new byte[0]);
	}

	Object download(Req r) throws IOException {
		Path f = uploadDir.resolve("download").resolve(safe(r.path.substring(r.path.lastIndexOf('/') + 1)));
		return Files.isRegularFile(f) ? new Raw(200, "application/vnd.android.package-archive", Files.readAllBytes(f))
				: new Raw(404, "text/plain", new byte[0]);
	}

	static String safe(String name) {
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	void save(String folder, String name, byte[] bytes) throws IOException {
		Files.createDirectories(uploadDir.resolve(folder));
		Files.write(uploadDir.resolve(folder).resolve(safe(name)), bytes);
	}

	/** /omc/logUpload (file + its form fields, kept as name.meta) and /omc/deedupload (zip only). */
	Object upload(Req r, String folder) throws IOException {
		Part f = r.parts.get("fileData");
		if (f == null) throw new Fail(904, "没有文件");
		String name = nextId("") + "-" + f.filename();
		save(folder, name, f.data());
		if (!r.p.isEmpty()) save(folder, name + ".meta", r.p.toString().getBytes(StandardCharsets.UTF_8));
		return Json.obj("code", 200);
	}

	/** The operator's back office queues a message for an account (what a recharge or order does itself). */
	Object messageHook(Req r) {
		Account a = account(r.s("phone"));
		message(a, r.s("msgType"), r.s("type"), r.s("channel"), r.s("title"), r.s("content"), r.s("redirectUrl"));
		return Json.obj("code", 200, "queued", a.inbox.size());
	}

	/** The push client id an account is bound to ("" when none). */
	Object cidHook(Req r) {
		return Json.obj("code", 200, "phone", r.s("phone"), "cid", account(r.s("phone")).cid);
	}

	Object lastCodeHook(Req r) {
		String code = lastCode.get(r.s("phone"));
		if (code == null) throw new Fail(404, "no code sent to " + r.s("phone"));
		return Json.obj("code", 200, "phone", r.s("phone"), "authCode", code);
	}

	/** The test's own call that makes the payment provider answer "paid" for one order. */
	Object payHook(Req r) {
		Order o = orders.get(r.s("order"));
		if (o == null) throw new Fail(404, "no order " + r.s("order"));
		if (!o.paid) credit(accounts.get(o.rechNumber), o.fen, o.channel, o.id);
		o.paid = true;
		return Json.obj("code", 200, "order", o.id, "paid", true, "balance", accounts.get(o.rechNumber).balance);
	}
}
