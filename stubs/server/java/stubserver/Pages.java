package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Part;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import stubserver.Store.Account;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the operator's web pages that the app's WebViews load (/eas/*.html). Each page is
 * a small HTML page whose script asks the app's JS bridge ("Android") for the token, query type
 * and dates, fetches its data from /eas/c/page/<name>, and reports back through the bridge.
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
            + "function show(r){var s='';for(var i=0;i<r.lines.length;i++)s+='<p>'+r.lines[i]+'</p>';"
            + "if(r.head){s+='<table border=1><tr><th>'+r.head.join('</th><th>')+'</th></tr>';"
            + "for(var j=0;j<r.rows.length;j++)s+='<tr><td>'+r.rows[j].join('</td><td>')+'</td></tr>';"
            + "s+='</table>';if(!r.rows.length)s+='<p>暂无记录</p>';}document.getElementById('out').innerHTML=s;}";

    private static void page(String path, String title, String body, String script) {
        PAGES.put(path, new String[]{title, body, script});
    }

    static {
        page("/eas/charge.html", "实时话费", "", "function action(){get('charge','',function(r){show(r);Android.sendBalance(''+r.remainFee);});}");
        page("/eas/myMeal.html", "我的套餐", "", "function action(){get('myMeal','',show);}");
        page("/eas/mealReset.html", "套餐余量", "", "function action(){get('mealReset','',function(r){show(r);Android.sendMealName(r.planName);});}");
        page("/eas/billHistory.html", "历史账单", "", "function action(){get('billHistory','',show);}");
        page("/eas/paymentHistory.html", "缴费记录", "", "function action(){get('paymentHistory','',show);}");
        page("/eas/billDetails.html", "详单查询", "", "function action(){get('billDetails','',show);}");
        page("/eas/myInfo.html", "我的信息", "", "function action(){get('myInfo','',function(r){show(r);Android.upDateStarLevel(r.starLevel);});}");
        page("/eas/meetingBill.html", "资费信息", "<button id=go>立即使用</button>",
                "function action(t){get('meetingBill','&type='+(t==2?2:1),function(r){show(r);"
                        + "document.getElementById('go').onclick=function(){Android.goInterface(JSON.stringify({type:r.type}));};});}");
        page("/eas/packageList.html", "业务办理", "<div id=act></div><button onclick='Android.goBack()'>返回</button>",
                "var items=[];function action(){get('packageList','',function(r){show(r);items=r.items;var s='';"
                        + "for(var i=0;i<items.length;i++)s+='<button onclick=\"Android.toHandingHtml(JSON.stringify(items['+i+']))\">办理'+items[i].name+'</button><br>';"
                        + "document.getElementById('act').innerHTML=s;});}");
        page("/eas/handBusiness.html", "业务办理", "<button onclick='order()'>确认办理</button>",
                "function biz(){try{return JSON.parse(Android.getBusiness());}catch(e){return {};}}"
                        + "function action(){get('offer','&id='+encodeURIComponent(biz().id||''),show);}"
                        + "function order(){post('order','id='+encodeURIComponent(biz().id||''));}");
        page("/eas/advice.html", "意见反馈", "<textarea id=t rows=5 cols=30></textarea><br><button onclick='send()'>提交</button>",
                "function action(){get('advice','',show);}"
                        + "function send(){post('advice','text='+encodeURIComponent(document.getElementById('t').value));}");
        page("/eas/security_center/wap_real_check.html", "实名查询", "", "function action(){get('realCheck','',show);}window.onload=action;");
        page("/eas/security_center/wap_real_Fill.html", "实名登记",
                "<form method=post enctype='multipart/form-data' action='/eas/c/page/realname'><input type=hidden name=token id=tk>"
                        + "<p>姓名 <input name=name></p><p>身份证号 <input name=idNo></p><p>地址 <input name=address></p>"
                        + "<p>身份证正面 <input type=file name=front accept='image/*'></p><p>身份证反面 <input type=file name=back accept='image/*'></p>"
                        + "<input type=submit value=提交></form>",
                "function action(){document.getElementById('tk').value=A('getToken','');}window.onload=action;");
    }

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
        return Json.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }

    private static String when(Object ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Json.num(ms, 0)));
    }

    private static String secs(Object s) {
        long n = Json.num(s, 0);
        return n / 60 + "分" + n % 60 + "秒";
    }

    private static final Map<String, String> CHANNELS = Map.of("1", "移动充值卡", "2", "联通充值卡", "3", "电信充值卡",
            "4", "银联", "5", "支付宝", "7", "银行卡快捷支付", "8", "本网充值卡", "13", "微信支付");

    private static Map<String, Object> table(List<String> lines, String[] head, List<List<String>> rows) {
        List<Object> escaped = new ArrayList<>();
        for (List<String> row : rows) {
            List<String> e = new ArrayList<>();
            for (String c : row) e.add(esc(c));
            escaped.add(e);
        }
        List<String> l = new ArrayList<>();
        for (String s : lines) l.add(esc(s));
        return Json.obj("code", 200, "msg", "ok", "lines", l, "head", head == null ? null : Arrays.asList(head), "rows", escaped);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> c = new ArrayList<>(rows);
        c.sort((x, y) -> Long.compare(Json.num(y.get("time"), 0), Json.num(x.get("time"), 0)));
        return c;
    }

    private boolean holds(Account a, String kind) {
        for (String id : a.offers) if (kind.equals(store.offer(id).get("kind"))) return true;
        return false;
    }

    /** JSON for the pages: GET /eas/c/page/<name>?token=&qryType=&start=&end=[&type=|&id=]. */
    Object data(String name, Req r) throws IOException {
        Account a;
        try {
            a = store.auth(r.s("token"), false);
        } catch (Fail f) {
            if (!name.equals("meetingBill")) throw f;
            a = null;
        }
        List<String> lines = new ArrayList<>();
        List<List<String>> rows = new ArrayList<>();
        Map<String, Object> out;
        String start = r.s("start"), end = r.s("end"), qry = r.s("qryType");
        switch (name) {
            case "charge":
                lines.add("号码：" + a.phone);
                lines.add("账户余额：" + Store.yuan(a.balance) + " 元");
                lines.add("本月已产生费用：" + Store.yuan(store.monthFee(a)) + " 元");
                for (Map<String, Object> f : a.monthFee) rows.add(List.of(Json.str(f.get("name")), Store.yuan(Json.num(f.get("fee"), 0))));
                out = table(lines, new String[]{"费用项目", "金额(元)"}, rows);
                out.put("remainFee", a.balance);
                return out;
            case "myMeal":
                for (String id : a.offers) {
                    Map<String, Object> o = store.offer(id);
                    String kind = Json.str(o.get("kind"));
                    boolean match = qry.equals("2") ? kind.equals("meeting") || kind.equals("international") : kind.equals(qry.equals("3") ? "business" : "plan");
                    if (match) rows.add(List.of(Json.str(o.get("name")), Store.yuan(Json.num(o.get("fee"), 0)), Json.str(o.get("desc"))));
                }
                return table(lines, new String[]{"业务名称", "月费(元)", "说明"}, rows);
            case "mealReset": {
                Map<String, Object> plan = new LinkedHashMap<>();
                for (String id : a.offers) if ("plan".equals(store.offer(id).get("kind"))) plan = store.offer(id);
                String month = day(System.currentTimeMillis()).substring(0, 6);
                long minutes = 0, sms = 0, kb = 0;
                for (Map<String, Object> rec : a.records) {
                    if (!day(Json.num(rec.get("time"), 0)).startsWith(month)) continue;
                    long type = Json.num(rec.get("type"), 0);
                    if (type == 1) minutes += (Json.num(rec.get("seconds"), 0) + 59) / 60;
                    if (type == 2) sms++;
                    if (type == 4) kb += Json.num(rec.get("kb"), 0);
                }
                lines.add(plan.isEmpty() ? "您当前没有套餐" : "当前套餐：" + plan.get("name"));
                long[][] v = {{Json.num(plan.get("voice"), 0), minutes}, {Json.num(plan.get("sms"), 0), sms}, {Json.num(plan.get("data"), 0), kb / 1024}};
                String[] n = {"语音(分钟)", "短信(条)", "流量(MB)"};
                for (int i = 0; i < 3; i++) rows.add(List.of(n[i], "" + v[i][0], "" + v[i][1], "" + Math.max(0, v[i][0] - v[i][1])));
                out = table(lines, new String[]{"项目", "套餐总量", "已使用", "剩余"}, rows);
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
                        long fee = Json.num(Json.map(i).get("fee"), 0);
                        sum += fee;
                        rows.add(List.of(Json.str(Json.map(i).get("name")), Store.yuan(fee)));
                    }
                    lines.add("合计：" + Store.yuan(sum) + " 元");
                }
                return table(lines, new String[]{"费用项目", "金额(元)"}, rows);
            }
            case "paymentHistory":
                for (Map<String, Object> p : newestFirst(a.payments)) {
                    String d = day(Json.num(p.get("time"), 0));
                    if (d.compareTo(start) >= 0 && (d.compareTo(end) < 0 || d.equals(start) && start.equals(end))) {
                        rows.add(List.of(when(p.get("time")), CHANNELS.getOrDefault(Json.str(p.get("channel")), Json.str(p.get("channel"))),
                                Store.yuan(Json.num(p.get("amount"), 0))));
                    }
                }
                return table(lines, new String[]{"时间", "方式", "金额(元)"}, rows);
            case "billDetails": {
                String[][] heads = {{"时间", "对方号码", "时长", "费用(元)"}, {"时间", "对方号码", "费用(元)"}, {"时间", "参与号码", "时长", "费用(元)"},
                        {"时间", "流量(KB)", "费用(元)"}, {"时间", "对方号码", "时长", "费用(元)"}};
                int type = (int) Json.num(qry, 1);
                if (type < 1 || type > 5) throw new Fail(904, "查询类型无效");
                for (Map<String, Object> rec : newestFirst(a.records)) {
                    String d = day(Json.num(rec.get("time"), 0));
                    if (Json.num(rec.get("type"), 0) != type || d.compareTo(start) < 0 || d.compareTo(end) > 0) continue;
                    String fee = Store.yuan(Json.num(rec.get("fee"), 0));
                    String t = when(rec.get("time")), peer = Json.str(rec.get("peer"));
                    rows.add(type == 2 ? List.of(t, peer, fee) : type == 4 ? List.of(t, Json.str(rec.get("kb")), fee) : List.of(t, peer, secs(rec.get("seconds")), fee));
                }
                return table(lines, heads[type - 1], rows);
            }
            case "myInfo":
                Map<String, Object> p = a.profile;
                lines.addAll(List.of("姓名：" + a.realName, "号码：" + a.phone, "客户类型：" + Json.str(p.get("customerTypeName")),
                        "品牌：" + Json.str(p.get("brandIndName")), "星级：" + Json.str(p.get("starLevel")), "入网时间：" + Json.str(p.get("serviceStartDate")),
                        "客户经理：" + Json.str(p.get("custManager")) + " " + Json.str(p.get("managerPhone"))));
                out = table(lines, null, rows);
                out.put("starLevel", Json.str(p.get("starLevel")));
                return out;
            case "meetingBill": {
                boolean intl = r.s("type").equals("2");
                String kind = intl ? "international" : "meeting";
                long rate = Json.num(Json.map(store.data.get("tariffs")).get(kind), 0);
                lines.add((intl ? "国际长途回拨" : "多方通话") + "资费：每方每分钟 " + Store.yuan(rate) + " 元，不足一分钟按一分钟计");
                lines.add("需先办理" + (intl ? "国际长话" : "会议") + "业务" + (a == null ? "" : holds(a, kind) ? "（您已办理）" : "（您尚未办理）"));
                out = table(lines, null, rows);
                out.put("type", intl ? "2" : "1");
                return out;
            }
            case "packageList": {
                List<Object> items = new ArrayList<>();
                for (Object o : Json.list(store.data.get("offers"))) {
                    Map<String, Object> m = Json.map(o);
                    if (a.offers.contains(Json.str(m.get("id")))) continue;
                    rows.add(List.of(Json.str(m.get("name")), Store.yuan(Json.num(m.get("fee"), 0)), Json.str(m.get("desc"))));
                    items.add(Json.obj("id", m.get("id"), "name", esc(m.get("name")), "kind", m.get("kind")));
                }
                out = table(lines, new String[]{"业务名称", "月费(元)", "说明"}, rows);
                out.put("items", items);
                return out;
            }
            case "offer": {
                Map<String, Object> o = store.offer(r.s("id"));
                if (o.isEmpty()) throw new Fail(904, "业务不存在");
                lines.addAll(List.of("业务：" + o.get("name"), "月费：" + Store.yuan(Json.num(o.get("fee"), 0)) + " 元", "说明：" + Json.str(o.get("desc")),
                        a.offers.contains(r.s("id")) ? "您已办理该业务" : "办理后当月月费从余额扣除（当前余额 " + Store.yuan(a.balance) + " 元）"));
                return table(lines, null, rows);
            }
            case "realCheck": {
                String id = Json.str(a.profile.get("papersCode"));
                lines.add("号码：" + a.phone);
                lines.add("实名状态：" + (a.profileUploaded ? "已登记" : "未登记"));
                if (!a.realName.isEmpty()) lines.add("姓名：" + a.realName.charAt(0) + "*".repeat(a.realName.length() - 1));
                if (id.length() > 8) lines.add("证件号：" + id.substring(0, 4) + "**********" + id.substring(id.length() - 4));
                return table(lines, null, rows);
            }
            case "advice": {
                long n = 0;
                String prefix = a.phone + "-";
                Path dir = store.uploadDir.resolve("feedback");
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> s = Files.list(dir)) {
                        n = s.filter(f -> f.getFileName().toString().startsWith(prefix)).count();
                    }
                }
                lines.add("号码：" + a.phone + "，已提交反馈 " + n + " 条");
                return table(lines, null, rows);
            }
            default:
                throw new Fail(404, "no page data " + name);
        }
    }

    /** POST /eas/c/page/order (form: token, id): orders a business or package. */
    Object order(Req r) {
        Account a = store.auth(r.s("token"), false);
        Map<String, Object> o = store.offer(r.s("id"));
        if (o.isEmpty()) throw new Fail(904, "业务不存在");
        if (a.offers.contains(r.s("id"))) throw new Fail(904, "您已办理该业务");
        long fee = Json.num(o.get("fee"), 0);
        if (a.balance < fee) throw new Fail(302, "余额不足，请先充值");
        if ("plan".equals(o.get("kind"))) a.offers.removeIf(id -> "plan".equals(store.offer(id).get("kind")));
        store.charge(a, fee, Json.str(o.get("name")));
        a.offers.add(r.s("id"));
        store.message(a, "100", "text", "", "业务办理成功", "您已成功办理" + o.get("name") + "，月费" + Store.yuan(fee) + "元。", "");
        return Json.obj("code", 200, "msg", "办理成功");
    }

    /** POST /eas/c/page/advice (form: token, text): stores the feedback. */
    Object advice(Req r) throws IOException {
        Account a = store.auth(r.s("token"), false);
        if (r.s("text").trim().isEmpty()) throw new Fail(904, "请填写反馈内容");
        store.save("feedback", a.phone + "-" + store.nextId("") + ".txt", r.s("text").getBytes(StandardCharsets.UTF_8));
        return Json.obj("code", 200, "msg", "感谢您的反馈");
    }

    /** POST /eas/c/page/realname (multipart form of wap_real_Fill.html): real-name registration. */
    Object realName(Req r) throws IOException {
        String js;
        try {
            Account a = store.auth(r.s("token"), false);
            Part front = r.parts.get("front"), back = r.parts.get("back");
            if (r.s("name").trim().isEmpty() || !r.s("idNo").matches("\\d{15}|\\d{17}[\\dXx]")) throw new Fail(904, "请填写正确的姓名和身份证号");
            if (front == null || back == null || front.data.length == 0 || back.data.length == 0) throw new Fail(904, "请上传身份证正反面照片");
            store.save("photos", a.phone + "-front-" + front.filename, front.data);
            store.save("photos", a.phone + "-back-" + back.filename, back.data);
            a.realName = r.s("name").trim();
            a.profile.put("papersCode", r.s("idNo"));
            a.profile.put("userAddress", r.s("address"));
            a.profileUploaded = true;
            js = "Android.showMsg(200,'实名资料已提交');";
        } catch (Fail f) {
            js = f.code == 671 || f.code == 674 ? "Android.login();" : "Android.showMsg(" + f.code + ",'" + esc(f.getMessage()) + "');";
        }
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>已提交</p><script>" + js + "</script></body></html>");
    }
}
