/*
 * Pages are built here from one template, the shared COMMON script and a short per-page script,
 * not from the operator's own markup. Only the bridge calls and the /eas/c/page/ data requests
 * those scripts make are imitated. Registration (realName) is accepted at once: it saves the
 * photos, sets profileUploaded and answers with a page that only calls the bridge.
 */
package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Part;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import stubserver.Store.Account;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the operator's web pages loaded by the app's WebViews (/eas/*.html). Each page's
 * script asks the JS bridge "Android" for the token, query type and dates, fetches its data from
 * /eas/c/page/<name>, shows it as lines and a table, and reports back through the bridge.
 */
final class Pages {
	static final Map<String, String[]> PAGES = new LinkedHashMap<>();

	private static final String COMMON = "function A(f,d){try{var v=Android[f]();return v==null?d:v;}catch(e){return d;}}"
			+ "function qs(x){return 'token='+encodeURIComponent(A('getToken',''))+'&qryType='+A('getQryType','')"
			+ "+'&start='+A('getStartTime','')+'&end='+A('getEndTime','')+(x||'');}"
			+ "function done(h,cb){var r=JSON.parse(h.responseText);if(r.code==671||r.code==674)Android.login();"
			+ "else if(r.code==2000)Android.versionExpired(h.responseText);else if(r.code!=200||!cb)Android.showMsg(r.code,r.msg);else cb(r);}"
			+ "function get(p,x,cb){var h=new XMLHttpRequest();h.open('GET','/eas/c/page/'+p+'?'+qs(x));h.onload=function(){done(h,cb);};h.send();}"
			+ "function post(p,b){var h=new XMLHttpRequest();h.open('POST','/eas/c/page/'+p);"
			+ "h.setRequestHeader('Content-Type','application/x-www-form-urlencoded');h.onload=function(){done(h);};h.send(qs('&'+b));}"
			+ "function show(r){var s='<p>'+r.lines.join('</p><p>')+'</p>';if(r.head){s+='<table border=1><tr><th>'+r.head.join('</th><th>')+'</th></tr>';"
			+ "for(var j=0;j<r.rows.length;j++)s+='<tr><td>'+r.rows[j].join('</td><td>')+'</td></tr>';"
			+ "s+='</table>'+(r.rows.length?'':'<p>暂无记录</p>');}document.getElementById('out').innerHTML=s;}";

	private static void page(String name, String title, String body, String script) {
		PAGES.put("/eas/" + name + ".html", new String[]{title, body, script});
	}

	private static String simple(String data) {
		return "function action(){get('" + data + "','',show);}";
	}

	static {
		page("charge", "实时话费", "", "function action(){get('charge','',function(r){show(r);Android.sendBalance(''+r.remainFee);});}");
		page("myMeal", "我的套餐", "", simple("myMeal"));
		page("mealReset", "套餐余量", "", "function action(){get('mealReset','',function(r){show(r);Android.sendMealName(r.planName);});}");
		page("billHistory", "历史账单", "", simple("billHistory"));
		page("paymentHistory", "缴费记录", "", simple("paymentHistory"));
		page("billDetails", "详单查询", "", simple("billDetails"));
		page("myInfo", "我的信息", "", "function action(){get('myInfo','',function(r){show(r);Android.upDateStarLevel(r.starLevel);});}");
		page("meetingBill", "资费信息", "<button id=go>立即使用</button>", "function action(t){get('meetingBill','&type='+(t==2?2:1),function(r){show(r);"
				+ "document.getElementById('go').onclick=function(){Android.goInterface(JSON.stringify({type:r.type}));};});}");
		page("packageList", "业务办理", "<div id=act></div><button onclick='Android.goBack()'>返回</button>",
				"var items=[];function action(){get('packageList','',function(r){show(r);items=r.items;var s='';for(var i=0;i<items.length;i++)"
						+ "s+='<button onclick=\"Android.toHandingHtml(JSON.stringify(items['+i+']))\">办理'+items[i].name+'</button><br>';"
						+ "document.getElementById('act').innerHTML=s;});}");
		page("handBusiness", "业务办理", "<button onclick='order()'>确认办理</button>",
				"function id(){try{return encodeURIComponent(JSON.parse(Android.getBusiness()).id);}catch(e){return '';}}"
						+ "function action(){get('offer','&id='+id(),show);}function order(){post('order','id='+id());}");
		page("advice", "意见反馈", "<textarea id=t rows=5 cols=30></textarea><br><button onclick='send()'>提交</button>",
				"function action(){document.getElementById('out').innerHTML=A('getUserId','');}"
						+ "function send(){post('advice','text='+encodeURIComponent(document.getElementById('t').value));}");
		page("security_center/wap_real_check", "实名查询", "", simple("realCheck") + "window.onload=action;");
		page("security_center/wap_real_Fill", "实名登记", "<form method=post enctype='multipart/form-data' action='/eas/c/page/realname'>"
				+ "<input type=hidden name=token id=tk><p>姓名 <input name=name></p><p>身份证号 <input name=idNo></p><p>地址 <input name=address></p>"
				+ "<p>身份证正面 <input type=file name=front accept='image/*'></p><p>身份证反面 <input type=file name=back accept='image/*'></p>"
				+ "<input type=submit value=提交></form>", "function action(){document.getElementById('tk').value=A('getToken','');}window.onload=action;");
	}

	private static final Map<String, String> CHANNELS = Map.of("1", "移动充值卡", "2", "联通充值卡", "3", "电信充值卡",
			"4", "银联", "5", "支付宝", "7", "银行卡快捷支付", "8", "本网充值卡", "13", "微信支付");

	private final Store store;

	Pages(Store store) {
		this.store = store;
	}

	Object html(String path) {
		String[] p = PAGES.get(path);
		return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + p[0] + "</title></head><body><h3>" + p[0] + "</h3><div id=\"out\"></div>" + p[1]
				+ "<script>" + COMMON + p[2] + "</script></body></html>");
	}

	static String esc(Object o) {
		return Json.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String day(Object ms) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(Json.num(ms, 0)));
	}

	private static String when(Object ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Json.num(ms, 0)));
	}

	private static String fee(Object fen) {
		return Store.yuan(Json.num(fen, 0));
	}

	/** The reply the page script shows: escaped lines, and a table when head is given. */
	private static Map<String, Object> table(List<String> lines, List<List<String>> rows, String... head) {
		List<Object> cells = new ArrayList<>();
		for (List<String> row : rows) {
			List<String> e = new ArrayList<>();
			for (String c : row) e.add(esc(c));
			cells.add(e);
		}
		lines.replaceAll(Pages::esc);
		return Json.obj("code", 200, "msg", "ok", "lines", lines, "head", head.length == 0 ? null : Arrays.asList(head), "rows", cells);
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> c = new ArrayList<>(rows);
		c.sort((x, y) -> Long.compare(Json.num(y.get("time"), 0), Json.num(x.get("time"), 0)));
		return c;
	}

	/** GET /eas/c/page/<name>?token=&qryType=&start=&end=[&type=|&id=]: the data of one page. */
	Object data(String name, Req r) {
		Account a = name.equals("meetingBill") && r.s("token").isEmpty() ? null : store.auth(r.s("token"), false);
		List<String> lines = new ArrayList<>();
		List<List<String>> rows = new ArrayList<>();
		String start = r.s("start"), end = r.s("end"), qry = r.s("qryType");
		Map<String, Object> out;
		switch (name) {
			case "charge":
				lines.addAll(List.of("号码：" + a.phone, "账户余额：" + Store.yuan(a.balance) + " 元", "本月已产生费用：" + Store.yuan(store.monthFee(a)) + " 元"));
				for (Map<String, Object> f : a.monthFee) rows.add(List.of(Json.str(f.get("name")), fee(f.get("fee"))));
				out = table(lines, rows, "费用项目", "金额(元)");
				out.put("remainFee", a.balance);
				return out;
			case "myMeal": {
				List<String> kinds = qry.equals("2") ? List.of("meeting", "international") : List.of(qry.equals("3") ? "business" : "plan");
				for (String id : a.offers) {
					Map<String, Object> o = store.offer(id);
					if (kinds.contains(o.get("kind"))) rows.add(List.of(Json.str(o.get("name")), fee(o.get("fee")), Json.str(o.get("desc"))));
				}
				return table(lines, rows, "业务名称", "月费(元)", "说明");
			}
			case "mealReset": {
				Map<String, Object> plan = new LinkedHashMap<>();
				for (String id : a.offers) if ("plan".equals(store.offer(id).get("kind"))) plan = store.offer(id);
				long[] used = new long[3];
				for (Map<String, Object> rec : a.records) {
					if (!day(rec.get("time")).startsWith(day(System.currentTimeMillis()).substring(0, 6))) continue;
					long type = Json.num(rec.get("type"), 0);
					if (type == 1) used[0] += (Json.num(rec.get("seconds"), 0) + 59) / 60;
					if (type == 2) used[1]++;
					if (type == 4) used[2] += Json.num(rec.get("kb"), 0) / 1024;
				}
				String[] item = {"语音(分钟)", "短信(条)", "流量(MB)"}, key = {"voice", "sms", "data"};
				for (int i = 0; i < 3; i++) {
					long total = Json.num(plan.get(key[i]), 0);
					rows.add(List.of(item[i], "" + total, "" + used[i], "" + Math.max(0, total - used[i])));
				}
				lines.add(plan.isEmpty() ? "您当前没有套餐" : "当前套餐：" + plan.get("name"));
				out = table(lines, rows, "项目", "套餐总量", "已使用", "剩余");
				out.put("planName", Json.str(plan.get("name")));
				return out;
			}
			case "billHistory": {
				String month = start.length() >= 6 ? start.substring(0, 6) : "";
				lines.add(month + " 账单");
				for (Map<String, Object> b : a.bills) {
					if (!month.equals(b.get("month"))) continue;
					long sum = 0;
					for (Object i : Json.list(b.get("items"))) {
						sum += Json.num(Json.map(i).get("fee"), 0);
						rows.add(List.of(Json.str(Json.map(i).get("name")), fee(Json.map(i).get("fee"))));
					}
					lines.add("合计：" + Store.yuan(sum) + " 元");
				}
				return table(lines, rows, "费用项目", "金额(元)");
			}
			case "paymentHistory":
				for (Map<String, Object> p : newestFirst(a.payments)) {
					String d = day(p.get("time"));
					if (d.compareTo(start) >= 0 && (d.compareTo(end) < 0 || d.equals(start) && start.equals(end))) {
						rows.add(List.of(when(p.get("time")), CHANNELS.getOrDefault(Json.str(p.get("channel")), ""), fee(p.get("amount"))));
					}
				}
				return table(lines, rows, "时间", "方式", "金额(元)");
			case "billDetails": {
				int type = (int) Json.num(qry, 0);
				if (type < 1 || type > 5) throw new Fail(904, "查询类型无效");
				for (Map<String, Object> rec : newestFirst(a.records)) {
					String d = day(rec.get("time")), t = when(rec.get("time")), peer = Json.str(rec.get("peer"));
					long secs = Json.num(rec.get("seconds"), 0);
					if (Json.num(rec.get("type"), 0) != type || d.compareTo(start) < 0 || d.compareTo(end) > 0) continue;
					rows.add(type == 2 ? List.of(t, peer, fee(rec.get("fee"))) : type == 4 ? List.of(t, Json.str(rec.get("kb")), fee(rec.get("fee")))
							: List.of(t, peer, secs / 60 + "分" + secs % 60 + "秒", fee(rec.get("fee"))));
				}
				return type == 2 ? table(lines, rows, "时间", "对方号码", "费用(元)") : type == 4 ? table(lines, rows, "时间", "流量(KB)", "费用(元)")
						: table(lines, rows, "时间", type == 3 ? "参与号码" : "对方号码", "时长", "费用(元)");
			}
			case "myInfo": {
				Map<String, Object> p = a.profile;
				lines.addAll(List.of("姓名：" + a.realName, "号码：" + a.phone, "客户类型：" + Json.str(p.get("customerTypeName")),
						"品牌：" + Json.str(p.get("brandIndName")), "星级：" + Json.str(p.get("starLevel")), "入网时间：" + Json.str(p.get("serviceStartDate")),
						"客户经理：" + Json.str(p.get("custManager")) + " " + Json.str(p.get("managerPhone"))));
				out = table(lines, rows);
				out.put("starLevel", Json.str(p.get("starLevel")));
				return out;
			}
			case "meetingBill": {
				boolean intl = r.s("type").equals("2");
				String kind = intl ? "international" : "meeting";
				lines.add((intl ? "国际长途回拨" : "多方通话") + "资费：每方每分钟 " + fee(Json.map(store.data.get("tariffs")).get(kind)) + " 元，不足一分钟按一分钟计");
				lines.add("需先办理" + (intl ? "国际长话" : "会议") + "业务" + (a == null ? "" : store.holds(a, kind) ? "（您已办理）" : "（您尚未办理）"));
				out = table(lines, rows);
				out.put("type", intl ? "2" : "1");
				return out;
			}
			case "packageList": {
				List<Object> items = new ArrayList<>();
				for (Object o : Json.list(store.data.get("offers"))) {
					Map<String, Object> m = Json.map(o);
					if (a.offers.contains(Json.str(m.get("id")))) continue;
					rows.add(List.of(Json.str(m.get("name")), fee(m.get("fee")), Json.str(m.get("desc"))));
					items.add(Json.obj("id", m.get("id"), "name", esc(m.get("name")), "kind", m.get("kind")));
				}
				out = table(lines, rows, "业务名称", "月费(元)", "说明");
				out.put("items", items);
				return out;
			}
			case "offer": {
				Map<String, Object> o = store.offer(r.s("id"));
				if (o.isEmpty()) throw new Fail(904, "业务不存在");
				lines.addAll(List.of("业务：" + o.get("name"), "月费：" + fee(o.get("fee")) + " 元", "说明：" + Json.str(o.get("desc")),
						a.offers.contains(r.s("id")) ? "您已办理该业务" : "办理后月费从余额扣除（当前余额 " + Store.yuan(a.balance) + " 元）"));
				return table(lines, rows);
			}
			case "realCheck": {
				String n = a.realName, id = Json.str(a.profile.get("papersCode"));
				lines.addAll(List.of("号码：" + a.phone, "实名状态：" + (a.profileUploaded ? "已登记" : "未登记")));
				if (!n.isEmpty()) lines.add("姓名：" + n.charAt(0) + "*".repeat(n.length() - 1));
				if (id.length() > 8) lines.add("证件号：" + id.substring(0, 4) + "**********" + id.substring(id.length() - 4));
				return table(lines, rows);
			}
			default:
				throw new Fail(404, "no page data " + name);
		}
	}

	/** POST /eas/c/page/order (token, id): orders a package or business; a new plan replaces the old one. */
	Object order(Req r) {
		Account a = store.auth(r.s("token"), false);
		Map<String, Object> o = store.offer(r.s("id"));
		if (o.isEmpty()) throw new Fail(904, "业务不存在");
		if (a.offers.contains(r.s("id"))) throw new Fail(904, "您已办理该业务");
		long fen = Json.num(o.get("fee"), 0);
		if (a.balance < fen) throw new Fail(302, "余额不足，请先充值");
		if ("plan".equals(o.get("kind"))) a.offers.removeIf(id -> "plan".equals(store.offer(id).get("kind")));
		store.charge(a, fen, Json.str(o.get("name")));
		a.offers.add(r.s("id"));
		store.message(a, "100", "text", "", "业务办理成功", "您已成功办理" + o.get("name") + "，月费" + fee(fen) + "元。", "");
		return Json.obj("code", 200, "msg", "办理成功");
	}

	/** POST /eas/c/page/advice (token, text): keeps the feedback in feedback/. */
	Object advice(Req r) throws IOException {
		Account a = store.auth(r.s("token"), false);
		if (r.s("text").trim().isEmpty()) throw new Fail(904, "请填写反馈内容");
		store.save("feedback", a.phone + "-" + store.nextId("") + ".txt", r.s("text").getBytes(StandardCharsets.UTF_8));
		return Json.obj("code", 200, "msg", "感谢您的反馈");
	}

	/** POST /eas/c/page/realname (multipart form of wap_real_Fill): real-name registration with ID photos. */
	Object realName(Req r) throws IOException {
		String js = "Android.showMsg(200,'实名资料已提交');";
		try {
			Account a = store.auth(r.s("token"), false);
			Part front = r.parts.get("front"), back = r.parts.get("back");
			if (r.s("name").trim().isEmpty() || !r.s("idNo").matches("\\d{15}|\\d{17}[\\dXx]")) throw new Fail(904, "请填写正确的姓名和身份证号");
			if (front == null || back == null || front.data().length == 0 || back.data().length == 0) throw new Fail(904, "请上传身份证正反面照片");
			store.save("photos", a.phone + "-front-" + front.filename(), front.data());
			store.save("photos", a.phone + "-back-" + back.filename(), back.data());
			a.realName = r.s("name").trim();
			a.profile.put("papersCode", r.s("idNo"));
			a.profile.put("userAddress", r.s("address"));
			a.profileUploaded = true;
		} catch (Fail f) {
			js = f.code == 671 || f.code == 674 ? "Android.login();" : "Android.showMsg(" + f.code + ",'" + esc(f.getMessage()) + "');";
		}
		return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><script>" + js + "</script></body></html>");
	}
}
